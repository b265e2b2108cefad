package com.alibaba.doraemon.impl.request;

import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.RequestInputStream;
import com.alibaba.doraemon.request.RetryPolicy;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求的内容与回调，由 NetworkDispatcher / LocalFileDispatcher 执行
 */
public class InputStreamRequest {
    private String mUrl;
    private String mCacheKey;
    private byte[] mBody;
    private final Map<String, String> mParams = new HashMap<String, String>();
    private RetryPolicy mRetryPolicy;
    private boolean mShouldCache = true;
    private CacheClient mCacheClient;
    private VolleyResponse.Listener<RequestInputStream> mListener;
    private VolleyResponse.ErrorListener mErrorListener;
    private VolleyResponse.ProgressListener mProgressListener;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /** 缓存键，默认为 URL */
    public String getCacheKey() {
        return mCacheKey == null ? mUrl : mCacheKey;
    }

    public void setCacheKey(String key) {
        mCacheKey = key;
    }

    public void addRequestParams(String key, String value) {
        mParams.put(key, value);
    }

    public void addReqeustParams(Map<String, String> params) {
        if (params != null) {
            mParams.putAll(params);
        }
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public byte[] getRequestBody() {
        return mBody;
    }

    public void setRequestBody(byte[] body) {
        mBody = body;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public void setRetryPolicy(RetryPolicy policy) {
        mRetryPolicy = policy;
    }

    public boolean shouldCache() {
        return mShouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    public CacheClient getCacheClient() {
        return mCacheClient;
    }

    public void setCacheClient(CacheClient client) {
        mCacheClient = client;
    }

    public void setListener(VolleyResponse.Listener<RequestInputStream> listener) {
        mListener = listener;
    }

    public void setErrorListener(VolleyResponse.ErrorListener listener) {
        mErrorListener = listener;
    }

    public void setProgressListener(VolleyResponse.ProgressListener listener) {
        mProgressListener = listener;
    }

    public void deliverResponse(int statusCode, RequestInputStream stream, Map<String, String> headers) {
        if (mListener != null) {
            mListener.onResponse(statusCode, stream, headers);
        }
    }

    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    public void deliverProgress(int progress) {
        if (mProgressListener != null) {
            mProgressListener.onProgressListener(progress);
        }
    }
}
