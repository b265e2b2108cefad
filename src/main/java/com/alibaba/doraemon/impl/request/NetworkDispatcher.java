package com.alibaba.doraemon.impl.request;

import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.cache.CacheEntity;
import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 执行一个 http(s) 请求：可缓存时先查缓存，否则访问网络，2xx 的响应写入缓存后交付
 */
public class NetworkDispatcher implements Runnable {
    private final InputStreamRequest mRequest;
    private final Request mClient;
    private final Network mNetwork;
    private final Cache mCache;
    private final ResponseDelivery mDelivery;

    public NetworkDispatcher(InputStreamRequest request, Request client, Network network, Cache cache,
            ResponseDelivery delivery) {
        mRequest = request;
        mClient = client;
        mNetwork = network;
        mCache = cache;
        mDelivery = delivery;
    }

    @Override
    public void run() {
        if (mClient.isCancelled()) {
            return;
        }
        CacheClient cacheClient = mRequest.getCacheClient();
        if (mRequest.shouldCache()) {
            NetworkResponse cached = readCache(cacheClient);
            if (cached != null) {
                mDelivery.postResponse(mRequest, cached);
                return;
            }
        }
        try {
            NetworkResponse response = mNetwork.performRequest(mRequest);
            if (!response.isSuccess()) {
                mDelivery.postError(mRequest, new ServerError(response));
                return;
            }
            if (mRequest.shouldCache() && response.stream != null) {
                if (cacheClient != null) {
                    cacheClient.onSaveData(response, mClient);
                } else if (mCache != null) {
                    mCache.write(mRequest.getCacheKey(), response.stream.toBytes(),
                            new JSONObject(response.headers).toString().getBytes());
                }
            }
            mDelivery.postResponse(mRequest, response);
        } catch (VolleyError error) {
            mDelivery.postError(mRequest, error);
        }
    }

    private NetworkResponse readCache(CacheClient cacheClient) {
        if (cacheClient != null) {
            Response response = cacheClient.onReadData(mClient);
            return response == null ? null
                    : new NetworkResponse(response.getStatusCode(), response.getResponseHeaders(), response.getResponseBody());
        }
        CacheEntity entity = mCache == null ? null : mCache.read(mRequest.getCacheKey());
        if (entity == null) {
            return null;
        }
        Map<String, String> headers = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(new String(entity.getCacheDescription()));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                headers.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            // 没有可用的响应头
        } catch (NullPointerException e) {
            // 没有描述
        }
        return new NetworkResponse(200, headers, OutInputStream.fromBytes(entity.getCacheData()));
    }
}
