/*
 * Dagger binding that both builds ConversationCache instances and fills their injected field.
 * attach resolves the two dependency bindings through the Linker, and getDependencies reports
 * them. get then builds the cache from the named Context and sets its database field afterwards,
 * so attach must run before get or injectMembers.
 */
package com.alibaba.wukong.im.conversation;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ConversationCache$$InjectAdapter extends Binding<ConversationCache> implements MembersInjector<ConversationCache>, Provider<ConversationCache> {
    private Binding<ConversationDB> conversationDBBinding;
    private Binding<Context> contextBinding;

    public ConversationCache$$InjectAdapter() {
        // Passes the provide key, the members key, true to mark the binding as a singleton, and
        // the class that requires it.
        super("com.alibaba.wukong.im.conversation.ConversationCache", "members/com.alibaba.wukong.im.conversation.ConversationCache", true, ConversationCache.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        contextBinding = (Binding<Context>) linker.requestBinding("@javax.inject.Named(value=wukongim)/android.content.Context", ConversationCache.class, getClass().getClassLoader());
        conversationDBBinding = (Binding<ConversationDB>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationDB", ConversationCache.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(contextBinding);
        // The Context is a constructor argument, so it is listed for get; the database is assigned
        // after construction, so it is listed as a members dependency.
        injectMembersBindings.add(conversationDBBinding);
    }

    @Override
    public ConversationCache get() {
        ConversationCache result = new ConversationCache(contextBinding.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ConversationCache object) {
        object.mConversationDB = conversationDBBinding.get();
    }
}
