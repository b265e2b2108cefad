package com.alibaba.doraemon.impl.threadpool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.threadpool.ThreadMonitorTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务调度：高优先级先执行，分组可取消、暂停、恢复并限制并发数；结果在主线程交给回调
 */
public class TaskRunner {
    private static final String TAG = "TaskRunner";
    private static final int MAX_RUNNING = Math.max(4, Runtime.getRuntime().availableProcessors() * 2);

    private static TaskRunner sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mSequence = new AtomicInteger();
    private final PriorityQueue<Task> mPending = new PriorityQueue<Task>();
    private final Map<Callable<?>, Task> mTasks = new WeakHashMap<Callable<?>, Task>();
    private final Map<String, Group> mGroups = new HashMap<String, Group>();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public java.lang.Thread newThread(Runnable r) {
            return new java.lang.Thread(r, "doraemon-" + mSequence.incrementAndGet());
        }
    });
    private int mRunning = 0;
    private volatile ThreadMonitorTask mMonitor;

    public static synchronized TaskRunner getInstance() {
        if (sInstance == null) {
            sInstance = new TaskRunner();
        }
        return sInstance;
    }

    public void setThreadMonitor(ThreadMonitorTask monitor) {
        mMonitor = monitor;
    }

    public void runTask(String name, Callable<?> c, Handler.Callback callback, String group, Priority priority) {
        ThreadMonitorTask monitor = mMonitor;
        if (monitor != null) {
            monitor.onThreadStart(c, name);
        }
        Task task = new Task(name, c, callback, group, priority == null ? Priority.NORMAL : priority);
        synchronized (this) {
            mTasks.put(c, task);
            mPending.add(task);
        }
        schedule();
    }

    public synchronized void cancelTask(Callable<?> c, boolean mayInterruptIfRunning) {
        Task task = c == null ? null : mTasks.get(c);
        if (task != null) {
            cancel(task, mayInterruptIfRunning);
        }
    }

    public synchronized boolean isTaskCancelled(Callable<?> c) {
        Task task = c == null ? null : mTasks.get(c);
        return task != null && task.mCancelled;
    }

    public synchronized void cancelGroup(String group, boolean mayInterruptIfRunning) {
        if (group == null) {
            return;
        }
        for (Task task : mTasks.values()) {
            if (group.equals(task.mGroup)) {
                cancel(task, mayInterruptIfRunning);
            }
        }
    }

    public void pauseGroup(String group) {
        if (group != null) {
            synchronized (this) {
                group(group).mPaused = true;
            }
        }
    }

    public void resumeGroup(String group) {
        if (group != null) {
            synchronized (this) {
                group(group).mPaused = false;
            }
            schedule();
        }
    }

    public void setGroupConcurrents(String group, int concurrents) {
        if (group != null) {
            synchronized (this) {
                group(group).mConcurrents = concurrents;
            }
            schedule();
        }
    }

    private Group group(String name) {
        Group group = mGroups.get(name);
        if (group == null) {
            group = new Group();
            mGroups.put(name, group);
        }
        return group;
    }

    private void cancel(Task task, boolean mayInterruptIfRunning) {
        task.mCancelled = true;
        if (mPending.remove(task)) {
            task.mCallable = null;
        }
        if (mayInterruptIfRunning && task.mWorker != null) {
            task.mWorker.interrupt();
        }
    }

    private synchronized void schedule() {
        Iterator<Task> iterator = new PriorityQueue<Task>(mPending).iterator();
        while (mRunning < MAX_RUNNING && iterator.hasNext()) {
            Task task = iterator.next();
            Group group = task.mGroup == null ? null : group(task.mGroup);
            if (group != null && (group.mPaused || (group.mConcurrents > 0 && group.mRunning >= group.mConcurrents))) {
                continue;
            }
            mPending.remove(task);
            mRunning++;
            if (group != null) {
                group.mRunning++;
            }
            mExecutor.execute(task);
        }
    }

    private synchronized void finish(Task task) {
        task.mWorker = null;
        task.mCallable = null;
        mRunning--;
        if (task.mGroup != null) {
            group(task.mGroup).mRunning--;
        }
    }

    public static class RunnableAdapter<T> implements Callable<T> {
        private final Runnable mTask;
        private final T mResult;

        public RunnableAdapter(Runnable task, T result) {
            mTask = task;
            mResult = result;
        }

        @Override
        public T call() {
            mTask.run();
            return mResult;
        }
    }

    static class Group {
        boolean mPaused;
        int mConcurrents;
        int mRunning;
    }

    class Task implements Runnable, Comparable<Task> {
        final String mName;
        Callable<?> mCallable;
        final Handler.Callback mCallback;
        final String mGroup;
        final Priority mPriority;
        final int mOrder = mSequence.incrementAndGet();
        volatile boolean mCancelled;
        volatile java.lang.Thread mWorker;

        Task(String name, Callable<?> c, Handler.Callback callback, String group, Priority priority) {
            mName = name;
            mCallable = c;
            mCallback = callback;
            mGroup = group;
            mPriority = priority;
        }

        @Override
        public int compareTo(Task another) {
            int result = another.mPriority.compareTo(mPriority);
            return result != 0 ? result : mOrder - another.mOrder;
        }

        @Override
        public void run() {
            mWorker = java.lang.Thread.currentThread();
            Object result = null;
            ThreadMonitorTask monitor = mCancelled ? null : mMonitor;
            try {
                if (monitor != null) {
                    monitor.onBeforeThreadExecute(mCallable, mName);
                }
                if (!mCancelled) {
                    result = mCallable.call();
                }
            } catch (Throwable e) {
                DoraemonLog.e(TAG, "task " + mName + " failed", e);
            } finally {
                if (monitor != null) {
                    monitor.onAfterThreadExecute(mCallable, mName);
                }
                java.lang.Thread.interrupted();
                finish(this);
            }
            deliver(result);
            schedule();
        }

        private void deliver(final Object result) {
            if (mCallback != null && !mCancelled) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancelled) {
                            Message msg = Message.obtain();
                            msg.obj = result;
                            mCallback.handleMessage(msg);
                        }
                    }
                });
            }
        }
    }
}
