package com.alibaba.doraemon.navigator;

import android.content.Context;

/**
 * 目标页面需要登录时由 Navigator 调用
 */
public interface Authenticator {
    boolean isLogin();

    void login(Context context);
}
