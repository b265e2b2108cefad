package com.alibaba.doraemon.impl.request;

import java.util.Map;

/**
 * 请求的回调
 */
public class VolleyResponse {
    public interface Listener<T> {
        void onResponse(int statusCode, T response, Map<String, String> headers);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public interface ProgressListener {
        void onProgressListener(int progress);
    }
}
