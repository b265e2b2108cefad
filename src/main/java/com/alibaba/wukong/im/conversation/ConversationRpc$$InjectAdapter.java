/*
 * Dagger binding adapter that builds and injects ConversationRpc. attach must run first: it looks
 * up the UserConverter and IMContext bindings, and until then both fields are null. get creates
 * the object through its no-argument constructor, then fills its two injected fields through
 * injectMembers.
 */
package com.alibaba.wukong.im.conversation;

import com.alibaba.wukong.im.user.UserConverter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.context.IMContext;

public final class ConversationRpc$$InjectAdapter extends Binding<ConversationRpc> implements MembersInjector<ConversationRpc>, Provider<ConversationRpc>{
  private Binding<UserConverter> userConverterBinding;
  private Binding<IMContext> imContextBinding;

  public ConversationRpc$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, true to mark the binding as
    // singleton, and ConversationRpc.class as the class that requires it.
    super("com.alibaba.wukong.im.conversation.ConversationRpc", "members/com.alibaba.wukong.im.conversation.ConversationRpc", true, ConversationRpc.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    userConverterBinding = (Binding<UserConverter>)linker.requestBinding("com.alibaba.wukong.im.user.UserConverter", ConversationRpc.class, getClass().getClassLoader());
    imContextBinding = (Binding<IMContext>)linker.requestBinding("com.alibaba.wukong.im.context.IMContext", ConversationRpc.class, getClass().getClassLoader());
  }

  @SuppressWarnings("unchecked")
  @Override
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    // Both dependencies are field injections, so they go into injectMembersBindings; the
    // constructor takes no arguments, so getBindings gets nothing.
    injectMembersBindings.add(userConverterBinding);
    injectMembersBindings.add(imContextBinding);
  }

  @Override
  public ConversationRpc get() {
    ConversationRpc result = new ConversationRpc();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ConversationRpc object) {
    object.mUserConverter = userConverterBinding.get();
    object.mIMContext = imContextBinding.get();
  }

}
