/*
 * Wraps a single submission to the shared TaskRunner as a one-shot handle. Group and priority are
 * set first, and then one of the start overloads submits the task with them. Once mStarted is
 * true, further start calls do nothing. The submitted callable is kept so that cancel and
 * isCancelled refer to the same task. The group methods forward to TaskRunner with the group name
 * the handle holds, which stays null unless addThread2Group was called before start.
 */
package com.alibaba.doraemon.impl.threadpool;

import android.os.Handler;

import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.threadpool.ProgressCallable;
import com.alibaba.doraemon.threadpool.Thread;

import java.util.concurrent.Callable;

public class ThreadImpl implements Thread {
    private boolean mStarted = false;
    private Callable<?> mCallable;
    private Priority mPriority = Priority.NORMAL;
    private String mGroupName = null;

    protected ThreadImpl() {

    }

    @Override
    public void start(Runnable r) {
        if (!mStarted) {
            // Stores the adapter rather than r, because the adapter is the object submitted to
            // TaskRunner and later passed to cancelTask and isTaskCancelled. The task name still
            // comes from r's class.
            mCallable = new TaskRunner.RunnableAdapter(r, null);
            TaskRunner.getInstance().runTask(r.getClass().getName(), mCallable, null, mGroupName, mPriority);
            mStarted = true;
        }
    }

    @Override
    public void start(Callable<?> c, Handler.Callback callback) {
        if (!mStarted) {
            mCallable = c;
            TaskRunner.getInstance().runTask(c.getClass().getName(), c, callback, mGroupName, mPriority);
            mStarted = true;
        }
    }

    @Override
    public void start(ProgressCallable<?> c) {
        if (!mStarted) {
            mCallable = c;
            // c is passed both as the task and in the callback argument.
            TaskRunner.getInstance().runTask(c.getClass().getName(), c, c, mGroupName, mPriority);
            mStarted = true;
        }
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        TaskRunner.getInstance().cancelTask(mCallable, mayInterruptIfRunning);
    }

    @Override
    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public void addThread2Group(String groupName) {
        // Group changes after start are ignored, because the task was already submitted with the
        // earlier group.
        if (!mStarted) {
            mGroupName = groupName;
        }
    }

    @Override
    public void removeThreadFromGroup(String groupName) {
        // Clears the group whatever name is passed, but only before start.
        if (!mStarted) {
            mGroupName = null;
        }
    }

    @Override
    public void cancelGroupThread(boolean allowRunningTaskInterrupeted) {
        TaskRunner.getInstance().cancelGroup(mGroupName, allowRunningTaskInterrupeted);
    }

    @Override
    public void pauseGroupThread() {
        TaskRunner.getInstance().pauseGroup(mGroupName);
    }

    @Override
    public void resumeGroupThread() {
        TaskRunner.getInstance().resumeGroup(mGroupName);
    }

    @Override
    public void setGroupConcurrents(int concurrents) {
        TaskRunner.getInstance().setGroupConcurrents(mGroupName, concurrents);
    }

    @Override
    public boolean isCancelled() {
        return TaskRunner.getInstance().isTaskCancelled(mCallable);
    }

    @Override
    public String getGroupName() {
        return mGroupName;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }
}
