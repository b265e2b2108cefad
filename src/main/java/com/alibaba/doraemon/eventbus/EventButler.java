/*
 * Contract for wrapping a callback interface, a Handler callback or a broadcast receiver so that
 * its delivery follows one Activity, passed as lifestyle; newHandler also takes the Looper the
 * Handler runs on.
 */
package com.alibaba.doraemon.eventbus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

/**
 * 用以处理异步回调中的消息事件，保证proxy对象派发消息时，如果对象已经消失则丢弃
 *
 */
public interface EventButler {
    public static final String EVENTBUTLER_ARTIFACT = "EVENTBUTLER";
    <T>T newCallback(Object callback,Class<T> type,Activity lifestyle);
    Handler newHandler(Handler.Callback callback,Activity lifestyle,Looper looper);
    void registerReceiver(BroadcastReceiver receiver,Activity lifestyle,IntentFilter intent);
    void registerLocalReceiver(BroadcastReceiver receiver,Activity lifestyle,IntentFilter intent);
}
