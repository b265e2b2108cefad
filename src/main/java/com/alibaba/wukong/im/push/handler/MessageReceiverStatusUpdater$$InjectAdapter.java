/*
 * Dagger binding that builds the singleton MessageReceiverStatusUpdater and injects its five
 * dependency fields. attach must run first, because it resolves each dependency binding by its
 * class-name key. getDependencies lists all five as members-injection dependencies, since the
 * class is built with its no-argument constructor. get creates the object and calls injectMembers,
 * which copies each binding's value into the matching protected field.
 */
package com.alibaba.wukong.im.push.handler;

import com.alibaba.wukong.im.conversation.ConversationCache;
import com.alibaba.wukong.im.conversation.ConversationRpc;
import com.alibaba.wukong.im.message.MessageCache;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;

public final class MessageReceiverStatusUpdater$$InjectAdapter extends Binding<MessageReceiverStatusUpdater> implements Provider<MessageReceiverStatusUpdater>, MembersInjector<MessageReceiverStatusUpdater> {
  private Binding<MessageCache> messageCacheBinding;
  private Binding<IMContext> imContextBinding;
  private Binding<EventPoster> eventPosterBinding;
  private Binding<ConversationCache> conversationCacheBinding;
  private Binding<ConversationRpc> conversationRpcBinding;

  public MessageReceiverStatusUpdater$$InjectAdapter() {
    // The true flag marks the binding as a singleton, which matches the Singleton annotation on
    // the class. The members/ key serves callers that only want the fields injected.
    super("com.alibaba.wukong.im.push.handler.MessageReceiverStatusUpdater", "members/com.alibaba.wukong.im.push.handler.MessageReceiverStatusUpdater", true, MessageReceiverStatusUpdater.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names. The requiredBy class tells the linker which class
    // asked for the binding, if a key cannot be resolved.
    messageCacheBinding = (Binding<MessageCache>) linker.requestBinding("com.alibaba.wukong.im.message.MessageCache", MessageReceiverStatusUpdater.class, getClass().getClassLoader());
    imContextBinding = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", MessageReceiverStatusUpdater.class, getClass().getClassLoader());
    eventPosterBinding = (Binding<EventPoster>) linker.requestBinding("com.alibaba.wukong.im.base.EventPoster", MessageReceiverStatusUpdater.class, getClass().getClassLoader());
    conversationCacheBinding = (Binding<ConversationCache>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationCache", MessageReceiverStatusUpdater.class, getClass().getClassLoader());
    conversationRpcBinding = (Binding<ConversationRpc>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationRpc", MessageReceiverStatusUpdater.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // None of the bindings go into getBindings, because construction itself needs no injected
    // arguments.
    injectMembersBindings.add(messageCacheBinding);
    injectMembersBindings.add(imContextBinding);
    injectMembersBindings.add(eventPosterBinding);
    injectMembersBindings.add(conversationCacheBinding);
    injectMembersBindings.add(conversationRpcBinding);
  }

  @Override
  public MessageReceiverStatusUpdater get() {
    // The bare instance is filled completely by injectMembers before it is returned.
    MessageReceiverStatusUpdater result = new MessageReceiverStatusUpdater();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessageReceiverStatusUpdater object) {
    // The fields are assigned in the same order the bindings were attached. Each one must stay
    // visible to this same-package adapter.
    object.mMessageCache = messageCacheBinding.get();
    object.mIMContext = imContextBinding.get();
    object.mEventPoster = eventPosterBinding.get();
    object.mConversationCache = conversationCacheBinding.get();
    object.mConversationRpc = conversationRpcBinding.get();
  }
}
