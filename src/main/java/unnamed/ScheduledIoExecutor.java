/*
 * Runs IoExecutor work on one JDK single-thread scheduled executor whose thread is named ioWorker.
 * post submits the runnable at once and postDelayed schedules it after the given milliseconds, so
 * work runs in order on that one thread. release shuts down every executor in executors2, which
 * the constructor fills with that single executor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * JDK IoExecutor
 */
public class ScheduledIoExecutor extends IoExecutor {
    Logger2 logger2 = LoggerRegistry.getActiveLogger();

    ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("ioWorker");
            return thread;
        }
    };

    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
    List<ScheduledExecutorService> executors2 = new ArrayList<ScheduledExecutorService>();

    public ScheduledIoExecutor() {
        executors2.add(executor);
    }

    @Override
    protected void post(Runnable runnable) {
        executor.submit(runnable);
    }

    @Override
    protected void postDelayed(Runnable runnable, long delayMS) {
        executor.schedule(runnable, delayMS, TimeUnit.MILLISECONDS);
    }

    /**
     * Does nothing here, so a runnable already posted still runs.
     */
    @Override
    public void remove(Runnable task) {
    }

    @Override
    protected void release() {
        // shutdown stops new submissions; any exception it raises is logged instead of thrown.
        try {
            for (ScheduledExecutorService executors2 : executors2) {
                executors2.shutdown();
            }
        } catch (Exception e) {
            logger2.logException("shutdown exception", e);
        }
    }
}
