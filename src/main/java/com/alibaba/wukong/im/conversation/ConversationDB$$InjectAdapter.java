package com.alibaba.wukong.im.conversation;

import com.alibaba.bee.DBManager;
import com.alibaba.wukong.im.message.MessageDs;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.context.IMContext;

/**
 * A binding helper for built-in injection of {@link ConversationDB}.
 *
 * <p>GENERATED CODE. DO NOT EDIT.
 */
public final class ConversationDB$$InjectAdapter
        extends Binding<ConversationDB>
        implements MembersInjector<ConversationDB>, Provider<ConversationDB> {
    private Binding<IMContext> imContextBinding;
    private Binding<MessageDs> messageDsBinding;
    private Binding<DBManager> dbManagerBinding;

    public ConversationDB$$InjectAdapter() {
        super("com.alibaba.wukong.im.conversation.ConversationDB",
                "members/com.alibaba.wukong.im.conversation.ConversationDB",
                true, ConversationDB.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        imContextBinding = (Binding<IMContext>) linker.requestBinding(
                "com.alibaba.wukong.im.context.IMContext", ConversationDB.class,
                getClass().getClassLoader());
        messageDsBinding = (Binding<MessageDs>) linker.requestBinding(
                "com.alibaba.wukong.im.message.MessageDs", ConversationDB.class,
                getClass().getClassLoader());
        dbManagerBinding = (Binding<DBManager>) linker.requestBinding(
                "com.alibaba.bee.DBManager", ConversationDB.class,
                getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings,
              Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(imContextBinding);
        injectMembersBindings.add(messageDsBinding);
        injectMembersBindings.add(dbManagerBinding);
    }

    @Override public ConversationDB get() {
        ConversationDB result = new ConversationDB();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(ConversationDB object) {
        object.mIMContext = imContextBinding.get();
        object.mMessageDs = messageDsBinding.get();
        object.mDbManager = dbManagerBinding.get();
    }
}
