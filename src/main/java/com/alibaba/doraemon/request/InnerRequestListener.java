package com.alibaba.doraemon.request;

public interface InnerRequestListener {
    /** progress: 0-100 */
    void onProgressListener(Request request, int progress);

    /** requestState: RequestClient.RequestState 的序号 */
    void onRequestStateListener(Request request, int requestState);
}
