package com.alibaba.doraemon.utils;

import android.os.Handler;
import android.os.Looper;

public class CallbackUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 在主线程执行：已在主线程则立即执行，否则投递到主线程
     */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }
}
