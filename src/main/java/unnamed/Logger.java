/*
 * Wraps android.util.Log with warning, error, info and debug helpers, each of which first checks
 * isLoggingEnabled(). Because that check returns false, every call here returns without writing
 * anything. Changing that one method turns all of these helpers on at once.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;

public class Logger {

    public static void logWarning(String tag, String message, Exception e) {
        if (!isLoggingEnabled()) {
            return;
        }

        Log.w(tag, message, e);
    }

    public static void logError(String tag, String message, Throwable e) {
        if (!isLoggingEnabled()) {
            return;
        }

        Log.e(tag, message, e);
    }

    public static void logError(String tag, String message) {
        if (!isLoggingEnabled()) {
            return;
        }

        Log.e(tag, message);
    }

    public static void logInfo(String tag, String message, Throwable e) {
        if (!isLoggingEnabled()) {
            return;
        }

        Log.i(tag, message, e);
    }

    public static void logInfo(String tag, String message) {
        if (!isLoggingEnabled()) {
            return;
        }

        Log.i(tag, message);
    }

    public static void logDebug(String tag, String message) {
        if (!isLoggingEnabled()) {
            return;
        }

        Log.d(tag, message);
    }

    /**
     * Variant that takes only an IOException and logs it without a message.
     */
    public static void logWarning(String tag, IOException e) {
        if (!isLoggingEnabled()) {
            return;
        }

        Log.w(tag, e);
    }

    /**
     * The single switch for every method above.
     */
    private static boolean isLoggingEnabled() {
        return false;
    }
}
