package com.alibaba.doraemon.threadpool;

import android.os.Handler;

import com.alibaba.doraemon.Priority;

import java.util.concurrent.Callable;

/**
 * 线程池中的一个任务，可设置优先级，可加入分组，分组可取消、暂停、恢复并限制并发数
 */
public interface Thread {
    void start(Runnable r);

    /**
     * 执行 c，结果作为 Message.obj 在主线程交给 callback
     */
    void start(Callable<?> c, Handler.Callback callback);

    void start(ProgressCallable<?> c);

    void cancel(boolean mayInterruptIfRunning);

    void setPriority(Priority priority);

    void addThread2Group(String groupName);

    void removeThreadFromGroup(String groupName);

    void cancelGroupThread(boolean allowRunningTaskInterrupeted);

    void pauseGroupThread();

    void resumeGroupThread();

    void setGroupConcurrents(int concurrents);

    boolean isCancelled();

    String getGroupName();

    Priority getPriority();
}
