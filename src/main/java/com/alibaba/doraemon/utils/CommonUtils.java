package com.alibaba.doraemon.utils;

import android.os.Looper;

public class CommonUtils {
    public static void throwExceptionNotMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("this method must be called on the main thread");
        }
    }
}
