package com.alibaba.wukong;

/**
 * Result of an asynchronous call of the IM SDK
 */
public interface Callback<T> {

    void onSuccess(T result);

    void onException(String code, String reason);

    void onProgress(T data, int progress);
}
