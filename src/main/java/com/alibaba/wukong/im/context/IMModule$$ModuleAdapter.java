/*
 * Dagger 1 adapter for IMModule that tells the object graph which types the module can inject,
 * which classes receive static injection, and which provider keys it contributes. getBindings
 * registers one ProvidesBinding per @Provides method; each wraps the module instance and calls the
 * matching method on get. Adapters whose provider method takes an argument resolve that
 * implementation's binding in attach and list it in getDependencies. The graph can then build the
 * implementation first and return it under the interface key.
 */
package com.alibaba.wukong.im.context;

import android.content.Context;

import com.alibaba.bee.DBManager;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.UserService;
import com.alibaba.wukong.im.cloud.CloudSettingPref;
import com.alibaba.wukong.im.conversation.ConversationImpl;
import com.alibaba.wukong.im.conversation.ConversationServiceImpl;
import com.alibaba.wukong.im.message.MessageBuilderImpl;
import com.alibaba.wukong.im.message.MessageImpl;
import com.alibaba.wukong.im.user.UserServiceImpl;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class IMModule$$ModuleAdapter extends ModuleAdapter<IMModule> {
    /**
     * Entry points the graph accepts injection requests for, in the same order as the injects list
     * on IMModule. Entries with the members/ prefix are members-injection keys rather than provide
     * keys.
     */
    private static final String[] INJECTS = { "members/com.alibaba.wukong.auth.AuthService", "members/com.alibaba.wukong.im.CloudSettingService", "com.alibaba.wukong.im.ConversationService", "members/com.alibaba.bee.DBManager", "com.alibaba.wukong.im.MessageBuilder", "com.alibaba.wukong.im.UserService", };

    private static final Class<?>[] STATIC_INJECTIONS = { IMEngine.class, CloudSettingPref.class, ConversationImpl.class, MessageImpl.class, };

    private static final Class<?>[] INCLUDES = {};

    /**
     * The flags mean the module does not override other bindings (false), is complete so every
     * dependency must resolve within the graph (true), and is not a library (false).
     */
    public IMModule$$ModuleAdapter() {
        super(IMModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
    }

    @Override
    public void getBindings(BindingsGroup map, IMModule module) {
        // Each key must match the key consumers request, qualifier included.
        // IMContext$$InjectAdapter asks for this Named Context key.
        map.contributeProvidesBinding("@javax.inject.Named(value=wukongim)/android.content.Context", new ProvideContextProvidesAdapter(module));
        map.contributeProvidesBinding("com.alibaba.wukong.auth.AuthService", new ProvideAuthProvidesAdapter(module));
        map.contributeProvidesBinding("com.alibaba.bee.DBManager", new ProvideDBManagerProvidesAdapter(module));
        map.contributeProvidesBinding("com.alibaba.wukong.im.ConversationService", new ProvideConversationServiceProvidesAdapter(module));
        map.contributeProvidesBinding("com.alibaba.wukong.im.MessageBuilder", new ProvideMessageBuilderProvidesAdapter(module));
        map.contributeProvidesBinding("com.alibaba.wukong.im.UserService", new ProvideUserServiceProvidesAdapter(module));
    }

    public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
        private final IMModule module;

        public ProvideContextProvidesAdapter(IMModule module) {
            // The singleton flag is false, matching provideContext having no @Singleton. Each get
            // calls provideContext again, which returns the same stored Context.
            super("@javax.inject.Named(value=wukongim)/android.content.Context", false, "com.alibaba.wukong.im.context.IMModule", "provideContext");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public Context get() {
            return module.provideContext();
        }
    }

    public static final class ProvideAuthProvidesAdapter extends ProvidesBinding<AuthService> implements Provider<AuthService> {
        private final IMModule module;

        public ProvideAuthProvidesAdapter(IMModule module) {
            // true matches @Singleton on provideAuth, so the graph caches the first AuthService it
            // gets.
            super("com.alibaba.wukong.auth.AuthService", true, "com.alibaba.wukong.im.context.IMModule", "provideAuth");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public AuthService get() {
            return module.provideAuth();
        }
    }

    public static final class ProvideDBManagerProvidesAdapter extends ProvidesBinding<DBManager> implements Provider<DBManager> {
        private final IMModule module;

        public ProvideDBManagerProvidesAdapter(IMModule module) {
            super("com.alibaba.bee.DBManager", true, "com.alibaba.wukong.im.context.IMModule", "provideDBManager");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public DBManager get() {
            return module.provideDBManager();
        }
    }

    /**
     * Binds the ConversationService interface to the ConversationServiceImpl binding held by the
     * graph.
     */
    public static final class ProvideConversationServiceProvidesAdapter extends ProvidesBinding<ConversationService> implements Provider<ConversationService> {
        private final IMModule module;
        private Binding<ConversationServiceImpl> impl;

        public ProvideConversationServiceProvidesAdapter(IMModule module) {
            super("com.alibaba.wukong.im.ConversationService", true, "com.alibaba.wukong.im.context.IMModule", "provideConversationService");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public void attach(Linker linker) {
            // Requested on behalf of IMModule, so a missing binding is reported against the
            // module.
            impl = (Binding<ConversationServiceImpl>) linker.requestBinding("com.alibaba.wukong.im.conversation.ConversationServiceImpl", IMModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Listing impl here lets the graph link and validate it before get is called.
            getBindings.add(impl);
        }

        @Override
        public ConversationService get() {
            // provideConversationService returns its argument as is, so the interface key and the
            // implementation resolve to the same object.
            return module.provideConversationService(impl.get());
        }
    }

    /**
     * Same pattern as the conversation adapter, for MessageBuilder backed by MessageBuilderImpl.
     */
    public static final class ProvideMessageBuilderProvidesAdapter extends ProvidesBinding<MessageBuilder> implements Provider<MessageBuilder> {
        private final IMModule module;

        private Binding<MessageBuilderImpl> impl;

        public ProvideMessageBuilderProvidesAdapter(IMModule module) {
            super("com.alibaba.wukong.im.MessageBuilder", true, "com.alibaba.wukong.im.context.IMModule", "provideMessageBuilder");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public void attach(Linker linker) {
            impl = (Binding<MessageBuilderImpl>) linker.requestBinding("com.alibaba.wukong.im.message.MessageBuilderImpl", IMModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(impl);
        }

        @Override
        public MessageBuilder get() {
            return module.provideMessageBuilder(impl.get());
        }
    }

    /**
     * Same pattern again, for UserService backed by UserServiceImpl.
     */
    public static final class ProvideUserServiceProvidesAdapter extends ProvidesBinding<UserService> implements Provider<UserService> {
        private final IMModule module;
        private Binding<UserServiceImpl> impl;

        public ProvideUserServiceProvidesAdapter(IMModule module) {
            super("com.alibaba.wukong.im.UserService", true, "com.alibaba.wukong.im.context.IMModule", "provideUserService");
            this.module = module;
            setLibrary(false);
        }

        @Override
        public void attach(Linker linker) {
            impl = (Binding<UserServiceImpl>) linker.requestBinding("com.alibaba.wukong.im.user.UserServiceImpl", IMModule.class, getClass().getClassLoader());
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            getBindings.add(impl);
        }

        @Override
        public UserService get() {
            return module.provideUserService(impl.get());
        }

    }
}
