package com.alibaba.wukong.im.push.handler;

import com.selrovel.idl.client.push.ReceiverMessageHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ConversationNotifyHandler>} implementation which accepts field injections directly
 * onto the instance.
 */
public final class ConversationNotifyHandler$$InjectAdapter extends Binding<ConversationNotifyHandler> implements MembersInjector<ConversationNotifyHandler>, Provider<ConversationNotifyHandler> {
  /**
   * The updater binding is a singleton, so all handler instances built here share it.
   */
  private Binding<ConversationInfoUpdater> conversationInfoUpdaterBinding;
  private Binding<ReceiverMessageHandler> receiverMessageHandlerBinding;

  public ConversationNotifyHandler$$InjectAdapter() {
    // False means each get() builds a new handler.
    super("com.alibaba.wukong.im.push.handler.ConversationNotifyHandler", "members/com.alibaba.wukong.im.push.handler.ConversationNotifyHandler", false, com.alibaba.wukong.im.push.handler.ConversationNotifyHandler.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    conversationInfoUpdaterBinding = (Binding<ConversationInfoUpdater>) linker.requestBinding("com.alibaba.wukong.im.push.handler.ConversationInfoUpdater", com.alibaba.wukong.im.push.handler.ConversationNotifyHandler.class, getClass().getClassLoader());
    // The superclass members binding is requested so ReceiverMessageHandler fields are injected.
    // It uses the same false, true flags as the other handlers.
    receiverMessageHandlerBinding = (Binding<ReceiverMessageHandler>) linker.requestBinding("members/com.selrovel.idl.client.push.ReceiverMessageHandler", com.alibaba.wukong.im.push.handler.ConversationNotifyHandler.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather the transitive dependencies of bindings/providers.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(conversationInfoUpdaterBinding);
    injectMembersBindings.add(receiverMessageHandlerBinding);
  }

  /**
   * Returns a fully injected instance.
   */
  @Override
  public ConversationNotifyHandler get() {
    ConversationNotifyHandler result = new com.alibaba.wukong.im.push.handler.ConversationNotifyHandler();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(ConversationNotifyHandler object) {
    object.mConversationInfoUpdater = conversationInfoUpdaterBinding.get();
    // Superclass fields are injected after mConversationInfoUpdater.
    receiverMessageHandlerBinding.injectMembers(object);
  }
}
