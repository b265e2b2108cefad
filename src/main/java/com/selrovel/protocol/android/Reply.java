package com.selrovel.protocol.android;

public interface Reply<T> {
    void on(T t);
}
