/*
 * Creates CloudSettingHandler objects for the object graph and fills their fields. attach resolves
 * the named Context, the IMContext and the members binding of ReceiverMessageHandler. get builds a
 * new handler on every call, since the singleton flag is false. injectMembers sets the two fields
 * declared by the handler, then hands the same object to the superclass binding so its inherited
 * fields are injected too.
 */
package com.alibaba.wukong.im.push.handler;

import android.content.Context;

import com.selrovel.idl.client.push.ReceiverMessageHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.context.IMContext;

/**
 * A {@code Binding<CloudSettingHandler>} implementation which accepts field injections directly
 * onto the instance.
 */
public final class CloudSettingHandler$$InjectAdapter extends Binding<CloudSettingHandler> implements MembersInjector<CloudSettingHandler>, Provider<CloudSettingHandler> {
  private Binding<Context> contextBinding;
  private Binding<IMContext> imContextBinding;
  private Binding<ReceiverMessageHandler> receiverMessageHandlerBinding;

  public CloudSettingHandler$$InjectAdapter() {
    super("com.alibaba.wukong.im.push.handler.CloudSettingHandler", "members/com.alibaba.wukong.im.push.handler.CloudSettingHandler", false, com.alibaba.wukong.im.push.handler.CloudSettingHandler.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The key carries the @Named("wukongim") qualifier, so only a Context bound under that name
    // satisfies mContext; an unqualified Context binding does not match it.
    contextBinding = (Binding<Context>) linker.requestBinding("@javax.inject.Named(value=wukongim)/android.content.Context", com.alibaba.wukong.im.push.handler.CloudSettingHandler.class, getClass().getClassLoader());
    imContextBinding = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", com.alibaba.wukong.im.push.handler.CloudSettingHandler.class, getClass().getClassLoader());
    // The "members/" key asks for an injector of ReceiverMessageHandler's fields, not for an
    // instance of it; injectMembers uses it to fill the fields that class declares.
    receiverMessageHandlerBinding = (Binding<ReceiverMessageHandler>) linker.requestBinding("members/com.selrovel.idl.client.push.ReceiverMessageHandler", com.alibaba.wukong.im.push.handler.CloudSettingHandler.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather the transitive dependencies of bindings/providers.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(contextBinding);
    injectMembersBindings.add(imContextBinding);
    injectMembersBindings.add(receiverMessageHandlerBinding);
  }

  /**
   * Returns a fully injected instance.
   */
  @Override
  public CloudSettingHandler get() {
    CloudSettingHandler result = new com.alibaba.wukong.im.push.handler.CloudSettingHandler();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(CloudSettingHandler object) {
    object.mContext = contextBinding.get();
    object.mIMContext = imContextBinding.get();
    // Runs on the same object after the subclass fields are set, so the handler returned from get
    // has both its own and its inherited fields injected.
    receiverMessageHandlerBinding.injectMembers(object);
  }
}
