package com.alibaba.doraemon.navigator;

import android.content.Context;

/**
 * 按 URL 跳转到注册了该 URL 的 Activity
 */
public interface Navigator {
    Navigator from(Context fromContext);

    void to(String toUrl);

    void to(String toUrl, String packageName);

    boolean to(String toUrl, String packageName, IntentRewriter rewriter);

    void loginFinshAndForward();

    void setLoginProcesser(Authenticator authenticator);

    void setPageSwitchListener(PageSwitchListener listener);
}
