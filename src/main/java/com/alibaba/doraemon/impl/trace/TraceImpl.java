/*
 * Writes trace log lines for a group through FileLogger, each tagged with a trace id, and keeps a
 * per-trace copy in memory so that an error writes the trace's whole history again as an error
 * log. startTrace takes or adopts a trace id and binds it to the thread. wrapRunnable,
 * wrapCallable and the monitor task from init() carry that id into other threads, counting
 * transfer references. When both counts of a TraceIdReference reach zero, the listener flushes
 * error caches and drops all state for that id. Weak references on sCheckRefQueue detect instances
 * collected without endTrace.
 */
package com.alibaba.doraemon.impl.trace;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.threadpool.ThreadMonitorTask;
import com.alibaba.doraemon.trace.Trace;
import com.alibaba.doraemon.trace.TraceUploader;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 实现日志系统
 */
public class TraceImpl implements Trace {

    // TAG of Log
    private static final String TAG = "Trace";
    // separator of log item
    private static final char LOG_ITEM_SEPARATOR = (char)0x01;
    /**
     * Level markers placed in the fourth field of each line, one for info and one for error.
     */
    private static final String WRITE_TO_FILE_LOG_I = "[I]";
    private static final String WRITE_TO_FILE_LOG_E = "[E]";

    /**
     * Static, so each constructor call replaces the context for every instance.
     */
    private static Context sContext;
    // 日志缓存
    private static final int CACHE_LOG_NUM = 30;
    /**
     * Guards sLogIdList, sLogCache and the buffers inside each LogCache, and is also taken by the
     * cleanup listener on other threads.
     */
    public static Lock sCacheLock = new ReentrantLock();
    /**
     * Cache keys in creation order; getLogCache evicts from the front once more than CACHE_LOG_NUM
     * (30) ids are held.
     */
    public static final ArrayList<String> sLogIdList = new ArrayList<String>(CACHE_LOG_NUM); // 用来缓存失败日志的键值
    public static final HashMap<String, LogCache> sLogCache = new HashMap<String, LogCache>(CACHE_LOG_NUM); // 缓存失败所有日志

    // 对象引用队列，产生于所有对象的上层ReferenceQueue
    private static final ReferenceQueue<Object> sCheckRefQueue = new ReferenceQueue<Object>();
    // 用于追踪对象的引用，检查没有被end的对象引用
    private static final ArrayList<LogWeakReference> sCheckRefList = new ArrayList<LogWeakReference>(10);

    private FileLogger mFileLogger = null;
    private String mGroupName = null;
    /**
     * Set only when startTrace receives an explicit id; that id is neither bound to the thread nor
     * reference-counted.
     */
    private String mTraceId = null;
    /**
     * Set when startTrace generated or reused the thread's id; it holds one incRef until endTrace
     * or checkRef releases it.
     */
    private TraceIdReference mTraceIdRef;
    /**
     * The last cache entry this instance appended to; it is reused while its trace id matches the
     * current one.
     */
    private LogCache mLogCache;

    /**
     * 日志格式
     */
    private SimpleDateFormat myLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public TraceImpl(Context c) {
        sContext = c;
    }

