/*
 * Lets the Dagger linker build a MessageHandler and fill its six injected fields plus the
 * injectable members of its ReceiverMessageHandler superclass. attach resolves seven bindings, and
 * getDependencies reports them all for validation. get constructs the handler with its no-argument
 * constructor before injecting. attach must precede get and injectMembers, since every binding
 * field is null until then.
 */
package com.alibaba.wukong.im.push.handler;

import com.alibaba.wukong.im.conversation.ConversationCache;
import com.alibaba.wukong.im.conversation.ConversationRpc;
import com.alibaba.wukong.im.message.MessageCache;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;

public final class MessageHandler$$InjectAdapter extends Binding<MessageHandler> implements MembersInjector<MessageHandler>, Provider<MessageHandler> {
  private Binding<ConversationCache> conversationCacheBinding;
  private Binding<MessageCache> messageCacheBinding;
  private Binding<IMContext> imContextBinding;
  private Binding<EventPoster> eventPosterBinding;
  private Binding<ConversationRpc> conversationRpcBinding;
  private Binding<UserUpdater> userUpdaterBinding;
  private Binding<ReceiverMessageHandler> receiverMessageHandlerBinding;

  public MessageHandler$$InjectAdapter() {
    // The false flag makes this binding non-singleton, so each get call produces a separate
    // handler instance.
    super("com.alibaba.wukong.im.push.handler.MessageHandler", "members/com.alibaba.wukong.im.push.handler.MessageHandler", false, com.alibaba.wukong.im.push.handler.MessageHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    conversationCacheBinding = (Binding<ConversationCache>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationCache", com.alibaba.wukong.im.push.handler.MessageHandler.class, getClass().getClassLoader());
    messageCacheBinding = (Binding<MessageCache>) linker.requestBinding("com.alibaba.wukong.im.message.MessageCache", com.alibaba.wukong.im.push.handler.MessageHandler.class, getClass().getClassLoader());
    imContextBinding = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", com.alibaba.wukong.im.push.handler.MessageHandler.class, getClass().getClassLoader());
    eventPosterBinding = (Binding<EventPoster>) linker.requestBinding("com.alibaba.wukong.im.base.EventPoster", com.alibaba.wukong.im.push.handler.MessageHandler.class, getClass().getClassLoader());
    conversationRpcBinding = (Binding<ConversationRpc>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationRpc", com.alibaba.wukong.im.push.handler.MessageHandler.class, getClass().getClassLoader());
    userUpdaterBinding = (Binding<UserUpdater>) linker.requestBinding("com.alibaba.wukong.im.push.handler.UserUpdater", com.alibaba.wukong.im.push.handler.MessageHandler.class, getClass().getClassLoader());
    // The members/ key requests only the superclass's field injection; the false and true flags
    // allow linking even when ReceiverMessageHandler declares no injected members.
    receiverMessageHandlerBinding = (Binding<ReceiverMessageHandler>) linker.requestBinding("members/com.selrovel.idl.client.push.ReceiverMessageHandler", com.alibaba.wukong.im.push.handler.MessageHandler.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven dependencies go into injectMembersBindings and getBindings is left empty, since
    // construction takes no arguments and only fields are injected.
    injectMembersBindings.add(conversationCacheBinding);
    injectMembersBindings.add(messageCacheBinding);
    injectMembersBindings.add(imContextBinding);
    injectMembersBindings.add(eventPosterBinding);
    injectMembersBindings.add(conversationRpcBinding);
    injectMembersBindings.add(userUpdaterBinding);
    injectMembersBindings.add(receiverMessageHandlerBinding);
  }

  @Override
  public MessageHandler get() {
    MessageHandler result = new MessageHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessageHandler object) {
    // Each binding's get supplies the matching protected field; these are the fields that handle
    // and its RpcTask read.
    object.mConversationCache = conversationCacheBinding.get();
    object.mMessageCache = messageCacheBinding.get();
    object.mIMContext = imContextBinding.get();
    object.mEventPoster = eventPosterBinding.get();
    object.mConversationRpc = conversationRpcBinding.get();
    object.mUserUpdater = userUpdaterBinding.get();
    // Superclass fields are filled last, after the handler's own six fields, through the separate
    // members binding for ReceiverMessageHandler.
    receiverMessageHandlerBinding.injectMembers(object);
  }

}
