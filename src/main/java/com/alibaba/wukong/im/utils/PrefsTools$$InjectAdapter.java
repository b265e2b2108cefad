package com.alibaba.wukong.im.utils;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.utils.PrefsTools;

public final class PrefsTools$$InjectAdapter extends Binding<PrefsTools> implements Provider<PrefsTools> {
  private Binding<Context> contextBinding;

  public PrefsTools$$InjectAdapter() {
    super("com.alibaba.wukong.im.utils.PrefsTools", "members/com.alibaba.wukong.im.utils.PrefsTools", true, PrefsTools.class);
  }

  @Override public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("@javax.inject.Named(value=wukongim)/android.content.Context", PrefsTools.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(contextBinding);
  }

  @Override public PrefsTools get() {
    PrefsTools result = new PrefsTools(contextBinding.get());
    return result;
  }
}
