/*
 * Keeps a process-wide registry of SettingAdapter objects by string key. Injecting under an
 * existing key replaces the stored adapter, and getAdapter returns null for an empty or unknown
 * key.
 */
package com.alibaba.wukong.auth;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * manager to inject key-value adapter
 */
public class AdapterManager {
    /**
     * 云版本信息
     */
    public static final String CLOUD_VERSION = "CLOUD_VERSION";

    /**
     * ConcurrentHashMap rejects null keys and values, which the checks in inject keep out.
     */
    private static final ConcurrentHashMap<String, SettingAdapter> map = new ConcurrentHashMap<String, SettingAdapter>();

    /**
     * 注入配置适配器
     */
    public static void inject(String key, SettingAdapter adapter) {
        if (TextUtils.isEmpty(key) || adapter == null)
            return;
        map.put(key, adapter);
    }

    public static SettingAdapter getAdapter(String key) {
        return TextUtils.isEmpty(key) ? null : map.get(key);
    }
}
