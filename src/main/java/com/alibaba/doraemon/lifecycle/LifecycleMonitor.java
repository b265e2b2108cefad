package com.alibaba.doraemon.lifecycle;

import android.app.Application;

/**
 * 把 Activity 生命周期回调注册到应用上
 */
public class LifecycleMonitor {
    private final Application mApplication;

    public LifecycleMonitor(Application application) {
        mApplication = application;
    }

    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksCompat callbacks) {
        mApplication.registerActivityLifecycleCallbacks(callbacks);
    }
}
