package com.alibaba.doraemon.request;

import java.util.Map;

public interface Response {
    boolean isSuccess();

    String getErrorDescription();

    int getStatusCode();

    Map<String, String> getResponseHeaders();

    String getResponseHeader(String headerKey);

    RequestInputStream getResponseBody();
}
