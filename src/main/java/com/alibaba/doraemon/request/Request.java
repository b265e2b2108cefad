package com.alibaba.doraemon.request;

import com.alibaba.doraemon.Priority;

import java.util.Map;

/**
 * 一个网络或本地文件请求：设置后 start，结果交给 ResponseReceiver；可分组暂停、恢复、取消
 */
public interface Request {
    void postResponseRunnable();

    void start();

    boolean cancel(boolean cancelByHand);

    boolean isCancelled();

    Request setRequestUrl(String url);

    Request setRequestParam(String key, String value);

    Request setRequestParams(Map<String, String> params);

    Request setRequestBody(byte[] body);

    Request setRequestPolicy(RetryPolicy policy);

    boolean isCacheable();

    Request setCacheable(boolean cacheable);

    Request setPriority(Priority prority);

    Request setTag(int index, Object extraInfo);

    Object getTag(int index);

    void addReqest2Group(String groupName);

    void removeReqFromGroup(String groupName);

    void cancelGroupRequest(boolean cancelByHand);

    void pauseGroupRequset();

    void resumeGroupRequest();

    void pauseRequset();

    void resumeRequest();

    String getCacheKey();

    Request setCacheKey(String key);

    Request setResponseReceiver(ResponseReceiver receover);

    Request setRequestListener(InnerRequestListener listener);

    String getRequestUrl();

    Request setCacheClient(CacheClient client);

    String getCurrentGroupName();

    Priority getPriority();

    void setGropName(String gropName);
}
