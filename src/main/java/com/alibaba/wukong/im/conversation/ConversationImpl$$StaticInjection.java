package com.alibaba.wukong.im.conversation;

import com.alibaba.wukong.im.message.MessageCache;
import com.alibaba.wukong.im.message.MessageRpc;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;

/**
 * Static injection helper for built-in injection of {@link ConversationImpl}.
 *
 * <p>GENERATED CODE. DO NOT EDIT.
 */
public final class ConversationImpl$$StaticInjection extends StaticInjection {
    private Binding<IMContext> imContextBinding;
    private Binding<ConversationRpc> conversationRpcBinding;
    private Binding<ConversationCache> conversationCacheBinding;
    private Binding<EventPoster> eventPosterBinding;
    private Binding<MessageCache> messageCacheBinding;
    private Binding<MessageRpc> messageRpcBinding;

    public ConversationImpl$$StaticInjection() {
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        imContextBinding = (Binding<IMContext>) linker.requestBinding(
                "com.alibaba.wukong.im.context.IMContext", ConversationImpl.class,
                getClass().getClassLoader());
        conversationRpcBinding = (Binding<ConversationRpc>) linker.requestBinding(
                "com.alibaba.wukong.im.conversation.ConversationRpc", ConversationImpl.class,
                getClass().getClassLoader());
        conversationCacheBinding = (Binding<ConversationCache>) linker.requestBinding(
                "com.alibaba.wukong.im.conversation.ConversationCache", ConversationImpl.class,
                getClass().getClassLoader());
        eventPosterBinding = (Binding<EventPoster>) linker.requestBinding(
                "com.alibaba.wukong.im.base.EventPoster", ConversationImpl.class,
                getClass().getClassLoader());
        messageCacheBinding = (Binding<MessageCache>) linker.requestBinding(
                "com.alibaba.wukong.im.message.MessageCache", ConversationImpl.class,
                getClass().getClassLoader());
        messageRpcBinding = (Binding<MessageRpc>) linker.requestBinding(
                "com.alibaba.wukong.im.message.MessageRpc", ConversationImpl.class,
                getClass().getClassLoader());
    }

    @Override public void inject() {
        ConversationImpl.sIMContext = imContextBinding.get();
        ConversationImpl.sConversationRpc = conversationRpcBinding.get();
        ConversationImpl.sConversationCache = conversationCacheBinding.get();
        ConversationImpl.sEventPoster = eventPosterBinding.get();
        ConversationImpl.sMessageCache = messageCacheBinding.get();
        ConversationImpl.sMessageRpc = messageRpcBinding.get();
    }
}
