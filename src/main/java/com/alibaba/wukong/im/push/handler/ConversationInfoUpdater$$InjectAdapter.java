/*
 * Creates and fills the ConversationInfoUpdater for the object graph. attach resolves IMContext,
 * ConversationCache, ConversationRpc and EventPoster. get constructs the updater and injectMembers
 * sets one field from each binding. Unlike the handler adapters, it requests no superclass members
 * binding, since ConversationInfoUpdater extends no injected class.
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

/**
 * A {@code Binding<ConversationInfoUpdater>} implementation which accepts field injections directly
 * onto the instance.
 */
public final class ConversationInfoUpdater$$InjectAdapter extends Binding<ConversationInfoUpdater> implements MembersInjector<ConversationInfoUpdater>, Provider<ConversationInfoUpdater> {
  private Binding<IMContext> imContextBinding;
  private Binding<ConversationCache> conversationCacheBinding;
  private Binding<ConversationRpc> conversationRpcBinding;
  private Binding<EventPoster> eventPosterBinding;

  public ConversationInfoUpdater$$InjectAdapter() {
    // true for singleton, matching @Singleton on ConversationInfoUpdater, so every handler that
    // injects it shares one instance.
    super("com.alibaba.wukong.im.push.handler.ConversationInfoUpdater", "members/com.alibaba.wukong.im.push.handler.ConversationInfoUpdater", true, com.alibaba.wukong.im.push.handler.ConversationInfoUpdater.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Plain class-name keys with no qualifier, so each resolves the graph's only binding for that
    // type.
    imContextBinding = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", com.alibaba.wukong.im.push.handler.ConversationInfoUpdater.class, getClass().getClassLoader());
    conversationCacheBinding = (Binding<ConversationCache>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationCache", com.alibaba.wukong.im.push.handler.ConversationInfoUpdater.class, getClass().getClassLoader());
    conversationRpcBinding = (Binding<ConversationRpc>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationRpc", com.alibaba.wukong.im.push.handler.ConversationInfoUpdater.class, getClass().getClassLoader());
    eventPosterBinding = (Binding<EventPoster>) linker.requestBinding("com.alibaba.wukong.im.base.EventPoster", com.alibaba.wukong.im.push.handler.ConversationInfoUpdater.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather the transitive dependencies of bindings/providers.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members-injection set because the updater receives them only as field
    // writes, not as constructor arguments.
    injectMembersBindings.add(imContextBinding);
    injectMembersBindings.add(conversationCacheBinding);
    injectMembersBindings.add(conversationRpcBinding);
    injectMembersBindings.add(eventPosterBinding);
  }

  /**
   * Returns a fully injected instance.
   */
  @Override
  public ConversationInfoUpdater get() {
    ConversationInfoUpdater result = new com.alibaba.wukong.im.push.handler.ConversationInfoUpdater();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(ConversationInfoUpdater object) {
    // Fields are written in this order, but none depends on another being set first.
    object.mIMContext = imContextBinding.get();
    object.mConversationCache = conversationCacheBinding.get();
    object.mConversationRpc = conversationRpcBinding.get();
    object.mEventPoster = eventPosterBinding.get();
  }
}
