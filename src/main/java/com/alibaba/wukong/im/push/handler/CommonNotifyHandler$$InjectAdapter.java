/*
 * Creates CommonNotifyHandler objects for the object graph and fills their fields. attach resolves
 * IMContext, EventPoster and the members binding of ReceiverMessageHandler. get builds a new
 * handler on every call, and injectMembers sets the handler's two own fields before passing the
 * object to the superclass binding for its inherited fields.
 */
package com.alibaba.wukong.im.push.handler;

import com.selrovel.idl.client.push.ReceiverMessageHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;

/**
 * A {@code Binding<CommonNotifyHandler>} implementation which accepts field injections directly
 * onto the instance.
 */
public final class CommonNotifyHandler$$InjectAdapter extends Binding<CommonNotifyHandler> implements MembersInjector<CommonNotifyHandler>, Provider<CommonNotifyHandler> {
  /**
   * Set by attach. injectMembers reads imContextBinding and eventPosterBinding for the handler's
   * own fields, and receiverMessageHandlerBinding for the fields it inherits.
   */
  private Binding<IMContext> imContextBinding;
  private Binding<EventPoster> eventPosterBinding;
  private Binding<ReceiverMessageHandler> receiverMessageHandlerBinding;

  public CommonNotifyHandler$$InjectAdapter() {
    // false for singleton, so each get builds a fresh CommonNotifyHandler; the IMPush adapter
    // passes true instead.
    super("com.alibaba.wukong.im.push.handler.CommonNotifyHandler", "members/com.alibaba.wukong.im.push.handler.CommonNotifyHandler", false, com.alibaba.wukong.im.push.handler.CommonNotifyHandler.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    imContextBinding = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", com.alibaba.wukong.im.push.handler.CommonNotifyHandler.class, getClass().getClassLoader());
    eventPosterBinding = (Binding<EventPoster>) linker.requestBinding("com.alibaba.wukong.im.base.EventPoster", com.alibaba.wukong.im.push.handler.CommonNotifyHandler.class, getClass().getClassLoader());
    // The "members/" key requests an injector for ReceiverMessageHandler's fields rather than a
    // provider of that type.
    receiverMessageHandlerBinding = (Binding<ReceiverMessageHandler>) linker.requestBinding("members/com.selrovel.idl.client.push.ReceiverMessageHandler", com.alibaba.wukong.im.push.handler.CommonNotifyHandler.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather the transitive dependencies of bindings/providers.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(imContextBinding);
    injectMembersBindings.add(eventPosterBinding);
    injectMembersBindings.add(receiverMessageHandlerBinding);
  }

  /**
   * Returns a fully injected instance.
   */
  @Override
  public CommonNotifyHandler get() {
    CommonNotifyHandler result = new com.alibaba.wukong.im.push.handler.CommonNotifyHandler();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(CommonNotifyHandler object) {
    object.mIMContext = imContextBinding.get();
    object.mEventPoster = eventPosterBinding.get();
    // Superclass fields are injected last, on the same object, before get returns it.
    receiverMessageHandlerBinding.injectMembers(object);
  }
}
