/*
 * Fills the static sIMContext field of CloudSettingPref from the Dagger graph. attach looks up the
 * IMContext binding, and inject, which needs attach to have run first, copies its value into the
 * field.
 */
package com.alibaba.wukong.im.cloud;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import com.alibaba.wukong.im.context.IMContext;

public final class CloudSettingPref$$StaticInjection extends StaticInjection {

    private Binding<IMContext> sIMContext;

    @Override
    public void attach(Linker linker) {
        sIMContext = (Binding<IMContext>) linker.requestBinding("com.alibaba.wukong.im.context.IMContext", CloudSettingPref.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        CloudSettingPref.sIMContext = sIMContext.get();
    }
}
