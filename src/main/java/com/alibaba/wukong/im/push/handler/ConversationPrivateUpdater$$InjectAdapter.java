/*
 * Lets the Dagger linker build and inject the ConversationPrivateUpdater. attach resolves bindings
 * for the context, conversation cache, conversation RPC and event poster, and getDependencies
 * lists all four as field-injection dependencies. get constructs the updater and fills the four
 * fields. attach must run before get or injectMembers, since the binding fields are null until the
 * linker supplies them.
 */
package com.alibaba.wukong.im.push.handler;

import com.alibaba.wukong.im.conversation.ConversationCache;
import com.alibaba.wukong.im.conversation.ConversationRpc;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;

public final class ConversationPrivateUpdater$$InjectAdapter extends Binding<ConversationPrivateUpdater> implements MembersInjector<ConversationPrivateUpdater>, Provider<ConversationPrivateUpdater> {
  private Binding<IMContext> imContextBinding;
  private Binding<ConversationCache> conversationCacheBinding;
  private Binding<ConversationRpc> conversationRpcBinding;
  private Binding<EventPoster> eventPosterBinding;

  public ConversationPrivateUpdater$$InjectAdapter() {
    // The true flag marks this binding as singleton, matching the @Singleton on the class, so one
    // updater per object graph is shared by everything that injects it.
    super("com.alibaba.wukong.im.push.handler.ConversationPrivateUpdater", "members/com.alibaba.wukong.im.push.handler.ConversationPrivateUpdater", true, com.alibaba.wukong.im.push.handler.ConversationPrivateUpdater.class);
  }

  @Override
  public void attach(Linker linker) {
    imContextBinding = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", com.alibaba.wukong.im.push.handler.ConversationPrivateUpdater.class, getClass().getClassLoader());
    conversationCacheBinding = (Binding<ConversationCache>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationCache", com.alibaba.wukong.im.push.handler.ConversationPrivateUpdater.class, getClass().getClassLoader());
    conversationRpcBinding = (Binding<ConversationRpc>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationRpc", com.alibaba.wukong.im.push.handler.ConversationPrivateUpdater.class, getClass().getClassLoader());
    eventPosterBinding = (Binding<EventPoster>) linker.requestBinding("com.alibaba.wukong.im.base.EventPoster", com.alibaba.wukong.im.push.handler.ConversationPrivateUpdater.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes to injectMembersBindings and none to getBindings, because the class is
    // built through its no-argument constructor and only its fields are injected.
    injectMembersBindings.add(imContextBinding);
    injectMembersBindings.add(conversationCacheBinding);
    injectMembersBindings.add(conversationRpcBinding);
    injectMembersBindings.add(eventPosterBinding);
  }

  @Override
  public ConversationPrivateUpdater get() {
    ConversationPrivateUpdater result = new ConversationPrivateUpdater();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConversationPrivateUpdater object) {
    // No superclass binding is requested here, since the updater extends only Object, so these
    // four assignments are the complete injection.
    object.mIMContext = imContextBinding.get();
    object.mConversationCache = conversationCacheBinding.get();
    object.mConversationRpc = conversationRpcBinding.get();
    object.mEventPoster = eventPosterBinding.get();
  }

}
