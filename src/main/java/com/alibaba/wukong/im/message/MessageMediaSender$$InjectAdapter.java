/*
 * Dagger binding that creates MessageMediaSender objects and fills their three injected fields.
 * attach looks up the bindings for the message RPC, the message cache and the upload service
 * through the Linker, getDependencies reports them as members-injection dependencies, and get
 * builds a new object and injects it. attach has to run before get or injectMembers, since the
 * three binding fields stay null until then.
 */
package com.alibaba.wukong.im.message;

import com.alibaba.wukong.im.upload.UploadService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Binding representing an object that can have its members injected. This binding injects the
 * <code>&#064;Inject</code> annotated fields and methods of instances of <code>MessageMediaSender</code>.
 */
public final class MessageMediaSender$$InjectAdapter extends Binding<MessageMediaSender> implements MembersInjector<MessageMediaSender>, Provider<MessageMediaSender> {
  private Binding<MessageRpc> mMessageRpc;
  private Binding<MessageCache> mMessageCache;
  private Binding<UploadService> mUploadService;

  public MessageMediaSender$$InjectAdapter() {
    // The false flag leaves this binding unscoped, so each get call builds a fresh sender.
    super("com.alibaba.wukong.im.message.MessageMediaSender", "members/com.alibaba.wukong.im.message.MessageMediaSender", false, MessageMediaSender.class);
  }

  @Override public void attach(Linker linker) {
    mMessageRpc = (Binding<MessageRpc>) linker.requestBinding("com.alibaba.wukong.im.message.MessageRpc", MessageMediaSender.class, getClass().getClassLoader());
    mMessageCache = (Binding<MessageCache>) linker.requestBinding("com.alibaba.wukong.im.message.MessageCache", MessageMediaSender.class, getClass().getClassLoader());
    mUploadService = (Binding<UploadService>) linker.requestBinding("com.alibaba.wukong.im.upload.UploadService", MessageMediaSender.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mMessageRpc);
    injectMembersBindings.add(mMessageCache);
    injectMembersBindings.add(mUploadService);
  }

  @Override public MessageMediaSender get() {
    return newInstance();
  }

  public MessageMediaSender newInstance() {
    MessageMediaSender result = new MessageMediaSender();
    injectMembers(result);
    return result;
  }

  /**
   * Writes straight into the protected fields, which works because the adapter sits in the same
   * package as the class.
   */
  @Override public void injectMembers(MessageMediaSender object) {
    object.mMessageRpc = mMessageRpc.get();
    object.mMessageCache = mMessageCache.get();
    object.mUploadService = mUploadService.get();
  }
}
