/*
 * Runs IoExecutor work on one background HandlerThread named ioWorker. The constructor starts the
 * thread and binds a Handler to its looper. post, postDelayed and remove forward to that Handler,
 * and release quits the looper.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Handler IoExecutor
 */
public class HandlerIoExecutor extends IoExecutor {
    Handler handler;
    public HandlerIoExecutor() {
        HandlerThread thread = new HandlerThread("ioWorker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    protected void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    protected void postDelayed(Runnable runnable, long delayMS) {
        handler.postDelayed(runnable, delayMS);
    }

    @Override
    public void remove(Runnable task) {
        handler.removeCallbacks(task);
    }

    @Override
    protected void release() {
        handler.getLooper().quit();
    }
}
