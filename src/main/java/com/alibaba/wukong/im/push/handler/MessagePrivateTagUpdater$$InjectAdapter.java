/*
 * Dagger binding that builds MessagePrivateTagUpdater objects and fills their five injected
 * fields. The linker calls attach first to look up each dependency binding by its type-name key.
 * getDependencies then reports those bindings as members-injection dependencies. get and
 * injectMembers read each binding's value into the target's protected fields. attach must run
 * before get or injectMembers, because the binding fields stay null until it does.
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

public final class MessagePrivateTagUpdater$$InjectAdapter extends Binding<MessagePrivateTagUpdater> implements Provider<MessagePrivateTagUpdater>, MembersInjector<MessagePrivateTagUpdater> {
  private Binding<IMContext> imContextBinding;
  private Binding<MessageCache> messageCacheBinding;
  private Binding<EventPoster> eventPosterBinding;
  private Binding<ConversationCache> conversationCacheBinding;
  private Binding<ConversationRpc> conversationRpcBinding;

  public MessagePrivateTagUpdater$$InjectAdapter() {
    // The true flag marks this binding as a singleton, which matches the class's Singleton
    // annotation. The second key is the members-only key, used when fields are injected into an
    // object that already exists.
    super("com.alibaba.wukong.im.push.handler.MessagePrivateTagUpdater", "members/com.alibaba.wukong.im.push.handler.MessagePrivateTagUpdater", true, MessagePrivateTagUpdater.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name. Passing
    // MessagePrivateTagUpdater.class as requiredBy tells the linker which class asked for the
    // binding, in case the key cannot be resolved.
    imContextBinding = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", MessagePrivateTagUpdater.class, getClass().getClassLoader());
    messageCacheBinding = (Binding<MessageCache>) linker.requestBinding("com.alibaba.wukong.im.message.MessageCache", MessagePrivateTagUpdater.class, getClass().getClassLoader());
    eventPosterBinding = (Binding<EventPoster>) linker.requestBinding("com.alibaba.wukong.im.base.EventPoster", MessagePrivateTagUpdater.class, getClass().getClassLoader());
    conversationCacheBinding = (Binding<ConversationCache>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationCache", MessagePrivateTagUpdater.class, getClass().getClassLoader());
    conversationRpcBinding = (Binding<ConversationRpc>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationRpc", MessagePrivateTagUpdater.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into the members set and none into the get set, because construction
    // needs no arguments and every dependency arrives through fields.
    injectMembersBindings.add(imContextBinding);
    injectMembersBindings.add(messageCacheBinding);
    injectMembersBindings.add(eventPosterBinding);
    injectMembersBindings.add(conversationCacheBinding);
    injectMembersBindings.add(conversationRpcBinding);
  }

  @Override
  public MessagePrivateTagUpdater get() {
    // The constructor takes no arguments, so the object starts bare and is completely filled by
    // injectMembers before it is returned.
    MessagePrivateTagUpdater result = new MessagePrivateTagUpdater();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessagePrivateTagUpdater object) {
    // Writes go directly into the target's fields, so those fields must stay visible to this
    // same-package class and cannot be made private.
    object.mIMContext = imContextBinding.get();
    object.mMessageCache = messageCacheBinding.get();
    object.mEventPoster = eventPosterBinding.get();
    object.mConversationCache = conversationCacheBinding.get();
    object.mConversationRpc = conversationRpcBinding.get();
  }
}
