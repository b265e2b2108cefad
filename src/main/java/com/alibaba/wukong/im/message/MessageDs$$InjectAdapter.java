/*
 * Lets Dagger build and fill a MessageDs. attach asks the linker for the IMContext and DBManager
 * bindings, and getDependencies reports both as member-injection dependencies. get creates an
 * instance with the no-argument constructor and passes it to injectMembers, which copies each
 * binding's value into the matching protected field. attach must run before get or injectMembers,
 * because both binding fields stay null until then.
 */
package com.alibaba.wukong.im.message;

import com.alibaba.bee.DBManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.context.IMContext;

/**
 * Dagger adapter to inject fields to {@link MessageDs},
 * which should not be manually called.
 *
 */
public final class MessageDs$$InjectAdapter extends Binding<MessageDs> implements
        MembersInjector<MessageDs>, Provider<MessageDs> {
    private Binding<IMContext> imContextBinding;
    private Binding<DBManager> dbManagerBinding;

    public MessageDs$$InjectAdapter() {
        // The first two strings are the keys for the provided type and for its members injection;
        // the true flag marks the binding as a singleton, which matches the @Singleton on
        // MessageDs.
        super("com.alibaba.wukong.im.message.MessageDs",
                "members/com.alibaba.wukong.im.message.MessageDs",
                true, MessageDs.class);
    }

    /** {@inheritDoc} */
    @Override
    public void attach(Linker linker) {
        imContextBinding = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext",
                MessageDs.class, getClass().getClassLoader());
        dbManagerBinding = (Binding<DBManager>) linker.requestBinding("com.alibaba.bee.DBManager",
                MessageDs.class, getClass().getClassLoader());
    }

    /** {@inheritDoc} */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(imContextBinding);
        injectMembersBindings.add(dbManagerBinding);
    }

    /** {@inheritDoc} */
    @Override
    public MessageDs get() {
        MessageDs result = new MessageDs();
        injectMembers(result);
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void injectMembers(MessageDs object) {
        object.mIMContext = imContextBinding.get();
        object.mDBManager = dbManagerBinding.get();
    }
}
