package com.alibaba.doraemon;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字取得的日志器，写到 android.util.Log
 */
public class Logger {
    private static final Map<String, Logger> sLoggers = new HashMap<String, Logger>();

    private final String mName;

    private Logger(String name) {
        mName = name;
    }

    public static synchronized Logger getLogger(String name) {
        Logger logger = sLoggers.get(name);
        if (logger == null) {
            logger = new Logger(name);
            sLoggers.put(name, logger);
        }
        return logger;
    }

    private String tag(String tag) {
        return mName + "." + tag;
    }

    public int d(String tag, String msg) {
        return Log.d(tag(tag), msg);
    }

    public int d(String tag, String msg, Throwable th) {
        return Log.d(tag(tag), msg, th);
    }

    public int i(String tag, String msg) {
        return Log.i(tag(tag), msg);
    }

    public int i(String tag, String msg, Throwable th) {
        return Log.i(tag(tag), msg, th);
    }

    public int v(String tag, String msg) {
        return Log.v(tag(tag), msg);
    }

    public int v(String tag, String msg, Throwable th) {
        return Log.v(tag(tag), msg, th);
    }

    public int w(String tag, String msg) {
        return Log.w(tag(tag), msg);
    }

    public int w(String tag, String msg, Throwable th) {
        return Log.w(tag(tag), msg, th);
    }

    public int e(String tag, String msg) {
        return Log.e(tag(tag), msg);
    }

    public int e(String tag, String msg, Throwable th) {
        return Log.e(tag(tag), msg, th);
    }

    public int wtf(String tag, String msg) {
        return Log.wtf(tag(tag), msg);
    }

    public int wtf(String tag, String msg, Throwable th) {
        return Log.wtf(tag(tag), msg, th);
    }

    public int wtf(String tag, Throwable th) {
        return Log.wtf(tag(tag), th);
    }
}
