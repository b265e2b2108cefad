/*
 * Dagger 1 binding that lets the object graph build CloudSettingPref through its no-argument
 * constructor, with no dependencies to link.
 */
package com.alibaba.wukong.im.cloud;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class CloudSettingPref$$InjectAdapter extends Binding<CloudSettingPref> implements Provider<CloudSettingPref> {
    public CloudSettingPref$$InjectAdapter() {
        // The false flag makes the binding unscoped, so each get returns a new instance.
        super("com.alibaba.wukong.im.cloud.CloudSettingPref", "members/com.alibaba.wukong.im.cloud.CloudSettingPref", false, CloudSettingPref.class);
    }

    @Override
    public CloudSettingPref get() {
        CloudSettingPref result = new CloudSettingPref();
        return result;
    }
}
