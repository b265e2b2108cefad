/*
 * Dagger binding that creates EventPoster by passing it the Context qualified with the name
 * wukongim. The true flag marks it as a singleton, so Dagger keeps one instance.
 */
package com.alibaba.wukong.im.base;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.base.EventPoster;

public final class EventPoster$$InjectAdapter extends Binding<EventPoster> implements Provider<EventPoster> {
  private Binding<Context> contextBinding;

  public EventPoster$$InjectAdapter() {
    super("com.alibaba.wukong.im.base.EventPoster", "members/com.alibaba.wukong.im.base.EventPoster", true, EventPoster.class);
  }

  @Override public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("@javax.inject.Named(value=wukongim)/android.content.Context", EventPoster.class, getClass().getClassLoader());
  }

  /**
   * The context goes under getBindings because it is needed to construct the object, not to inject
   * fields.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(contextBinding);
  }

  @Override public EventPoster get() {
    EventPoster result = new EventPoster(contextBinding.get());
    return result;
  }
}
