/*
 * Builds and fills MessageSenderStatusUpdater for Dagger's object graph. attach asks the Linker
 * for the bindings of the five injected dependencies by fully qualified key. getDependencies
 * reports them as members-injection dependencies, so the graph links them before use. get makes
 * the object with its no-argument constructor and then hands it to injectMembers, which copies one
 * value from each binding into the matching field. attach must therefore have run before get or
 * injectMembers, or the binding fields are still null.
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

public final class MessageSenderStatusUpdater$$InjectAdapter extends Binding<MessageSenderStatusUpdater> implements Provider<MessageSenderStatusUpdater>, MembersInjector<MessageSenderStatusUpdater> {
  private Binding<MessageCache> messageCache;
  private Binding<IMContext> iMContext;
  private Binding<EventPoster> eventPoster;
  private Binding<ConversationCache> conversationCache;
  private Binding<ConversationRpc> conversationRpc;

  public MessageSenderStatusUpdater$$InjectAdapter() {
    // The arguments are the provider key, the members-injection key, the singleton flag and the
    // injected class. The flag is true here, matching the @Singleton mark on
    // MessageSenderStatusUpdater.
    super("com.alibaba.wukong.im.push.handler.MessageSenderStatusUpdater", "members/com.alibaba.wukong.im.push.handler.MessageSenderStatusUpdater", true, MessageSenderStatusUpdater.class);
  }

  @Override
  public void attach(Linker linker) {
    messageCache = (Binding<MessageCache>) linker.requestBinding("com.alibaba.wukong.im.message.MessageCache", MessageSenderStatusUpdater.class, getClass().getClassLoader());
    iMContext = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", MessageSenderStatusUpdater.class, getClass().getClassLoader());
    eventPoster = (Binding<EventPoster>) linker.requestBinding("com.alibaba.wukong.im.base.EventPoster", MessageSenderStatusUpdater.class, getClass().getClassLoader());
    conversationCache = (Binding<ConversationCache>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationCache", MessageSenderStatusUpdater.class, getClass().getClassLoader());
    conversationRpc = (Binding<ConversationRpc>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationRpc", MessageSenderStatusUpdater.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members-injection set and none into getBindings, because the
    // values reach fields, not constructor parameters.
    injectMembersBindings.add(messageCache);
    injectMembersBindings.add(iMContext);
    injectMembersBindings.add(eventPoster);
    injectMembersBindings.add(conversationCache);
    injectMembersBindings.add(conversationRpc);
  }

  @Override
  public MessageSenderStatusUpdater get() {
    MessageSenderStatusUpdater result = new MessageSenderStatusUpdater();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessageSenderStatusUpdater object) {
    // Each field gets whatever its binding's get returns at injection time; the order of
    // assignment has no effect on the result.
    object.mMessageCache = messageCache.get();
    object.mIMContext = iMContext.get();
    object.mEventPoster = eventPoster.get();
    object.mConversationCache = conversationCache.get();
    object.mConversationRpc = conversationRpc.get();
  }
}
