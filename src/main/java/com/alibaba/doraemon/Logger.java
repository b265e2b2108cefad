package com.alibaba.doraemon;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字取得的日志器(每个名字一个)，写到 android.util.Log
 */
public class Logger {
    private static final Map<String, Logger> sLoggers = new HashMap<String, Logger>();

    private Logger() {
    }

    public static synchronized Logger getLogger(String name) {
        Logger logger = sLoggers.get(name);
        if (logger == null) {
            logger = new Logger();
            sLoggers.put(name, logger);
        }
        return logger;
    }

    public int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public int d(String tag, String msg, Throwable th) {
        return Log.d(tag, msg, th);
    }

    public int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public int i(String tag, String msg, Throwable th) {
        return Log.i(tag, msg, th);
    }

    public int v(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public int v(String tag, String msg, Throwable th) {
        return Log.v(tag, msg, th);
    }

    public int w(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public int w(String tag, String msg, Throwable th) {
        return Log.w(tag, msg, th);
    }

    public int e(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public int e(String tag, String msg, Throwable th) {
        return Log.e(tag, msg, th);
    }

    public int wtf(String tag, String msg) {
        return Log.wtf(tag, msg);
    }

    public int wtf(String tag, String msg, Throwable th) {
        return Log.wtf(tag, msg, th);
    }

    public int wtf(String tag, Throwable th) {
        return Log.wtf(tag, th);
    }
}
