/*
 * Callback contract for one image request bound to a View, reporting state, progress and error
 * text.
 */
package com.alibaba.doraemon.image;

import android.view.View;

/**
 * 状态为等待请求，开始请求，请求完成
 *
 */
public interface RequestListener {
    /**
     * Values for the state of onRequestStateListener, rising from waiting to completed.
     */
    public static final int STATE_WAITING=1;
    public static final int STATE_STARTED=2;
    public static final int STATE_COMPLETED=3;
    
    public void onRequestStateListener(View view, int state);
    /**
     * 请求进度变化
     * @param view
     * @param progress
     */
    public void onProgressListener(View view, int progress);
    /**
     * 请求过程中的错误，通知用户遇到的问题
     * @param view
     * @param error
     */
    public void onRequestErrorListener(View view, String error);
    
}
