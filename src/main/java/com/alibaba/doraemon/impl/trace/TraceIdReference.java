/*
 * Counts who still holds one trace id: owner references from startTrace, a count per thread for
 * those owners, and transfer references held by tasks that carry the id to other threads. Each
 * count change notifies every registered listener with this object while its monitor is held, so a
 * listener that reads the counts sees a consistent pair. When the calling thread's own count drops
 * to zero, decRef also clears that thread's trace id.
 */
package com.alibaba.doraemon.impl.trace;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TraceIdReference {
    private static final String TAG = "TraceIdReference";

    private String mTraceId;

    /**
     * Maps a thread id to the number of incRef calls from that thread not yet matched by decRef;
     * an entry that reaches zero stays in the map at zero.
     */
    private Map<Long, Integer> mThreadRef = new HashMap<Long, Integer>();
    private int mTransferRefCount = 0;
    private int mRefCount = 0;

    protected TraceIdReference(String traceid) {
        mTraceId = traceid;
    }

    public synchronized void incRef() {
        mRefCount++;

        // thread ref
        long threadId = Thread.currentThread().getId();
        Integer threadRef = mThreadRef.get(threadId);
        if (threadRef == null) {
            threadRef = Integer.valueOf(1);
            mThreadRef.put(threadId, threadRef);
        } else {
            threadRef = Integer.valueOf(threadRef.intValue() + 1);
            mThreadRef.put(threadId, threadRef);
        }
        // Listeners run inside this synchronized method, so any lock a listener takes is acquired
        // after this object's monitor.
        for (TraceIdRefListener listener : sListeners) {
            listener.onTraceIdRefChanged(this);
        }
    }

    public synchronized void decRef() {
        // An extra decRef is logged and the count stays at 0 rather than going negative.
        if (mRefCount > 0) {
            mRefCount--;
        } else {
            Log.e(TAG, "ref is 0,can't dec");
        }

        // thread ref
        long threadId = Thread.currentThread().getId();
        Integer threadRef = mThreadRef.get(threadId);
        boolean needRemove = false;
        if (threadRef != null) {
            Integer refCount = Integer.valueOf(threadRef.intValue() - 1);
            mThreadRef.put(threadId, refCount);
            // Only the call that brings this thread's count from 1 to 0 clears the thread-local
            // id; for example, two incRef calls on one thread need two decRef calls before the id
            // is cleared.
            if (refCount == 0) {
                needRemove = true;
            }
        } else {
            Log.e(TAG, "thread ref is 0,can't dec");
        }

        // 判断 thread ref 处理
        if (needRemove) {
            // 将当前线程的 traceId 清除
            TraceId.setThreadTraceId(null);
        }
        for (TraceIdRefListener listener : sListeners) {
            listener.onTraceIdRefChanged(this);
        }
    }

    /**
     * Counts tasks that captured this id on one thread in order to run on another; the wrapper or
     * monitor task releases the count when it finishes or declines the id.
     */
    public synchronized void incTransferRef() {
        mTransferRefCount++;
        for (TraceIdRefListener listener : sListeners) {
            listener.onTraceIdRefChanged(this);
        }
    }

    public synchronized void decTransferRef() {

        if (mTransferRefCount > 0) {
            mTransferRefCount--;
        } else {
            Log.e(TAG, "TransferRefCount is 0,can't dec");
        }
        for (TraceIdRefListener listener : sListeners) {
            listener.onTraceIdRefChanged(this);
        }
    }

    public synchronized int getTransferRefCount() {
        return mTransferRefCount;
    }

    public synchronized int getRefCount() {
        return mRefCount;
    }

    public synchronized int getThreadRefCount() {
        int ret = 0;
        long threadId = Thread.currentThread().getId();
        Integer threadRef = mThreadRef.get(threadId);
        if (threadRef != null) {
            ret = threadRef.intValue();
        }
        return ret;
    }

    public String getTraceId() {
        return mTraceId;
    }

    /**
     * Copy-on-write, so each notification loop iterates a snapshot, and a listener added or
     * removed meanwhile does not disturb a notification already running.
     */
    private static List<TraceIdRefListener> sListeners = new CopyOnWriteArrayList<TraceIdRefListener>();

    public static synchronized void addListener(TraceIdRefListener listener) {
        sListeners.add(listener);
    }

    public static synchronized void removeListener(TraceIdRefListener listener) {
        sListeners.remove(listener);
    }

    /**
     * 监听TraceIdReference的改变，以免丢失日志
     */
    public static interface TraceIdRefListener {
        void onTraceIdRefChanged(TraceIdReference ref);
    }

}
