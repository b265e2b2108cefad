/*
 * Fills the static collaborator fields of MessageImpl in two steps. attach asks the Dagger linker
 * for one binding per dependency, keyed by the fully qualified type name and loaded with this
 * class's class loader. inject then copies each binding's instance into the matching static field.
 * attach must run before inject, because inject dereferences the binding fields that attach sets.
 */
package com.alibaba.wukong.im.message;

import com.alibaba.wukong.im.conversation.ConversationCache;

import dagger.internal.Binding;
import dagger.internal.StaticInjection;

import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;

/**
 * A {@code dagger.internal.StaticInjection} which injects static
 * fields annotated with {@code @javax.inject.Inject}.
 */
public final class MessageImpl$$StaticInjection extends StaticInjection {

  private Binding<IMContext> imContext;
  private Binding<MessageRpc> messageRpc;
  private Binding<MessageCache> messageCache;
  private Binding<EventPoster> eventPoster;
  private Binding<ConversationCache> conversationCache;
  private Binding<MessageMediaSender> messageMediaSender;
  private Binding<MessageReadTask> messageReadTask;

  /**
   * Each key is the bare type name with no qualifier, so each field resolves to the unqualified
   * binding for that type in the graph.
   */
  @Override public void attach(dagger.internal.Linker linker) {
    imContext = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", MessageImpl.class, getClass().getClassLoader());
messageRpc = (Binding<MessageRpc>) linker.requestBinding("com.alibaba.wukong.im.message.MessageRpc", MessageImpl.class, getClass().getClassLoader());
messageCache = (Binding<MessageCache>) linker.requestBinding("com.alibaba.wukong.im.message.MessageCache", MessageImpl.class, getClass().getClassLoader());
eventPoster = (Binding<EventPoster>) linker.requestBinding("com.alibaba.wukong.im.base.EventPoster", MessageImpl.class, getClass().getClassLoader());
conversationCache = (Binding<ConversationCache>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationCache", MessageImpl.class, getClass().getClassLoader());
messageMediaSender = (Binding<MessageMediaSender>) linker.requestBinding("com.alibaba.wukong.im.message.MessageMediaSender", MessageImpl.class, getClass().getClassLoader());
messageReadTask = (Binding<MessageReadTask>) linker.requestBinding("com.alibaba.wukong.im.message.MessageReadTask", MessageImpl.class, getClass().getClassLoader());
  }

  /** Injects static fields. */
  @Override
  public void inject() {
    // These are process-wide statics, so every MessageImpl instance uses the instances assigned
    // here, and they stay null until this method runs.
    MessageImpl.sIMContext = imContext.get();
    MessageImpl.sMessageRpc = messageRpc.get();
    MessageImpl.sMessageCache = messageCache.get();
    MessageImpl.sEventPoster = eventPoster.get();
    MessageImpl.sConversationCache = conversationCache.get();
    MessageImpl.sMessageMediaSender = messageMediaSender.get();
    MessageImpl.sMessageReadTask = messageReadTask.get();
  }
}
