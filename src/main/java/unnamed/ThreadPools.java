/*
 * Builds four ThreadPoolExecutors on first use; each is created once under a shared lock and
 * returned to every later caller. All of them use an unbounded LinkedBlockingDeque, so tasks
 * beyond the core size wait in the queue instead of starting new threads. Idle threads above the
 * core size exit after 5 seconds.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    private static ThreadPoolExecutor serialExecutor;
    private static ThreadPoolExecutor parallelExecutor;
    private static ThreadPoolExecutor backgroundExecutor;
    private static ThreadPoolExecutor dedicatedExecutor;

    private static final Object LOCK = new Object();

    private ThreadPools() {
    }

    public static ThreadPoolExecutor getSerialExecutor() {
        // Holding LOCK makes the null check and the creation one step, so concurrent first callers
        // get the same pool.
        synchronized (LOCK) {
            if (serialExecutor == null) {
                // Core size 0 with at most one thread, so tasks run one at a time in submission
                // order and the thread exits after 5 seconds idle.
                serialExecutor = new ThreadPoolExecutor(0, 1, 5000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());
            }
            return serialExecutor;
        }
    }

    public static ThreadPoolExecutor getParallelExecutor() {
        synchronized (LOCK) {
            if (parallelExecutor == null) {
                // Four core threads stay alive, and further tasks wait in the queue.
                parallelExecutor = new ThreadPoolExecutor(4, 16, 5000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());
            }
            return parallelExecutor;
        }
    }

    public static ThreadPoolExecutor getBackgroundExecutor() {
        synchronized (LOCK) {
            if (backgroundExecutor == null) {
                backgroundExecutor = new ThreadPoolExecutor(4, 4, 5000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());
                // Lets even the four core threads exit after 5 seconds idle, so the pool holds no
                // threads when it is quiet.
                backgroundExecutor.allowCoreThreadTimeOut(true);
            }

            return backgroundExecutor;
        }
    }

    public static ThreadPoolExecutor getDedicatedExecutor() {
        synchronized (LOCK) {
            if (dedicatedExecutor == null) {
                // Same single-thread setup as the serial pool but with its own queue, so its tasks
                // never wait behind serial ones.
                dedicatedExecutor = new ThreadPoolExecutor(0, 1, 5000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());
            }
            return dedicatedExecutor;
        }
    }
}
