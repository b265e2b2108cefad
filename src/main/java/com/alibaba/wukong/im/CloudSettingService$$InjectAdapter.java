/*
 * Supplies CloudSettingService instances to a Dagger object graph. attach looks up the bindings
 * for the service's three injected fields, getDependencies reports them to the graph, and get
 * builds a new service and fills it through injectMembers. attach must run before get or
 * injectMembers, because both read the binding fields that attach sets.
 */
package com.alibaba.wukong.im;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import com.alibaba.wukong.im.cloud.CloudSettingRpc;
import com.alibaba.wukong.im.context.IMContext;

public final class CloudSettingService$$InjectAdapter extends Binding<CloudSettingService>
        implements MembersInjector<CloudSettingService>, Provider<CloudSettingService> {

    private Binding<IMContext> mIMContext;
    private Binding<CloudSettingRpc> mCloudSettingRpc;
    private Binding<Context> mContext;

    public CloudSettingService$$InjectAdapter() {
        // The binding is registered under both the plain type key and the members key. The false
        // flag marks it as not a singleton, so each call to get returns a new service.
        super("com.alibaba.wukong.im.CloudSettingService", "members/com.alibaba.wukong.im.CloudSettingService",
                false, CloudSettingService.class);
    }

    /**
     * Used internally link bindings/providers together at run time
     * according to their dependencies.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        mIMContext = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext",
                CloudSettingService.class, getClass().getClassLoader());
        mCloudSettingRpc = (Binding<CloudSettingRpc>) linker.requestBinding("com.alibaba.wukong.im.cloud.CloudSettingRpc",
                CloudSettingService.class, getClass().getClassLoader());
        // The key carries the Named qualifier, so only a Context bound under the name wukongim can
        // satisfy it. This matches the qualified field in the service.
        mContext = (Binding<Context>) linker.requestBinding("@javax.inject.Named(value=wukongim)/android.content.Context",
                CloudSettingService.class, getClass().getClassLoader());
    }

    /**
     * Used internally to gather dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three bindings go into the members set rather than getBindings, because they are
        // written into fields and not passed to a constructor.
        injectMembersBindings.add(mIMContext);
        injectMembersBindings.add(mCloudSettingRpc);
        injectMembersBindings.add(mContext);
    }

    /**
     * Returns a fully injected instance of this binding.
     */
    @Override
    public CloudSettingService get() {
        CloudSettingService result = new CloudSettingService();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * recursively injecting any dependencies needed by this instance.
     */
    @Override
    public void injectMembers(CloudSettingService object) {
        // Each dependency's own get call supplies the value, which is written straight into the
        // service's protected fields. This works because the adapter is in the same package as the
        // service.
        object.mIMContext = mIMContext.get();
        object.mCloudSettingRpc = mCloudSettingRpc.get();
        object.mContext = mContext.get();
    }

}
