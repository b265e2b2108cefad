package com.alibaba.wukong.auth;

/**
 * adapter of setting
 */
public interface SettingAdapter {
    /**
     * The returned value is sent as the "set-ver" header. Null is allowed.
     */
    String get();
}
