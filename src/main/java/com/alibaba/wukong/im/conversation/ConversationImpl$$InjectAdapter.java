package com.alibaba.wukong.im.conversation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding helper for constructor dependencies of {@link ConversationImpl}.
 *
 * <p>GENERATED CODE. DO NOT EDIT.
 */
public final class ConversationImpl$$InjectAdapter extends Binding<ConversationImpl>
        implements Provider<ConversationImpl> {
    public ConversationImpl$$InjectAdapter() {
        super("com.alibaba.wukong.im.conversation.ConversationImpl",
                "members/com.alibaba.wukong.im.conversation.ConversationImpl",
                false, ConversationImpl.class);
    }

    @Override
    public ConversationImpl get() {
        ConversationImpl result = new ConversationImpl();
        return result;
    }
}
