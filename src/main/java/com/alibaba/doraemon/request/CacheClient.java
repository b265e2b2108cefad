package com.alibaba.doraemon.request;

/**
 * 请求自己的缓存：成功的响应交给 onSaveData，请求前先用 onReadData 查找
 */
public interface CacheClient {
    boolean onSaveData(Response response, Request request);

    Response onReadData(Request request);
}
