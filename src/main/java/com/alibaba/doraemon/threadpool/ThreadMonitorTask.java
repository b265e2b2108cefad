package com.alibaba.doraemon.threadpool;

import com.alibaba.doraemon.impl.threadpool.TaskRunner;

import java.util.concurrent.Callable;

/**
 * 线程监视：运行后成为 TaskRunner 的监视器，在任务提交、执行前、执行后被回调
 */
public abstract class ThreadMonitorTask implements Callable<Object> {

    public abstract void onThreadStart(Object task, String threadName);

    public abstract void onBeforeThreadExecute(Object task, String threadName);

    public abstract void onAfterThreadExecute(Object task, String threadName);

    @Override
    public Object call() throws Exception {
        TaskRunner.getInstance().setThreadMonitor(this);
        return null;
    }
}
