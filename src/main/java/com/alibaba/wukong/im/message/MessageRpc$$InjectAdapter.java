/*
 * Wires MessageRpc into a Dagger object graph. attach asks the Linker for bindings of the three
 * dependencies MessageRpc has injected into fields, and getDependencies reports those bindings for
 * graph checks. get and newInstance build a MessageRpc, and then injectFields fills its fields.
 * attach must run before get, injectMembers or injectFields, because the binding fields stay null
 * until it does.
 */
package com.alibaba.wukong.im.message;

import com.alibaba.wukong.im.conversation.ConversationCache;
import com.alibaba.wukong.im.user.UserConverter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.context.IMContext;

/**
 * A Dagger adapter for com.alibaba.wukong.im.message.MessageRpc.
 */
public final class MessageRpc$$InjectAdapter extends Binding implements MembersInjector, Provider {
  private Binding<UserConverter> userConverterBinding;
  private Binding<IMContext> imContextBinding;
  private Binding<ConversationCache> conversationCacheBinding;

  @Override
  public Object get() {
    return newInstance();
  }

  @Override
  public void injectMembers(Object o) {
    injectFields((MessageRpc) o);
  }

  public MessageRpc$$InjectAdapter() {
    // Passes the provider key, the members-injection key and the class; in Dagger's Binding the
    // true flag marks the binding as a singleton, matching @Singleton on MessageRpc.
    super("com.alibaba.wukong.im.message.MessageRpc", "members/com.alibaba.wukong.im.message.MessageRpc", true, MessageRpc.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    userConverterBinding = (Binding<UserConverter>) linker.requestBinding("com.alibaba.wukong.im.user.UserConverter", MessageRpc.class, MessageRpc$$InjectAdapter.class.getClassLoader());
    imContextBinding = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", MessageRpc.class, MessageRpc$$InjectAdapter.class.getClassLoader());
    conversationCacheBinding = (Binding<ConversationCache>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationCache", MessageRpc.class, MessageRpc$$InjectAdapter.class.getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    // All three go into the members-injection set and none into getBindings, because MessageRpc
    // takes its dependencies as fields and its injected constructor has no parameters.
    injectMembersBindings.add(userConverterBinding);
    injectMembersBindings.add(imContextBinding);
    injectMembersBindings.add(conversationCacheBinding);
  }

  public MessageRpc newInstance() {
    MessageRpc result = new MessageRpc();
    // Fields are filled right after the no-argument constructor, so every instance handed out
    // already has all three dependencies set.
    injectFields(result);
    return result;
  }

  public void injectFields(MessageRpc object) {
    object.mUserConverter = userConverterBinding.get();
    object.mIMContext = imContextBinding.get();
    object.mConversationCache = conversationCacheBinding.get();
  }
}
