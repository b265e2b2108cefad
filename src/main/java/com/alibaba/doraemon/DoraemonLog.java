/*
 * Wraps the doraemon Logger in a static facade that drops calls below a minimum level, using
 * android.util.Log priority constants. Each level method forwards to the logger only when
 * sLogLevel is at or below that level, and otherwise returns 0 without logging. When a call is
 * forwarded, its return value is whatever the logger returns.
 */
package com.alibaba.doraemon;

public class DoraemonLog {
    private static final String WRITE_TO_FILE_LOG_D = "[D]";
    private static final String WRITE_TO_FILE_LOG_E = "[E]";
    private static final String WRITE_TO_FILE_LOG_I = "[I]";
    private static final String WRITE_TO_FILE_LOG_V = "[V]";
    private static final String WRITE_TO_FILE_LOG_W = "[W]";

    private static Logger sLogger = Logger.getLogger("doraemon");
    /**
     * VERBOSE is the lowest Android priority, so with this default every level passes. With a WARN
     * threshold, for example, d, i and v would return 0 while w and e still log.
     */
    private static int sLogLevel = android.util.Log.VERBOSE;

    public static int d(final String tag, final String msg) {
        return sLogLevel <= android.util.Log.DEBUG ? sLogger.d(tag, msg) : 0;

    }

    public static int d(final String tag, final String msg, final Throwable th) {
        return sLogLevel <= android.util.Log.DEBUG ? sLogger.d(tag, msg, th) : 0;
    }

    public static int e(final String tag, final String msg) {
        return sLogLevel <= android.util.Log.ERROR ? sLogger.e(tag, msg) : 0;
    }

    public static int e(final String tag, final String msg, final Throwable th) {
        return sLogLevel <= android.util.Log.ERROR ? sLogger.e(tag, msg, th) : 0;
    }

    public static int i(final String tag, final String msg) {
        return sLogLevel <= android.util.Log.INFO ? sLogger.i(tag, msg) : 0;
    }

    public static int i(final String tag, final String msg, final Throwable th) {
        return sLogLevel <= android.util.Log.INFO ? sLogger.i(tag, msg, th) : 0;
    }

    public static int v(final String tag, final String msg) {
        return sLogLevel <= android.util.Log.VERBOSE ? sLogger.v(tag, msg) : 0;
    }

    public static int v(final String tag, final String msg, final Throwable th) {
        return sLogLevel <= android.util.Log.VERBOSE ? sLogger.v(tag, msg, th) : 0;
    }

    public static int w(final String tag, final String msg) {
        return sLogLevel <= android.util.Log.WARN ? sLogger.w(tag, msg) : 0;
    }

    public static int w(final String tag, final String msg, final Throwable th) {
        return sLogLevel <= android.util.Log.WARN ? sLogger.w(tag, msg, th) : 0;
    }

    /**
     * The wtf variants skip the level check and always forward.
     */
    public static int wtf(final String tag, final String msg) {
        return sLogger.wtf(tag, msg);
    }

    public static int wtf(final String tag, final String msg, final Throwable th) {
        return sLogger.wtf(tag, msg, th);
    }

    public static int wtf(final String tag, final Throwable th) {
        return sLogger.wtf(tag, th);
    }

}
