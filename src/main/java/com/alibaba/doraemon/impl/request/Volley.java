package com.alibaba.doraemon.impl.request;

import android.content.Context;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.cache.Cache;

/**
 * 请求的公共部件：请求队列(在自己的 Looper 线程上运行)、网络、交付与缓存
 */
public class Volley {
    private static Volley sInstance;

    private final RequestQueue mQueue = new RequestQueue();
    private final Network mNetwork = new Network();
    private final ResponseDelivery mDelivery = new ResponseDelivery();

    private Volley() {
        new java.lang.Thread(mQueue, "doraemon-request-queue").start();
        while (mQueue.mResponsePoster == null) {
            java.lang.Thread.yield();
        }
    }

    /** 第一次调用时创建并启动队列；之后传 null 即可 */
    public static synchronized Volley instance(Context context) {
        if (sInstance == null) {
            sInstance = new Volley();
        }
        return sInstance;
    }

    public RequestQueue queue() {
        return mQueue;
    }

    public Network network() {
        return mNetwork;
    }

    public ResponseDelivery delivery() {
        return mDelivery;
    }

    public Cache cache() {
        return (Cache) Doraemon.getArtifact(Cache.CACHE_ARTIFACT);
    }
}
