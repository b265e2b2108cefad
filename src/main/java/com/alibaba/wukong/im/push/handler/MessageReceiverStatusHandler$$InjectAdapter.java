/*
 * Dagger binding that creates MessageReceiverStatusHandler objects. It injects the handler's own
 * updater field and also the fields it inherits from ReceiverMessageHandler. attach resolves both
 * bindings. injectMembers sets the local field first and then hands the same object to the
 * superclass's members binding.
 */
package com.alibaba.wukong.im.push.handler;

import com.selrovel.idl.client.push.ReceiverMessageHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MessageReceiverStatusHandler$$InjectAdapter extends Binding<MessageReceiverStatusHandler> implements Provider<MessageReceiverStatusHandler>, MembersInjector<MessageReceiverStatusHandler> {
  private Binding<MessageReceiverStatusUpdater> statusUpdaterBinding;
  private Binding<ReceiverMessageHandler> handlerBinding;

  public MessageReceiverStatusHandler$$InjectAdapter() {
    // The false flag makes this a non-singleton binding, so each get call builds a new handler
    // even though the updater it holds is a singleton.
    super("com.alibaba.wukong.im.push.handler.MessageReceiverStatusHandler", "members/com.alibaba.wukong.im.push.handler.MessageReceiverStatusHandler", false, MessageReceiverStatusHandler.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    statusUpdaterBinding = (Binding<MessageReceiverStatusUpdater>) linker.requestBinding("com.alibaba.wukong.im.push.handler.MessageReceiverStatusUpdater", MessageReceiverStatusHandler.class, getClass().getClassLoader());
    // The members/ key asks only for the superclass's field-injection binding, so the superclass
    // is never constructed on its own here.
    handlerBinding = (Binding<ReceiverMessageHandler>) linker.requestBinding("members/com.selrovel.idl.client.push.ReceiverMessageHandler", MessageReceiverStatusHandler.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(statusUpdaterBinding);
    injectMembersBindings.add(handlerBinding);
  }

  @Override
  public MessageReceiverStatusHandler get() {
    MessageReceiverStatusHandler result = new MessageReceiverStatusHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessageReceiverStatusHandler object) {
    object.mMessageReceiverStatusUpdater = statusUpdaterBinding.get();
    // Delegating fills the inherited injected fields on this same object, after the subclass field
    // is already set.
    handlerBinding.injectMembers(object);
  }
}
