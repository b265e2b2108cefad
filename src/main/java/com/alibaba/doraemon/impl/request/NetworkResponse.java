package com.alibaba.doraemon.impl.request;

import com.alibaba.doraemon.request.RequestInputStream;
import com.alibaba.doraemon.request.Response;

import java.util.Map;

/**
 * 服务器的响应：状态码、响应头、响应体
 */
public class NetworkResponse implements Response {
    public final int statusCode;
    public final Map<String, String> headers;
    public final RequestInputStream stream;

    public NetworkResponse(int statusCode, Map<String, String> headers, RequestInputStream stream) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.stream = stream;
    }

    @Override
    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    @Override
    public String getErrorDescription() {
        return isSuccess() ? null : "status " + statusCode;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        return headers;
    }

    @Override
    public String getResponseHeader(String headerKey) {
        return headers == null ? null : headers.get(headerKey);
    }

    @Override
    public RequestInputStream getResponseBody() {
        return stream;
    }
}