    /**
     * Installs the cleanup listener and the thread monitor task; both are static and shared by
     * every instance.
     */
    public static void init() {
        // 处理清理失败日志逻辑
        TraceIdReference.TraceIdRefListener listener = new TraceIdReference.TraceIdRefListener() {
            @Override
            public void onTraceIdRefChanged(TraceIdReference ref) {
                // Cleanup waits until no in-thread and no transferred references remain, so queued
                // tasks still carrying the id keep its cache alive.
                if (ref.getTransferRefCount() == 0 && ref.getRefCount() == 0) {
                    String traceid = ref.getTraceId();
                    try {
                        sCacheLock.lock();
                        TraceImpl.LogCache logCache = sLogCache.get(traceid);
                        // Only traces that saw an error are written again; error() already emptied
                        // the buffer, so this writes just the lines logged after the last error.
                        if (null != logCache && logCache.mOccurError && !TextUtils.isEmpty(logCache.mCacheLog)) {
                            FileLogger.getFileLogger(logCache.mGroupName).traceLog(logCache.mCacheLog.toString(), 1);
                        }
                        // 发生过异常的缓存日志已写入 error log，然后删除 缓存的 日志和日志键值
                        sLogCache.remove(traceid);
                        sLogIdList.remove(traceid);
                        // Once the map entry is gone, a later getTraceIdRef with the same id
                        // builds a new reference with fresh counts.
                        TraceId.removeTraceIdRef(traceid);
                    } finally {
                        sCacheLock.unlock();
                    }
                }
            }
        };
        TraceIdReference.addListener(listener);
        // 线程监视处理逻辑类设置
        Callable task = new ThreadMonitorTask() {
            /**
             * 键为线程运行的任务对象，值为提交该任务时所在线程的 TraceId
             */
            private Map<Object, String> mTransferId = new HashMap<Object, String>();

            // 线程开始时设置，即当前线程运行了那个任务的监视
            @Override
            public void onThreadStart(Object runnableObj, String ThreadName) {
                // Records the calling thread's id against the task object and counts one transfer
                // reference, released later in onBeforeThreadExecute or onAfterThreadExecute.
                String traceid = TraceId.getThreadTraceId();
                if (!TextUtils.isEmpty(traceid)) {
                    TraceIdReference ref;
                    mTransferId.put(runnableObj, traceid);
                    ref = TraceId.getTraceIdRef(traceid);
                    ref.incTransferRef();
                }
            }

            // 执行run之前
            @Override
            public void onBeforeThreadExecute(Object runnableObj, String ThreadName) {
                // 获取该当前执行的任务的 ID，并设置到当前线程
                String traceid = mTransferId.get(runnableObj);
                if (!TextUtils.isEmpty(traceid)) {
                    TraceIdReference ref;
                    ref = TraceId.getTraceIdRef(traceid);
                    // 当前线程没有任务 ID
                    if (TextUtils.isEmpty(TraceId.getThreadTraceId())) {
                        TraceId.setThreadTraceId(traceid);
                    } else {
                        // 当前线程已有任务 ID，不再传递
                        mTransferId.remove(runnableObj);
                        ref.decTransferRef();
                    }
                }
            }

            // 执行run之后
            @Override
            public void onAfterThreadExecute(Object runnableObj, String ThreadName) {
                String traceid = mTransferId.get(runnableObj);
                if (!TextUtils.isEmpty(traceid)) {
                    TraceIdReference ref;
                    ref = TraceId.getTraceIdRef(traceid);
                    ref.decTransferRef();
                    // Clears the worker's id so the next task on this thread does not inherit it.
                    TraceId.setThreadTraceId(null);
                    mTransferId.remove(runnableObj);
                }
            }
        };
        // Hands the monitor task to the THREAD artifact's start method with a null second
        // argument.
        com.alibaba.doraemon.threadpool.Thread thread =
            (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
        thread.start(task, null);
    }

    /**
     * Sets the writer that info and error use, so it must come before any logging; startTrace
     * checks this only in debug mode.
     */
    @Override
    public void addTrace2Group(String groupName) {
        // 直接获取 指定的 日志写入类对象
        mFileLogger = FileLogger.getFileLogger(groupName);
        mGroupName = groupName;
    }

    @Override
    public void startTrace(String groupName, String... args) {
        startTrace(groupName, null, args);
    }

    @Override
    public void startTrace(String groupName, String traceId, String... args) {
        if (Doraemon.getDebugMode()) {
            if (TextUtils.isEmpty(mGroupName)) {
                throw new RuntimeException("You should call addTrace2Group before calling startTrace !!");
            }
        }

        // A second startTrace before endTrace is ignored, including its group name, so the first
        // trace goes on.
        if (null != mTraceIdRef || null != mTraceId) {
            // 已经存在日志请求流程时不再重新开始，需要先结束前一次的
        } else {
            // A null id generates or reuses the thread's id through getTraceIdRef(null), binds it
            // and takes one count. A non-null id is only remembered.
            if (traceId == null) {
                // 首先生成实例对象
                mTraceIdRef = TraceId.getTraceIdRef(null);
                // 然后设置到当前的线程，后期添加的所有的任务，都继承自该线程
                TraceId.setThreadTraceId(mTraceIdRef.getTraceId());
                // 针对结束后，添加一次引用引用，便于生成结束标志
                mTraceIdRef.incRef();
            } else {
                // 线程跟踪
                mTraceId = traceId;
            }
            // 将 此实例对象添加队列中进行跟踪，检查是否被正确结束
            startRef(groupName);
            // 直接完成开始日志的写入
            info(groupName);
        }

    }

    @Override
    public void endTrace() {
        // 先结束当前实例的队列跟踪，之后释放跟踪引用的引用计数，便于对最后清理资源的控制
        endRef();
        // 移除 线程引用
        if (TextUtils.isEmpty(mTraceId)) {
            if (null != mTraceIdRef) {
                mTraceIdRef.decRef();
                mTraceIdRef = null;
            }
        } else {
            mTraceId = null;
        }
    }

    @Override
    public String getTraceId() {
        // Resolution order: explicit id, then this instance's reference, then the calling thread's
        // id, which may be null.
        String ret = null;
        if (!TextUtils.isEmpty(mTraceId)) {
            ret = mTraceId;
        } else if (null != mTraceIdRef) {
            ret = mTraceIdRef.getTraceId();
        } else {
            // 从 线程Id 缓存中获取 ID
            ret = TraceId.getThreadTraceId();
        }
        return ret;
    }

    @Override
    public void info(String... msg) {
        if (Doraemon.getDebugMode()) {
            if (TextUtils.isEmpty(getTraceId())) {
                throw new RuntimeException("You should call startTraceLog firstly !!");
            }
        }
        // 当前 traceId
        String engineid;

        if (!TextUtils.isEmpty(mTraceId)) {
            engineid = mTraceId;
        } else if (null != mTraceIdRef) {
            engineid = mTraceIdRef.getTraceId();
        } else {
            // 获取 最新的日志请求 设置的实例ID
            engineid = TraceId.getThreadTraceId();
        }
        String uid = "";
        String logMsg = "";
        String extra = "";
        // One argument is the message, two add a uid, and three or more add an extra field; any
        // beyond the third are ignored.
        if (null != msg) {
            switch (msg.length) {
            case 1:
                logMsg = msg[0];
                break;
            case 2:
                logMsg = msg[0];
                uid = msg[1];
                break;
            default:
                logMsg = msg[0];
                uid = msg[1];
                extra = msg[2];
                break;
            }
        }

        // Line layout: time, id, uid, level, an empty field, message and extra, separated by char
        // 0x01 and ended by a newline. For example, info("done","u1") gives time, id, "u1", "[I]",
        // "", "done", "".
        StringBuilder sb = new StringBuilder();
        // 时间
        sb.append(myLogSdf.format(new Date()));
        // 日志分隔符，具体可根据需求修改
        sb.append(LOG_ITEM_SEPARATOR).append(engineid);
        sb.append(LOG_ITEM_SEPARATOR).append(uid);
        sb.append(LOG_ITEM_SEPARATOR).append(WRITE_TO_FILE_LOG_I).append(LOG_ITEM_SEPARATOR).append("");
        sb.append(LOG_ITEM_SEPARATOR).append(logMsg);
        sb.append(LOG_ITEM_SEPARATOR).append(extra);
        sb.append("\n");
        // 直接调用写入日志的接口，进行日志写入
        mFileLogger.traceLog(sb.toString(), 0);
        // write to cache
        // 缓存到内存
        try {
            sCacheLock.lock();
            // A change of trace id looks up or creates that id's entry, and creating one may evict
            // the oldest of the 30.
            if (null == mLogCache || !TextUtils.equals(engineid, mLogCache.mTraceId)) {
                mLogCache = getLogCache(mGroupName, engineid, true);
            }
            mLogCache.mCacheLog.append(sb.toString());
        } finally {
            sCacheLock.unlock();
        }

    }

    @Override
    public void error(String... msg) {

        if (Doraemon.getDebugMode()) {
            if (TextUtils.isEmpty(getTraceId())) {
                throw new RuntimeException("You should call startTraceLog firstly !!");
            }
        }
        // Unlike info, this skips mTraceIdRef and reads the thread's id, which startTrace set to
        // the same value on the starting thread.
        String engineid;
        if (!TextUtils.isEmpty(mTraceId)) {
            engineid = mTraceId;
        } else {
            engineid = TraceId.getThreadTraceId();
        }
        String uid = "";
        String logMsg = "";
        String extra = "";
        if (null != msg) {
            switch (msg.length) {
            case 1:
                logMsg = msg[0];
                break;
            case 2:
                logMsg = msg[0];
                uid = msg[1];
                break;
            default:
                logMsg = msg[0];
                uid = msg[1];
                extra = msg[2];
                break;
            }
        }

        StringBuilder sb = new StringBuilder();
        // 时间
        sb.append(myLogSdf.format(new Date()));
        // 日志分隔符，具体可根据需求修改
        sb.append(LOG_ITEM_SEPARATOR).append(engineid);
        sb.append(LOG_ITEM_SEPARATOR).append(uid);
        sb.append(LOG_ITEM_SEPARATOR).append(WRITE_TO_FILE_LOG_E).append(LOG_ITEM_SEPARATOR).append("");
        sb.append(LOG_ITEM_SEPARATOR).append(logMsg);
        sb.append(LOG_ITEM_SEPARATOR).append(extra);
        sb.append("\n");
        // 写入日志
        mFileLogger.traceLog(sb.toString(), 0);
        // 直接写入缓存日志到文件
        String cacheLog;
        try {
            sCacheLock.lock();
            // When this instance's cache matches, the cached history plus this line is taken, the
            // buffer cleared and the entry flagged for the listener. Otherwise only this line goes
            // to the error write.
            if (null != mLogCache && TextUtils.equals(engineid, mLogCache.mTraceId)) {
                mLogCache.mCacheLog.append(sb.toString());
                cacheLog = mLogCache.mCacheLog.toString();
                mLogCache.mCacheLog.setLength(0);
                mLogCache.mOccurError = true;
            } else {
                cacheLog = sb.toString();
            }
        } finally {
            sCacheLock.unlock();
        }
        // 缓存的日志作为错误日志直接写入
        mFileLogger.traceLog(cacheLog, 1);

    }

    /**
     * 将创建的日志请求，放置到跟踪队列里面，便于检测-可能发生异常的实例（即没有被正确是否的），不会阻塞
     *
     * @param tag 当前实例的标志
     */
    private void startRef(String tag) {
        // The constructor adds the reference to sCheckRefList; the JVM enqueues it on
        // sCheckRefQueue after this instance is collected.
        LogWeakReference<Trace> logRef = new LogWeakReference<Trace>(this, sCheckRefQueue, tag, mTraceIdRef);
        logRef.start();
        // The queue is drained only here, so leaked traces are found only when some instance
        // starts a new trace.
        checkRef();
    }

    /**
     * 标志当前实例的请求流程结束，便于对应的缓存的资源进行释放
     */
    private void endRef() {
        // Linear scan that marks the first reference to this instance; the entry stays listed
        // until it is collected and polled.
        synchronized (sCheckRefList) {
            for (LogWeakReference objRef : sCheckRefList) {
                if (objRef != null) {
                    if (objRef.get() == this) {
                        objRef.end();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 检查跟踪日志是否失败
     */
    private void checkRef() {
        LogWeakReference ref;
        for (ref = (LogWeakReference)sCheckRefQueue.poll(); ref != null; ref = (LogWeakReference)sCheckRefQueue.poll()) {
            // Ended references are simply removed from the tracking list.
            if (ref.getState() == LogWeakReference.WEAKREFERENCE_STATE_END) {
                synchronized (sCheckRefList) {
                    sCheckRefList.remove(ref);
                }
            } else {
                // 对应的逻辑请求没有被正常结束 outObj such as TraceImpl should call end() first
                // WEAKREFERENCE_STATE_START or WEAKREFERENCE_STATE_DEFAULT
                if (Doraemon.getDebugMode()) {
                    // Debug builds fail fast. Otherwise an error line is logged through the
                    // current instance and the leaked trace's count released, so its cache can be
                    // cleaned.
                    throw new RuntimeException("Some Places " + ref.getTag() + " should call endTrace !");
                } else {
                    error("error: " + ref.getTag() + " should call endTrace !");
                    if (null != ref.mTraceIdRef) {
                        ref.mTraceIdRef.decRef();
                    }
                }
            }
        }
    }

    @Override
    public Runnable wrapRunnable(Runnable runnable) {
        // The wrapper reads the trace id of the thread that wraps the task, not the thread that
        // later runs it.
        final Runnable ret = new RunnableWrapper(runnable);
        return ret;
    }

    @Override
    public Callable<?> wrapCallable(Callable<?> callable) {
        final Callable<?> ret = new CallableWrapper(callable);
        return ret;
    }

    @Override
    public void upload(TraceUploader uploader) {
    }

    @Override
    public void upload(Date date, int priority, TraceUploader uploader) {
        // A null date uploads nothing; otherwise the day is passed to uploadLogFile as yyyy-MM-dd
        // text.
        if (null != date) {
            if (Doraemon.getDebugMode()) {
                dumpLogcache();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            mFileLogger.uploadLogFile(sdf.format(date), priority, uploader);
        }
    }

    @Override
    public void uploadErrorStatistics(TraceUploader uploader) {


    }

    /**
     * Logs every cached trace's buffer to DoraemonLog under the cache lock.
     */
    private void dumpLogcache() {
        sCacheLock.lock();
        String traceid;
        Iterator iterator = sLogCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            traceid = (String)entry.getKey();
            LogCache logCache = (LogCache)entry.getValue();
            DoraemonLog.d(TAG, "traceid=" + traceid + "===========start=========\n");
            DoraemonLog.d(TAG, logCache.mCacheLog + "\n");
        }
        sCacheLock.unlock();
    }

    public static class CallableWrapper implements Callable<Object> {

        private Callable<?> mRealCallable;
        private String mTraceId;

        /**
         * Counts one transfer reference on the wrapping thread, keeping the trace from cleanup
         * until call() releases it.
         */
        public CallableWrapper(Callable<?> callable) {
            mRealCallable = callable;
            // 线程内传递任务 ID
            String threadTraceId = TraceId.getThreadTraceId();
            if (!TextUtils.isEmpty(threadTraceId)) {
                mTraceId = threadTraceId;
                TraceIdReference ref;
                ref = TraceId.getTraceIdRef(threadTraceId);
                ref.incTransferRef();
            }
        }

        @Override
        public Object call() throws Exception {
            Object ret = null;
            if (mRealCallable != null) {
                if (!TextUtils.isEmpty(mTraceId)) {
                    // If the running thread already has an id, it is kept, the transfer count
                    // released at once and mTraceId cleared, so the finally block does nothing.
                    if (TextUtils.isEmpty(TraceId.getThreadTraceId())) {
                        TraceId.setThreadTraceId(mTraceId);
                    } else {
                        TraceIdReference ref;
                        ref = TraceId.getTraceIdRef(mTraceId);
                        ref.decTransferRef();
                        mTraceId = null;
                    }
                    try {
                        ret = mRealCallable.call();
                    } finally {
                        // Releases the count and unbinds the id after the call, even when it
                        // throws. A second call() finds mTraceId null and runs without an id.
                        if (null != mTraceId) {
                            TraceIdReference ref;
                            ref = TraceId.getTraceIdRef(mTraceId);
                            ref.decTransferRef();
                            TraceId.setThreadTraceId(null);
                            mTraceId = null;
                        }
                    }
                } else {
                    ret = mRealCallable.call();
                }
            }
            return ret;
        }

    }

    /**
     * Follows the same transfer-counting protocol as CallableWrapper, but for Runnable.
     */
    public static class RunnableWrapper implements Runnable {

        private Runnable mRealRunable;
        private String mTraceId;

        public RunnableWrapper(Runnable runnable) {
            mRealRunable = runnable;

            String threadTraceId = TraceId.getThreadTraceId();
            if (!TextUtils.isEmpty(threadTraceId)) {
                mTraceId = threadTraceId;
                TraceIdReference ref;
                ref = TraceId.getTraceIdRef(threadTraceId);
                ref.incTransferRef();
            }
        }

        @Override
        public void run() {
            if (mRealRunable != null) {
                if (!TextUtils.isEmpty(mTraceId)) {
                    if (TextUtils.isEmpty(TraceId.getThreadTraceId())) {
                        TraceId.setThreadTraceId(mTraceId);
                    } else {
                        TraceIdReference ref;
                        ref = TraceId.getTraceIdRef(mTraceId);
                        ref.decTransferRef();
                        mTraceId = null;
                    }
                    try {
                        mRealRunable.run();
                    } finally {
                        if (null != mTraceId) {
                            TraceIdReference ref;
                            ref = TraceId.getTraceIdRef(mTraceId);
                            ref.decTransferRef();
                            TraceId.setThreadTraceId(null);
                            mTraceId = null;
                        }
                    }
                } else {
                    mRealRunable.run();
                }
            }
        }

    }

    // 错误日志缓存
    public static class LogCache {
        public String mTraceId;
        /**
         * Set by error(); tells the cleanup listener to write the remaining buffer as an error
         * log.
         */
        boolean mOccurError = false;
        public StringBuffer mCacheLog = new StringBuffer();
        public String mGroupName = null;
    }

    /**
     * 引用控制类
     */
    static class LogWeakReference<T> extends WeakReference<T> {

        /**
         * DEFAULT until start(), START while a trace is open, END after endTrace; on collection,
         * only END counts as normal.
         */
        public static final int WEAKREFERENCE_STATE_DEFAULT = 0;
        public static final int WEAKREFERENCE_STATE_START = 1;
        public static final int WEAKREFERENCE_STATE_END = 2;

        private int mState = WEAKREFERENCE_STATE_DEFAULT;
        public String mTag = "";
        /**
         * The counted reference to release if the owner is collected without endTrace; it is null
         * for traces started with an explicit id.
         */
        public TraceIdReference mTraceIdRef;

        public LogWeakReference(T referent, ReferenceQueue<? super T> q, String tag, TraceIdReference ref) {
            super(referent, q);
            mTag = tag;
            mTraceIdRef = ref;
            // Every new reference registers itself, so sCheckRefList holds all started traces
            // until they are polled.
            synchronized (sCheckRefList) {
                sCheckRefList.add(this);
            }
        }

        public void start() {
            mState = WEAKREFERENCE_STATE_START;
        }

        public void end() {
            mState = WEAKREFERENCE_STATE_END;
        }

        public int getState() {
            return mState;
        }

        public String getTag() {
            return mTag;
        }

    }

    /**
     * 直接 获取对应的缓存对象
     *
     * @param engineid 缓存标志
     * @param bForce   对于空，是否直接创建
     */
    public static LogCache getLogCache(String groupName, String engineid, boolean bForce) {
        // Takes no lock; info() calls it while holding sCacheLock, which guards both collections.
        LogCache ret = sLogCache.get(engineid);
        if (null == ret && bForce) {
            ret = new LogCache();
            ret.mTraceId = engineid;
            ret.mGroupName = groupName;
            sLogCache.put(engineid, ret);
            sLogIdList.add(engineid);
            // Eviction goes by creation order: adding a 31st id drops the first-added id from both
            // collections, and a later info() for that id creates a new, empty entry.
            if (sLogIdList.size() > CACHE_LOG_NUM) {
                String tmpId = sLogIdList.remove(0);
                sLogCache.remove(tmpId);
            }
        }
        return ret;
    }

}
