package com.alibaba.wukong.im.message;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<MessageImpl>} implementation that provides new instances.
 */
public final class MessageImpl$$InjectAdapter
    extends Binding<MessageImpl>
    implements Provider<MessageImpl> {

  /**
   * Not a singleton binding: each get() builds a fresh MessageImpl, and nothing is member-injected
   * because its injected fields are all static.
   */
  public MessageImpl$$InjectAdapter() {
    super("com.alibaba.wukong.im.message.MessageImpl", "members/com.alibaba.wukong.im.message.MessageImpl", false,
        MessageImpl.class);
  }

  /** Returns a new {@code MessageImpl} instance. */
  @Override
  public MessageImpl get() {
    MessageImpl result = new MessageImpl();
    return result;
  }


}
