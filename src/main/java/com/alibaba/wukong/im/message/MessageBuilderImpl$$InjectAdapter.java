/*
 * Binds MessageBuilderImpl into a Dagger object graph. attach asks the Linker for the IMContext
 * binding, and getDependencies reports it as a members-injection dependency. get and newInstance
 * construct a builder, and injectMembers fills an existing one by copying the bound IMContext into
 * mIMContext. attach must run before any of these, because imContextBinding stays null until then.
 */
package com.alibaba.wukong.im.message;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.context.IMContext;

/**
 * This class is Dagger ahead-of-time compilation artifact and not designed to
 * be used by developers.
 */
public final class MessageBuilderImpl$$InjectAdapter extends Binding
        implements MembersInjector, Provider {
  private Binding<IMContext> imContextBinding;

  @Override public Object get() {
    return newInstance();
  }

  @Override public void injectMembers(Object target) {
    injectIMContext((MessageBuilderImpl) target);
  }

  public MessageBuilderImpl$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key, the singleton flag (set to
    // true) and the class this binding describes.
    super("com.alibaba.wukong.im.message.MessageBuilderImpl", "members/com.alibaba.wukong.im.message.MessageBuilderImpl", true, MessageBuilderImpl.class);
  }

  @Override
  public void attach(Linker linker) {
    imContextBinding = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", MessageBuilderImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    injectMembersBindings.add(imContextBinding);
  }

  public MessageBuilderImpl newInstance() {
    MessageBuilderImpl result = new MessageBuilderImpl();
    injectIMContext(result);
    return result;
  }

  public void injectIMContext(MessageBuilderImpl object) {
    // Each call reads the IMContext binding again rather than caching an earlier value.
    object.mIMContext = imContextBinding.get();
  }
}
