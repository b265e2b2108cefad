package com.alibaba.doraemon.trace;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * 跟踪日志：一次流程共用一个 traceId，跨线程传递，日志按分组写入文件
 */
public interface Trace {
    void addTrace2Group(String groupName);

    void startTrace(String groupName, String... args);

    void startTrace(String groupName, String traceId, String... args);

    void endTrace();

    String getTraceId();

    void info(String... msg);

    void error(String... msg);

    Runnable wrapRunnable(Runnable runnable);

    Callable<?> wrapCallable(Callable<?> callable);

    void upload(TraceUploader uploader);

    void upload(Date date, int priority, TraceUploader uploader);

    void uploadErrorStatistics(TraceUploader uploader);
}
