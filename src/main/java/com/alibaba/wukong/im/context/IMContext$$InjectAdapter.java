/*
 * Dagger 1 binding that constructs IMContext from two graph dependencies: the Context qualified as
 * wukongim and the AuthService. attach must resolve both before get is called, and getDependencies
 * reports them so the graph can check that they exist.
 */
package com.alibaba.wukong.im.context;

import android.content.Context;

import com.alibaba.wukong.auth.AuthService;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.context.IMContext;

public final class IMContext$$InjectAdapter extends Binding<IMContext> implements Provider<IMContext> {
    private Binding<Context> context;
    private Binding<AuthService> auth;

    public IMContext$$InjectAdapter() {
        // true marks IMContext as a singleton, so the graph creates it once and shares it with
        // every consumer.
        super("com.alibaba.wukong.im.context.IMContext", "members/com.alibaba.wukong.im.context.IMContext", true, IMContext.class);
    }

    @Override
    public void attach(Linker linker) {
        // The key carries the @Named("wukongim") qualifier, matching IMModule.provideContext.
        context = (Binding<Context>) linker.requestBinding("@javax.inject.Named(value=wukongim)/android.content.Context", IMContext.class, getClass().getClassLoader());
        auth = (Binding<AuthService>) linker.requestBinding("com.alibaba.wukong.auth.AuthService", IMContext.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(context);
        getBindings.add(auth);
    }

    @Override
    public IMContext get() {
        IMContext result = new IMContext(context.get(), auth.get());
        return result;
    }
}
