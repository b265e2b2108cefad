/*
 * Dagger 1 binding that builds ConversationServiceImpl with its no-argument constructor and then
 * fills its six injected fields. The linker first calls attach to resolve one binding per
 * dependency type. getDependencies then reports those bindings so the graph can link them. After
 * that, get or injectMembers reads a value from each binding. The binding fields stay null until
 * attach has run, so get and injectMembers rely on that order.
 */
package com.alibaba.wukong.im.conversation;

import com.alibaba.wukong.im.message.MessageCache;
import com.alibaba.wukong.im.utils.PrefsTools;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;

public final class ConversationServiceImpl$$InjectAdapter extends Binding<ConversationServiceImpl>
        implements MembersInjector<ConversationServiceImpl>, Provider<ConversationServiceImpl> {
    private Binding<IMContext> imContextBinding;
    private Binding<ConversationRpc> conversationRpcBinding;
    private Binding<ConversationCache> conversationCacheBinding;
    private Binding<MessageCache> messageCacheBinding;
    private Binding<PrefsTools> prefsToolsBinding;
    private Binding<EventPoster> eventPosterBinding;

    public ConversationServiceImpl$$InjectAdapter() {
        // Registers under both the provide key and the members key of the service. The true flag
        // marks the binding as singleton, matching the class's @Singleton annotation.
        super("com.alibaba.wukong.im.conversation.ConversationServiceImpl",
                "members/com.alibaba.wukong.im.conversation.ConversationServiceImpl", true,
                ConversationServiceImpl.class);
    }

    @Override @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each dependency is requested by its fully qualified type name, with the service class
        // named as the requester and this adapter's class loader used to load it.
        imContextBinding = (Binding<IMContext>) linker.requestBinding(
                "com.alibaba.wukong.im.context.IMContext", ConversationServiceImpl.class,
                getClass().getClassLoader());
        conversationRpcBinding = (Binding<ConversationRpc>) linker.requestBinding(
                "com.alibaba.wukong.im.conversation.ConversationRpc",
                ConversationServiceImpl.class, getClass().getClassLoader());
        conversationCacheBinding = (Binding<ConversationCache>) linker.requestBinding(
                "com.alibaba.wukong.im.conversation.ConversationCache",
                ConversationServiceImpl.class, getClass().getClassLoader());
        messageCacheBinding = (Binding<MessageCache>) linker.requestBinding(
                "com.alibaba.wukong.im.message.MessageCache", ConversationServiceImpl.class,
                getClass().getClassLoader());
        prefsToolsBinding = (Binding<PrefsTools>) linker.requestBinding(
                "com.alibaba.wukong.im.utils.PrefsTools", ConversationServiceImpl.class,
                getClass().getClassLoader());
        eventPosterBinding = (Binding<EventPoster>) linker.requestBinding(
                "com.alibaba.wukong.im.base.EventPoster", ConversationServiceImpl.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six bindings go into the members set and none into getBindings, because construction
        // takes no arguments and the fields are filled only by injectMembers.
        injectMembersBindings.add(imContextBinding);
        injectMembersBindings.add(conversationRpcBinding);
        injectMembersBindings.add(conversationCacheBinding);
        injectMembersBindings.add(messageCacheBinding);
        injectMembersBindings.add(prefsToolsBinding);
        injectMembersBindings.add(eventPosterBinding);
    }

    @Override
    public ConversationServiceImpl get() {
        ConversationServiceImpl result = new ConversationServiceImpl();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ConversationServiceImpl object) {
        // Fields are assigned in declaration order from whatever each binding's get returns. A
        // binding left null because attach never ran fails here with a NullPointerException.
        object.mIMContext = imContextBinding.get();
        object.mConversationRpc = conversationRpcBinding.get();
        object.mConversationCache = conversationCacheBinding.get();
        object.mMessageCache = messageCacheBinding.get();
        object.mPrefsTools = prefsToolsBinding.get();
        object.mEventPoster = eventPosterBinding.get();
    }
}
