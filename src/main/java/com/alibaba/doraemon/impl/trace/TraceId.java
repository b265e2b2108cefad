/*
 * Keeps a per-thread trace id in a ThreadLocal and a shared map from id to TraceIdReference,
 * creating both on demand. getTraceIdRef resolves an explicit id first, then the calling thread's
 * id, and otherwise generates a new id and binds it to the thread. removeTraceIdRef drops the map
 * entry once that id's references are released.
 */
package com.alibaba.doraemon.impl.trace;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TraceId {
    private static final String TAG = "TraceId";

    public static final ThreadLocal<String> sTraceId = new ThreadLocal<String>();
    /**
     * Read and written only inside the two synchronized static methods, so the class lock guards
     * it.
     */
    private static Map<String, TraceIdReference> sTraceIdRefs = new HashMap<String, TraceIdReference>();

    private static AtomicInteger sSequenceId = new AtomicInteger();

    public synchronized static TraceIdReference getTraceIdRef(String traceid) {
        TraceIdReference ret = null;
        // With no id given, the thread's id is used, so repeated calls on one thread share one
        // reference.
        if (TextUtils.isEmpty(traceid)) {
            traceid = sTraceId.get();
            if (TextUtils.isEmpty(traceid)) {
                traceid = generateTraceId();
                // 设置线程的 traceid 信息
                setThreadTraceId(traceid);
                // 生成TraceIdReference对象
                ret = new TraceIdReference(traceid);
                sTraceIdRefs.put(traceid, ret);
            } else {
                // 线程有 id，但 cache 里面没有对应的引用对象时重新创建
                ret = sTraceIdRefs.get(traceid);
                if (ret == null) {
                    Log.e(TAG, "an thread has traceid,but cache loss it");
                    ret = new TraceIdReference(traceid);
                    sTraceIdRefs.put(traceid, ret);
                }
            }
        } else {
            ret = sTraceIdRefs.get(traceid);
            if (ret == null) {
                ret = new TraceIdReference(traceid);
                sTraceIdRefs.put(traceid, ret);
            }
        }
        return ret;
    }

    public synchronized static void removeTraceIdRef(String traceid) {
        sTraceIdRefs.remove(traceid);
    }

    private static String generateTraceId() {
        // Resets the counter once it reaches 36^3 = 46656, keeping the suffix at most four base-36
        // digits; a counter at 46656 becomes 0, and the next id ends in 1.
        sSequenceId.compareAndSet(36 * 36 * 36, 0);
        return Long.toString(System.currentTimeMillis(), 36) + Long.toString(sSequenceId.incrementAndGet(), 36);
    }

    public static String getThreadTraceId() {
        return sTraceId.get();
    }

    public static void setThreadTraceId(String traceId) {
        sTraceId.set(traceId);
    }
}
