/*
 * Dagger binding that creates MessageSenderStatusHandler objects. attach resolves the updater
 * binding and the superclass members binding. injectMembers sets the updater field and then lets
 * the ReceiverMessageHandler members binding fill the inherited fields on the same object.
 */
package com.alibaba.wukong.im.push.handler;

import com.selrovel.idl.client.push.ReceiverMessageHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MessageSenderStatusHandler$$InjectAdapter extends Binding<MessageSenderStatusHandler> implements Provider<MessageSenderStatusHandler>, MembersInjector<MessageSenderStatusHandler> {
  private Binding<MessageSenderStatusUpdater> statusUpdaterBinding;
  private Binding<ReceiverMessageHandler> handlerBinding;

  public MessageSenderStatusHandler$$InjectAdapter() {
    // The false flag makes the binding non-singleton, so every get call returns a new handler.
    super("com.alibaba.wukong.im.push.handler.MessageSenderStatusHandler", "members/com.alibaba.wukong.im.push.handler.MessageSenderStatusHandler", false, MessageSenderStatusHandler.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    statusUpdaterBinding = (Binding<MessageSenderStatusUpdater>) linker.requestBinding("com.alibaba.wukong.im.push.handler.MessageSenderStatusUpdater", MessageSenderStatusHandler.class, getClass().getClassLoader());
    // The members/ key requests only field injection for the superclass, not a way to construct
    // it.
    handlerBinding = (Binding<ReceiverMessageHandler>) linker.requestBinding("members/com.selrovel.idl.client.push.ReceiverMessageHandler", MessageSenderStatusHandler.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(statusUpdaterBinding);
    injectMembersBindings.add(handlerBinding);
  }

  @Override
  public MessageSenderStatusHandler get() {
    MessageSenderStatusHandler result = new MessageSenderStatusHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessageSenderStatusHandler object) {
    object.mMessageSenderStatusUpdater = statusUpdaterBinding.get();
    // This runs after the local field is set, so both the subclass and the inherited injected
    // fields are filled before get returns.
    handlerBinding.injectMembers(object);
  }
}
