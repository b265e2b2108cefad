/*
 * Dagger binding that creates MessageReadTask objects and injects the IM context, message RPC and
 * message cache into them. attach resolves the three bindings by key through the Linker,
 * getDependencies lists them as members-injection dependencies, and get constructs a task and
 * injects it. attach must come first, or the binding fields are null.
 */
package com.alibaba.wukong.im.message;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.context.IMContext;

/**
 * A Binding representing an object that can have its members injected. This binding injects the
 * <code>&#064;Inject</code> annotated fields and methods of instances of <code>MessageReadTask</code>.
 */
public final class MessageReadTask$$InjectAdapter extends Binding<MessageReadTask> implements MembersInjector<MessageReadTask>, Provider<MessageReadTask> {
  private Binding<IMContext> mIMContext;
  private Binding<MessageRpc> mMessageRpc;
  private Binding<MessageCache> mMessageCache;

  public MessageReadTask$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the @Singleton annotation on the
    // task, so the graph keeps one instance.
    super("com.alibaba.wukong.im.message.MessageReadTask", "members/com.alibaba.wukong.im.message.MessageReadTask", true, MessageReadTask.class);
  }

  @Override public void attach(Linker linker) {
    mIMContext = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", MessageReadTask.class, getClass().getClassLoader());
    mMessageRpc = (Binding<MessageRpc>) linker.requestBinding("com.alibaba.wukong.im.message.MessageRpc", MessageReadTask.class, getClass().getClassLoader());
    mMessageCache = (Binding<MessageCache>) linker.requestBinding("com.alibaba.wukong.im.message.MessageCache", MessageReadTask.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mIMContext);
    injectMembersBindings.add(mMessageRpc);
    injectMembersBindings.add(mMessageCache);
  }

  @Override public MessageReadTask get() {
    return newInstance();
  }

  public MessageReadTask newInstance() {
    MessageReadTask result = new MessageReadTask();
    injectMembers(result);
    return result;
  }

  /**
   * Fields are assigned directly, and each value comes from its linked binding's get.
   */
  @Override public void injectMembers(MessageReadTask object) {
    object.mIMContext = mIMContext.get();
    object.mMessageRpc = mMessageRpc.get();
    object.mMessageCache = mMessageCache.get();
  }
}
