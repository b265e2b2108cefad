package com.alibaba.doraemon.request;

public interface RetryPolicy {
    /** 超时，毫秒 */
    int getCurrentTimeout();

    /** 失败后的重试次数 */
    int getCurrentRetryCount();
}
