/*
 * Base class that runs IO tasks either on a queue the subclass supplies through post, postDelayed
 * and remove, or on threads it creates itself when a task's signalThread flag is set. execute runs
 * a task once, and schedule repeats it until its stop flag is set. Services created for repeating
 * signalThread tasks are kept so that shutdown can stop them before calling the subclass's
 * release.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Repeat IoExecutor using certain policy
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public abstract class IoExecutor {
    protected Logger2 logger = LoggerRegistry.getActiveLogger();

    private volatile boolean shutdownRequested;

    /**
     * Holds one single-thread scheduled service per repeating signalThread task; schedule adds to
     * it and shutdown stops each one.
     */
    private List<ExecutorService> executors = new ArrayList<ExecutorService>();

    /**
     * Runs the task once and ignores firstDelay. With signalThread, a new thread named after the
     * task sleeps for delay milliseconds, runs the task and swallows any Throwable. Otherwise the
     * task goes to the subclass queue, delayed only when delay is positive.
     */
    public void execute(final IoTask task) {
        if (task.signalThread) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (task.delay > 0) {
                            Thread.sleep(task.delay);
                        }
                        task.run();
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }, task.name).start();
        } else {
            if (task.delay > 0) {
                postDelayed(task, task.delay);
            } else {
                post(task);
            }
        }
    }

    /**
     * With signalThread, the task gets its own service whose runnable runs it, logs any Exception,
     * then reschedules itself after delay, or resubmits at once when delay is 0. The first run
     * also waits delay, not firstDelay, and the service shuts itself down at the first run that
     * finds stop set.
     */
    public void schedule(final IoTask task) {
        if (task.signalThread) {
            final ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setName(task.name);
                    return thread;
                }
            });

            Runnable runnable = new Runnable() {
                @Override public void run() {
                    if (task.stop) { // task stopped
                        service.shutdown();
                    } else {
                        try {
                            task.run();
                        } catch (Exception e) {
                            logger.logException("[IO] " + task.name + " error", e);
                        }
                        if (task.delay > 0)
                            service.schedule(this, task.delay, TimeUnit.MILLISECONDS);
                        else
                            service.submit(this);
                    }
                }
            };

            if (task.delay > 0) {
                service.schedule(runnable, task.delay, TimeUnit.MILLISECONDS);
            } else {
                service.submit(runnable);
            }

            executors.add(service);
        } else {
            // On the subclass queue, the first run waits firstDelay and each later run is posted
            // delay milliseconds after the previous run finishes; once isStop is true, the
            // runnable stops reposting.
            if (task.delay > 0) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runTaskSafely(task);
                        if (!task.isStop()) {
                            postDelayed(this, task.delay);
                        }
                    }
                }, task.firstDelay);
            } else {
                // With no delay, the runnable reposts itself right after each run, so the task
                // repeats back to back until stopped.
                post(new Runnable() {
                    @Override
                    public void run() {
                        runTaskSafely(task);
                        if (!task.isStop()) {
                            post(this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Skips a stopped task, logs any Exception, and logs the run time when it exceeds delay by
     * more than 300 ms. With delay 1000, a 1400 ms run is logged (400 > 300) and a 1200 ms run is
     * not.
     */
    private void runTaskSafely(IoTask task) {
        if (!task.stop) {
            final long startTime = System.currentTimeMillis();
            try {
                task.run();
            } catch (Exception e) {
                logger.logException("[IO] " + task.name + " error", e);
            }
            long duration = System.currentTimeMillis() - startTime;
            if (duration - task.delay > 300) {
                logger.info(String.format("[IO] task %s used %s", task.name, duration));
            }
        }
    }

    /**
     * Sets the flag, stops every per-task service created by schedule, then lets the subclass
     * release its own queue.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void shutdown() {
        shutdownRequested = true;
        for (ExecutorService task : executors) {
            task.shutdown();
        }
        release();
    }

    public boolean isShutdown() {
        return shutdownRequested;
    }

    protected abstract void release();

    protected abstract void post(Runnable runnable);

    protected abstract void postDelayed(Runnable runnable, long delayMs);

    public abstract void remove(Runnable task);

    /**
     * Runnable carrying the settings read by execute and schedule. IoTask(name) leaves delay and
     * firstDelay at 0 and signalThread false, and IoTask(name, delay) also uses delay as
     * firstDelay.
     */
    public static abstract class IoTask implements Runnable {
        public String name;

        public long delay;

        public boolean signalThread;

        protected IoTask(String name, long delay, long firstDelay, boolean signalThread) {
            this.name = name;
            this.delay = delay;
            this.firstDelay = firstDelay;
            this.signalThread = signalThread;
        }

        public IoTask(String name) {
            this.name = name;
        }

        public IoTask(String name, long delay) {
            this(name, delay, delay, false);
        }

        protected IoTask(String name, long delay, long firstDelay) {
            this(name, delay, firstDelay, false);
        }

        public IoTask(String name, long delay, boolean signalThread) {
            this(name, delay, delay, signalThread);
        }

        public long firstDelay;

        /**
         * Checked before each run and before each repeat, so setting it ends repetition after the
         * current run.
         */
        public boolean stop = false;

        public void stop() {
            this.stop = true;
        }

        public boolean isStop() {
            return stop;
        }

        @Override
        public String toString() {
            return "Task{" +
                    "name='" + name + '\'' +
                    ", delay=" + delay +
                    ", signalThread=" + signalThread +
                    ", stop=" + stop +
                    '}';
        }
    }
}
