package com.selrovel.protocol.android;

import unnamed.Callback2;

public interface Receive<I, O> {
    void apply(I input, Callback2<O> callback);
}
