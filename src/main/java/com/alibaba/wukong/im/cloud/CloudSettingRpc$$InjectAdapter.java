/*
 * Dagger 1 binding that builds CloudSettingRpc with its no-argument constructor. The false flag
 * makes it unscoped, so each get returns a fresh instance.
 */
package com.alibaba.wukong.im.cloud;

import dagger.internal.Binding;

import javax.inject.Provider;

import com.alibaba.wukong.im.cloud.CloudSettingRpc;

public final class CloudSettingRpc$$InjectAdapter extends Binding<CloudSettingRpc> implements Provider<CloudSettingRpc> {
    public CloudSettingRpc$$InjectAdapter() {
        super("com.alibaba.wukong.im.cloud.CloudSettingRpc", "members/com.alibaba.wukong.im.cloud.CloudSettingRpc", false, CloudSettingRpc.class);
    }

    @Override
    public CloudSettingRpc get() {
        CloudSettingRpc result = new CloudSettingRpc();
        return result;
    }
}
