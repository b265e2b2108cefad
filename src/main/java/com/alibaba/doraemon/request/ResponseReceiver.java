package com.alibaba.doraemon.request;

public interface ResponseReceiver {
    void onRequestFinsh(Request request, Response response);
}
