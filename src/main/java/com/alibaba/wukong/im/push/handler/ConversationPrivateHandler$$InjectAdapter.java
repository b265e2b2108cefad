/*
 * Lets the Dagger linker create and fill a ConversationPrivateHandler. attach looks up the
 * bindings for its updater field and for the superclass's injectable members, and getDependencies
 * reports both for graph validation. get builds the handler with its no-argument constructor and
 * then runs injectMembers. attach must run before get or injectMembers, since both binding fields
 * stay null until then.
 */
package com.alibaba.wukong.im.push.handler;

import com.selrovel.idl.client.push.ReceiverMessageHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConversationPrivateHandler$$InjectAdapter extends Binding<ConversationPrivateHandler> implements MembersInjector<ConversationPrivateHandler>, Provider<ConversationPrivateHandler> {
  private Binding<ConversationPrivateUpdater> conversationPrivateUpdaterBinding;
  private Binding<ReceiverMessageHandler> receiverMessageHandlerBinding;

  public ConversationPrivateHandler$$InjectAdapter() {
    // The false flag marks the binding as not singleton, so every get call returns a new handler.
    super("com.alibaba.wukong.im.push.handler.ConversationPrivateHandler", "members/com.alibaba.wukong.im.push.handler.ConversationPrivateHandler", false, com.alibaba.wukong.im.push.handler.ConversationPrivateHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    conversationPrivateUpdaterBinding = (Binding<ConversationPrivateUpdater>) linker.requestBinding("com.alibaba.wukong.im.push.handler.ConversationPrivateUpdater", com.alibaba.wukong.im.push.handler.ConversationPrivateHandler.class, getClass().getClassLoader());
    // The members/ key requests only field injection for the superclass, and the trailing false
    // and true flags let it link even when that superclass declares no injected fields.
    receiverMessageHandlerBinding = (Binding<ReceiverMessageHandler>) linker.requestBinding("members/com.selrovel.idl.client.push.ReceiverMessageHandler", com.alibaba.wukong.im.push.handler.ConversationPrivateHandler.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(conversationPrivateUpdaterBinding);
    injectMembersBindings.add(receiverMessageHandlerBinding);
  }

  @Override
  public ConversationPrivateHandler get() {
    ConversationPrivateHandler result = new ConversationPrivateHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConversationPrivateHandler object) {
    object.mConversationPrivateUpdater = conversationPrivateUpdaterBinding.get();
    // Superclass fields are filled after the handler's own updater field.
    receiverMessageHandlerBinding.injectMembers(object);
  }

}
