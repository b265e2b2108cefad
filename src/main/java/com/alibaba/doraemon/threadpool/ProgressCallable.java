package com.alibaba.doraemon.threadpool;

import android.os.Handler;

import java.util.concurrent.Callable;

/**
 * 自己接收结果的任务：call 的返回值在主线程交给 handleMessage
 */
public abstract class ProgressCallable<T> implements Callable<T>, Handler.Callback {
}
