/*
 * Lets the Dagger linker create a MessagePrivateTagHandler. attach resolves the tag updater
 * binding and the superclass members binding, and getDependencies reports both. get constructs the
 * handler and calls injectMembers, which sets the updater field before filling
 * ReceiverMessageHandler's injected members. attach must have run first, because both binding
 * fields are null until then.
 */
package com.alibaba.wukong.im.push.handler;

import com.selrovel.idl.client.push.ReceiverMessageHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MessagePrivateTagHandler$$InjectAdapter extends Binding<MessagePrivateTagHandler> implements MembersInjector<MessagePrivateTagHandler>, Provider<MessagePrivateTagHandler> {
  private Binding<MessagePrivateTagUpdater> messagePrivateTagUpdaterBinding;
  private Binding<ReceiverMessageHandler> receiverMessageHandlerBinding;

  public MessagePrivateTagHandler$$InjectAdapter() {
    // With the singleton flag false, each get call returns a new handler rather than a shared one.
    super("com.alibaba.wukong.im.push.handler.MessagePrivateTagHandler", "members/com.alibaba.wukong.im.push.handler.MessagePrivateTagHandler", false, com.alibaba.wukong.im.push.handler.MessagePrivateTagHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    messagePrivateTagUpdaterBinding = (Binding<MessagePrivateTagUpdater>) linker.requestBinding("com.alibaba.wukong.im.push.handler.MessagePrivateTagUpdater", com.alibaba.wukong.im.push.handler.MessagePrivateTagHandler.class, getClass().getClassLoader());
    // The members/ key asks for field injection of the superclass alone; the false and true flags
    // let the link succeed even if it has no injected fields.
    receiverMessageHandlerBinding = (Binding<ReceiverMessageHandler>) linker.requestBinding("members/com.selrovel.idl.client.push.ReceiverMessageHandler", com.alibaba.wukong.im.push.handler.MessagePrivateTagHandler.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(messagePrivateTagUpdaterBinding);
    injectMembersBindings.add(receiverMessageHandlerBinding);
  }

  @Override
  public MessagePrivateTagHandler get() {
    MessagePrivateTagHandler result = new MessagePrivateTagHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessagePrivateTagHandler object) {
    object.messagePrivateTagUpdater = messagePrivateTagUpdaterBinding.get();
    receiverMessageHandlerBinding.injectMembers(object);
  }

}
