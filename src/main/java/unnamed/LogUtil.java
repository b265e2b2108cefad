/*
 * Wraps android.util.Log with one method group per level. The *ToFile variants, when toFile is
 * set, also queue the entry through FileLogger2.log with a bracketed level marker, then always log
 * to logcat with the throwable.
 */
package unnamed;

import android.util.Log;

public class LogUtil {
    public final static String STACK_TRACE_FILE = "stack_trace.log";
    public final static String ERROR_FILE = "error.log";
    private final static String TAG_VERBOSE = "[V]";
    private final static String TAG_DEBUG = "[D]";
    private final static String TAG_WARN = "[W]";
    private final static String TAG_INFO = "[I]";
    /**
     * Must stay equal to the "[E]" literal FileLogger2 checks when countErrors is on.
     */
    private final static String TAG_ERROR = "[E]";

    public static int verbose(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public static int verboseTrace(String tag, String msg, Throwable t) {
        return Log.v(tag, msg, t);
    }
    
    /**
     * The file write is only queued, while the logcat call happens immediately; the file records
     * just the throwable's class name, but logcat gets the full trace.
     */
    public static void verboseToFile(String tag, String msg, Throwable tr, boolean toFile, String filename) {
        if (toFile) {
            FileLogger2.log(TAG_VERBOSE, tag, msg, tr, filename);
        }

        LogUtil.verboseTrace(tag, msg, tr);
    }

    public static int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int debugTrace(String tag, String msg, Throwable t) {
        return Log.d(tag, msg, t);
    }

    public static void debugToFile(String tag, String msg, Throwable tr, boolean toFile, String filename) {
        if (toFile) {
            FileLogger2.log(TAG_DEBUG, tag, msg, tr, filename);
        }

        LogUtil.debugTrace(tag, msg, tr);
    }

    public static int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int infoTrace(String tag, String msg, Throwable t) {
        return Log.i(tag, msg, t);
    }

    public static void infoToFile(String tag, String msg, Throwable tr, boolean toFile, String filename) {
        if (toFile) {
            FileLogger2.log(TAG_INFO, tag, msg, tr, filename);
        }

        LogUtil.infoTrace(tag, msg, tr);
    }

    public static int warn(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int warnThrowable(String tag, Throwable t) {
        return Log.w(tag, t);
    }

    public static int warnTrace(String tag, String msg, Throwable t) {
        return Log.w(tag, msg, t);
    }

    public static void warnToFile(String tag, String msg, Throwable tr, boolean toFile, String filename) {
        if (toFile) {
            FileLogger2.log(TAG_WARN, tag, msg, tr, filename);
        }

        LogUtil.warnTrace(tag, msg, tr);
    }

    public static int error(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int errorTrace(String tag, String msg, Throwable t) {
        return Log.e(tag, msg, t);
    }

    /**
     * The same pattern with "[E]"; these are the only entries FileLogger2 can count per tag.
     */
    public static void errorToFile(String TAG, String value, Throwable tr, boolean toFile, String filename) {
        if (toFile) {
            FileLogger2.log(TAG_ERROR, TAG, value, tr, filename);
        }

        LogUtil.errorTrace(TAG, value, tr);
    }
}
