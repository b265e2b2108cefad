/*
 * Static helpers that post, delay or remove Runnables on one Handler bound to the main Looper, so
 * callers on any thread can run work on the UI thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThreadHandler() {
    }

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Removes only the pending posts of this exact Runnable instance.
     */
    public static void removeCallback(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }
}
