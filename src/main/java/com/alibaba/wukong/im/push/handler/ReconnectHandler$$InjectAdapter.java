/*
 * Builds and fills ReconnectHandler for Dagger's object graph. attach asks the Linker for bindings
 * to ten injected dependencies. It also asks for one members-only binding for the superclass
 * ReceiverMessageHandler. getDependencies lists all eleven as members-injection dependencies, so
 * the graph links them first. get makes the handler with its protected no-argument constructor,
 * which this adapter can reach because it is in the same package, and then calls injectMembers.
 * injectMembers sets the handler's own fields and then lets the superclass binding fill any
 * inherited injected members. attach must run before get or injectMembers, since until then every
 * binding field is null.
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

public final class ReconnectHandler$$InjectAdapter extends Binding<ReconnectHandler> implements Provider<ReconnectHandler>, MembersInjector<ReconnectHandler> {
  private Binding<ConversationCache> conversationCache;
  private Binding<MessageCache> messageCache;
  private Binding<IMContext> iMContext;
  private Binding<UserUpdater> userUpdater;
  private Binding<EventPoster> eventPoster;
  private Binding<ConversationInfoUpdater> conversationInfoUpdater;
  private Binding<MessagePrivateTagUpdater> messagePrivateTagUpdater;
  private Binding<MessageSenderStatusUpdater> messageSenderStatusUpdater;
  private Binding<ConversationRpc> conversationRpc;
  private Binding<ConversationPrivateUpdater> conversationPrivateUpdater;
  private Binding<ReceiverMessageHandler> supertype;

  public ReconnectHandler$$InjectAdapter() {
    // The singleton flag is false, so each get builds a new handler with its own injection.
    super("com.alibaba.wukong.im.push.handler.ReconnectHandler", "members/com.alibaba.wukong.im.push.handler.ReconnectHandler", false, ReconnectHandler.class);
  }

  @Override
  public void attach(Linker linker) {
    conversationCache = (Binding<ConversationCache>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationCache", ReconnectHandler.class, getClass().getClassLoader());
    messageCache = (Binding<MessageCache>) linker.requestBinding("com.alibaba.wukong.im.message.MessageCache", ReconnectHandler.class, getClass().getClassLoader());
    iMContext = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", ReconnectHandler.class, getClass().getClassLoader());
    userUpdater = (Binding<UserUpdater>) linker.requestBinding("com.alibaba.wukong.im.push.handler.UserUpdater", ReconnectHandler.class, getClass().getClassLoader());
    eventPoster = (Binding<EventPoster>) linker.requestBinding("com.alibaba.wukong.im.base.EventPoster", ReconnectHandler.class, getClass().getClassLoader());
    conversationInfoUpdater = (Binding<ConversationInfoUpdater>) linker.requestBinding("com.alibaba.wukong.im.push.handler.ConversationInfoUpdater", ReconnectHandler.class, getClass().getClassLoader());
    messagePrivateTagUpdater = (Binding<MessagePrivateTagUpdater>) linker.requestBinding("com.alibaba.wukong.im.push.handler.MessagePrivateTagUpdater", ReconnectHandler.class, getClass().getClassLoader());
    messageSenderStatusUpdater = (Binding<MessageSenderStatusUpdater>) linker.requestBinding("com.alibaba.wukong.im.push.handler.MessageSenderStatusUpdater", ReconnectHandler.class, getClass().getClassLoader());
    conversationRpc = (Binding<ConversationRpc>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationRpc", ReconnectHandler.class, getClass().getClassLoader());
    conversationPrivateUpdater = (Binding<ConversationPrivateUpdater>) linker.requestBinding("com.alibaba.wukong.im.push.handler.ConversationPrivateUpdater", ReconnectHandler.class, getClass().getClassLoader());
    // The members/ key asks only for field injection of the superclass, not for a way to build it.
    // That is why it is requested separately, with the extra boolean arguments, unlike the other
    // bindings.
    supertype = (Binding<ReceiverMessageHandler>) linker.requestBinding("members/com.selrovel.idl.client.push.ReceiverMessageHandler", ReconnectHandler.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(conversationCache);
    injectMembersBindings.add(messageCache);
    injectMembersBindings.add(iMContext);
    injectMembersBindings.add(userUpdater);
    injectMembersBindings.add(eventPoster);
    injectMembersBindings.add(conversationInfoUpdater);
    injectMembersBindings.add(messagePrivateTagUpdater);
    injectMembersBindings.add(messageSenderStatusUpdater);
    injectMembersBindings.add(conversationRpc);
    injectMembersBindings.add(conversationPrivateUpdater);
    // The superclass binding is listed too, so it is linked before injectMembers delegates to it.
    injectMembersBindings.add(supertype);
  }

  @Override
  public ReconnectHandler get() {
    ReconnectHandler result = new ReconnectHandler();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ReconnectHandler object) {
    object.mConversationCache = conversationCache.get();
    object.mMessageCache = messageCache.get();
    object.mIMContext = iMContext.get();
    object.mUserUpdater = userUpdater.get();
    object.mEventPoster = eventPoster.get();
    object.mConversationInfoUpdater = conversationInfoUpdater.get();
    // The field name has no m prefix, unlike the others; it must match the handler's field exactly
    // as declared.
    object.messagePrivateTagUpdater = messagePrivateTagUpdater.get();
    object.mMessageSenderStatusUpdater = messageSenderStatusUpdater.get();
    object.mConversationRpc = conversationRpc.get();
    object.mConversationPrivateUpdater = conversationPrivateUpdater.get();
    // The superclass members are injected after the subclass fields, so both levels are filled
    // before get returns.
    supertype.injectMembers(object);
  }
}
