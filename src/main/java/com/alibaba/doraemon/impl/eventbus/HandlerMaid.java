/*
 * Wraps a Handler.Callback in a Handler whose messages follow one Activity, through registration
 * with the lifecycle monitor. While that Activity runs, each message goes to the callback with
 * timing logs around it; after onActivityStopped messages are copied and held, and the next
 * onActivityResumed of that Activity delivers them. After onActivityDestroyed the callback is
 * cleared and messages are dropped.
 */
package com.alibaba.doraemon.impl.eventbus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.ThreadStatistics;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HandlerMaid extends ActivityLifecycleCallbacksCompat{
    private Activity mActivity;
    private Handler.Callback mCallback;
    private Handler mHandler;
    private boolean mIsStoped=false;
    @SuppressLint("UseSparseArrays")
    private Map<Integer,Message> mMessages=new HashMap<Integer,Message>();
    public HandlerMaid(Activity activity,Handler.Callback callback,Looper looper){
        this.mActivity=activity;
        this.mCallback=callback;
        // With a null looper the no-argument Handler constructor binds to the calling thread's
        // Looper.
        if(looper==null){
            this.mHandler=new HandlerProxy();
        }else{
            this.mHandler= new HandlerProxy(looper);
        }
        
        LifecycleMonitor monitor=(LifecycleMonitor) Doraemon.getArtifact("LIFECYCLE");
        monitor.registerActivityLifecycleCallbacks(this);
    }
    /**
     * Callers get the inner HandlerProxy, whose handleMessage reads this maid's fields.
     */
    public Handler toHandler(){
        return mHandler;
    }
    @SuppressLint("HandlerLeak")
	class HandlerProxy extends Handler{
        public HandlerProxy(Looper looper){
            super(looper);
        }
        public HandlerProxy(){
            super();
        }
        @Override
        public void handleMessage(Message msg) {
            synchronized (this) {
                if(mCallback!=null){
                    if(mIsStoped) {
                        // A copy is stored because the Looper recycles the original once
                        // handleMessage returns.
                        mMessages.put(msg.what, Message.obtain(msg));
                    }else{
                    	ThreadStatistics.recordStartLog(mCallback.getClass().getName(), mCallback);
                        mCallback.handleMessage(msg);
                        ThreadStatistics.recordendLog(mCallback.getClass().getName(), mCallback);
                    }
                }
            }
        }
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        
    }

    @Override
    public void onActivityStarted(Activity activity) {
        
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (this) {
            if(activity==mActivity){
                mIsStoped=false;
                // 发送之前的所有message
                if (mMessages.size() == 0)
                    return;
                Collection<Message> values = mMessages.values();
                Iterator<Message> iter = values.iterator();
                while (iter.hasNext()) {
                    Message msg = iter.next();
                    // Replay goes through the same timing logs as live delivery, and each message
                    // is removed after its callback returns.
                    ThreadStatistics.recordStartLog(mCallback.getClass().getName(), mCallback);
                    mCallback.handleMessage(msg);
                    ThreadStatistics.recordendLog(mCallback.getClass().getName(), mCallback);
                    iter.remove();
                }
            }
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(activity==mActivity){
            mIsStoped = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (this) {
            if(activity==mActivity){
                // With mCallback null, handleMessage ignores every later message.
                mCallback=null;
                mActivity=null;
                mMessages.clear();
            }
        }
    }
}
