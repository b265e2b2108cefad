/*
 * Builds the lifecycle-aware wrappers: a dynamic proxy backed by CallbackMaid, a ReceiverMaid
 * started at once, or the Handler of a new HandlerMaid.
 */
package com.alibaba.doraemon.impl.eventbus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.doraemon.eventbus.EventButler;

import java.lang.reflect.Proxy;

public class EventButlerImpl implements EventButler {

    @SuppressWarnings("unchecked")
    @Override
    public <T> T newCallback(Object callback, Class<T> type, Activity lifestyle) {
        // The proxy implements only type and forwards to callback through reflection, so callback
        // must implement type or forwarded calls fail with IllegalArgumentException.
        T proxy = (T) Proxy.newProxyInstance(callback.getClass().getClassLoader(), new Class[] { type }, new CallbackMaid(callback,lifestyle));
        return proxy;
    }



    @Override
    public void registerReceiver(BroadcastReceiver receiver, Activity lifestyle,IntentFilter intent) {
        ReceiverMaid rm=new ReceiverMaid(lifestyle,receiver,intent,false);
        rm.start();
    }
    @Override
    public void registerLocalReceiver(BroadcastReceiver receiver, Activity lifestyle,IntentFilter intent) {
        // Same as registerReceiver except that the last ReceiverMaid argument is true.
        ReceiverMaid rm=new ReceiverMaid(lifestyle,receiver,intent,true);
        rm.start();
    }



    @Override
    public Handler newHandler(Handler.Callback callback, Activity lifestyle,Looper looper) {
        HandlerMaid maid=new HandlerMaid(lifestyle,callback,looper);
        return maid.toHandler();
    }

}
