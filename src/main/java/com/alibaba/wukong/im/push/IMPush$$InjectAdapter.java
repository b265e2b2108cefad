/*
 * Builds and fills the single IMPush instance for a Dagger object graph. The linker first calls
 * attach, which resolves one binding for each of the nine handler types. getDependencies then
 * reports those bindings so the graph can link them. get creates IMPush through its protected
 * constructor, and injectMembers copies one handler from each binding into the matching field.
 * attach must run before get or injectMembers, because until then every binding field is null and
 * the first get call on one would throw.
 */
package com.alibaba.wukong.im.push;

import com.alibaba.wukong.im.push.handler.CloudSettingHandler;
import com.alibaba.wukong.im.push.handler.CommonNotifyHandler;
import com.alibaba.wukong.im.push.handler.ConversationNotifyHandler;
import com.alibaba.wukong.im.push.handler.ConversationPrivateHandler;
import com.alibaba.wukong.im.push.handler.MessageHandler;
import com.alibaba.wukong.im.push.handler.MessagePrivateTagHandler;
import com.alibaba.wukong.im.push.handler.MessageReceiverStatusHandler;
import com.alibaba.wukong.im.push.handler.MessageSenderStatusHandler;
import com.alibaba.wukong.im.push.handler.ReconnectHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<IMPush>} implementation which accepts field injections directly
 * onto the instance.
 */
public final class IMPush$$InjectAdapter extends Binding<IMPush> implements MembersInjector<IMPush>, Provider<IMPush> {
  private Binding<CommonNotifyHandler> commonNotifyHandlerBinding;
  private Binding<MessageHandler> messageHandlerBinding;
  private Binding<ReconnectHandler> reconnectHandlerBinding;
  private Binding<MessageSenderStatusHandler> messageSenderStatusHandlerBinding;
  private Binding<ConversationNotifyHandler> conversationNotifyHandlerBinding;
  private Binding<MessagePrivateTagHandler> messagePrivateTagHandlerBinding;
  private Binding<CloudSettingHandler> cloudSettingHandlerBinding;
  private Binding<MessageReceiverStatusHandler> messageReceiverStatusHandlerBinding;
  private Binding<ConversationPrivateHandler> conversationPrivateHandlerBinding;

  public IMPush$$InjectAdapter() {
    // The first key is the provider key and the second the members-injection key, both built from
    // the class name; true marks the binding as singleton, matching @Singleton on IMPush, so the
    // graph keeps one IMPush rather than calling get for each request.
    super("com.alibaba.wukong.im.push.IMPush", "members/com.alibaba.wukong.im.push.IMPush", true, com.alibaba.wukong.im.push.IMPush.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each request uses the plain class-name key, so it resolves whatever provider the graph holds
    // for that handler type, with IMPush.class passed as the type that needs it.
    commonNotifyHandlerBinding = (Binding<CommonNotifyHandler>) linker.requestBinding("com.alibaba.wukong.im.push.handler.CommonNotifyHandler", com.alibaba.wukong.im.push.IMPush.class, getClass().getClassLoader());
    messageHandlerBinding = (Binding<MessageHandler>) linker.requestBinding("com.alibaba.wukong.im.push.handler.MessageHandler", com.alibaba.wukong.im.push.IMPush.class, getClass().getClassLoader());
    reconnectHandlerBinding = (Binding<ReconnectHandler>) linker.requestBinding("com.alibaba.wukong.im.push.handler.ReconnectHandler", com.alibaba.wukong.im.push.IMPush.class, getClass().getClassLoader());
    messageSenderStatusHandlerBinding = (Binding<MessageSenderStatusHandler>) linker.requestBinding("com.alibaba.wukong.im.push.handler.MessageSenderStatusHandler", com.alibaba.wukong.im.push.IMPush.class, getClass().getClassLoader());
    conversationNotifyHandlerBinding = (Binding<ConversationNotifyHandler>) linker.requestBinding("com.alibaba.wukong.im.push.handler.ConversationNotifyHandler", com.alibaba.wukong.im.push.IMPush.class, getClass().getClassLoader());
    messagePrivateTagHandlerBinding = (Binding<MessagePrivateTagHandler>) linker.requestBinding("com.alibaba.wukong.im.push.handler.MessagePrivateTagHandler", com.alibaba.wukong.im.push.IMPush.class, getClass().getClassLoader());
    cloudSettingHandlerBinding = (Binding<CloudSettingHandler>) linker.requestBinding("com.alibaba.wukong.im.push.handler.CloudSettingHandler", com.alibaba.wukong.im.push.IMPush.class, getClass().getClassLoader());
    messageReceiverStatusHandlerBinding = (Binding<MessageReceiverStatusHandler>) linker.requestBinding("com.alibaba.wukong.im.push.handler.MessageReceiverStatusHandler", com.alibaba.wukong.im.push.IMPush.class, getClass().getClassLoader());
    conversationPrivateHandlerBinding = (Binding<ConversationPrivateHandler>) linker.requestBinding("com.alibaba.wukong.im.push.handler.ConversationPrivateHandler", com.alibaba.wukong.im.push.IMPush.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather the transitive dependencies of bindings/providers.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine bindings go into the members-injection set and none into getBindings, because
    // IMPush receives them only through field writes in injectMembers, not through constructor
    // arguments.
    injectMembersBindings.add(commonNotifyHandlerBinding);
    injectMembersBindings.add(messageHandlerBinding);
    injectMembersBindings.add(reconnectHandlerBinding);
    injectMembersBindings.add(messageSenderStatusHandlerBinding);
    injectMembersBindings.add(conversationNotifyHandlerBinding);
    injectMembersBindings.add(messagePrivateTagHandlerBinding);
    injectMembersBindings.add(cloudSettingHandlerBinding);
    injectMembersBindings.add(messageReceiverStatusHandlerBinding);
    injectMembersBindings.add(conversationPrivateHandlerBinding);
  }

  /**
   * Returns a fully injected instance.
   */
  @Override
  public IMPush get() {
    // The no-argument constructor is protected, which this class can call because it is in the
    // same package.
    IMPush result = new com.alibaba.wukong.im.push.IMPush();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(IMPush object) {
    // Each binding's get is called once per injection; the CloudSettingHandler,
    // CommonNotifyHandler and ConversationNotifyHandler adapters pass false for singleton, so each
    // call builds a new handler of that type.
    object.mCommonNotifyHandler = commonNotifyHandlerBinding.get();
    object.mMessageHandler = messageHandlerBinding.get();
    object.mReconnectHandler = reconnectHandlerBinding.get();
    object.mMessageSenderStatusHandler = messageSenderStatusHandlerBinding.get();
    object.mConversationNotifyHandler = conversationNotifyHandlerBinding.get();
    // The left-hand names must match the IMPush field names exactly; this one has no m prefix,
    // unlike the other eight.
    object.messagePrivateTagHandler = messagePrivateTagHandlerBinding.get();
    object.mCloudSettingHandler = cloudSettingHandlerBinding.get();
    object.mMessageReceiverStatusHandler = messageReceiverStatusHandlerBinding.get();
    object.mConversationPrivateHandler = conversationPrivateHandlerBinding.get();
  }
}
