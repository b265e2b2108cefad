package com.alibaba.doraemon.impl.request;

/**
 * 把结果交给请求：在调用的工作线程上执行，接收者自己切到主线程
 */
public class ResponseDelivery {
    public void postResponse(InputStreamRequest request, NetworkResponse response) {
        request.deliverResponse(response.statusCode, response.stream, response.headers);
    }

    public void postResponse(InputStreamRequest request, Runnable runnable) {
        runnable.run();
    }

    public void postError(InputStreamRequest request, VolleyError error) {
        request.deliverError(error);
    }
}
