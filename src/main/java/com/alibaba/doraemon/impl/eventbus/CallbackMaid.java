/*
 * Serves as the invocation handler behind a dynamic proxy for a callback interface, tied to one
 * Activity through the lifecycle monitor it registers with. Calls pass straight to the delegate
 * while that Activity runs; after onActivityStopped they are stored and replayed on the next
 * onActivityResumed of the same Activity. After onActivityDestroyed the delegate is dropped. A
 * call that is not forwarded returns a zero or null default.
 */
package com.alibaba.doraemon.impl.eventbus;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CallbackMaid extends ActivityLifecycleCallbacksCompat implements InvocationHandler{
    private Object mDelegate;
    private boolean mIsStoped=false;
    private Activity mActivity;
    /**
     * Stored calls are keyed by the method's generic signature string, so a method called twice
     * while stopped keeps only its latest arguments: onX(1) then onX(2) replays just onX(2), and
     * replay order follows HashMap iteration, not call order.
     */
    private Map<String,Action> mActions=new HashMap<String,Action>();
    public CallbackMaid(Object delegate,Activity activity){
        this.mDelegate=delegate;
        this.mActivity=activity;
        LifecycleMonitor monitor=(LifecycleMonitor) Doraemon.getArtifact("LIFECYCLE");
        // Registration reports every Activity's lifecycle here; the handlers below act only when
        // it is mActivity.
        monitor.registerActivityLifecycleCallbacks(this);
        
    }
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        synchronized (this) {
            // equals is answered here rather than by the delegate: two proxies are equal only when
            // their handlers are equal, which with Object equality means the same CallbackMaid.
            if("equals".equals(method.getName())){
                return args[0] != null && Proxy.isProxyClass(args[0].getClass())? Proxy.getInvocationHandler(proxy).equals(Proxy.getInvocationHandler(args[0])): false;
            }
            // After onActivityDestroyed the delegate is null, so the call is dropped and a default
            // returned.
            if(mDelegate==null) return defaultValue(method.getReturnType());//被回收了
            if(mIsStoped) {
                mActions.put(method.toGenericString(), new Action(method,args));
                return defaultValue(method.getReturnType());
            }else{
                return method.invoke(mDelegate, args);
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
                
                //发送之前的所有action
                if(mActions.size()==0) return;
                Collection<Action> values=mActions.values();
                Iterator<Action> iter=values.iterator();
                while(iter.hasNext()){
                    Action act=iter.next();
                    try {
                        // A replayed call that throws is logged and left in the map, so it is
                        // tried again on the next resume; successful ones are removed.
                        act.mMethod.invoke(mDelegate, act.mArgs);
                        iter.remove();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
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
            mIsStoped=true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (this) {
            if(activity==mActivity){
                // Clearing the delegate and Activity drops the references to them, and invoke then
                // returns defaults for every later call.
                mDelegate=null;
                mActivity=null;
                mActions.clear();
            }
        }
    }

    /**
     * A proxy must return a value its method's return type can hold; null for a primitive type
     * would fail on unboxing, so each primitive gets its zero while objects and void get null.
     */
    private static Object defaultValue(Class<?> type){
        if(!type.isPrimitive()||type==void.class) return null;
        if(type==boolean.class) return false;
        if(type==char.class) return '\0';
        if(type==byte.class) return (byte)0;
        if(type==short.class) return (short)0;
        if(type==int.class) return 0;
        if(type==long.class) return 0L;
        if(type==float.class) return 0f;
        return 0d;
    }

    /**
     * One stored call: the Method and the argument array as passed to invoke.
     */
    class Action{
        public Method mMethod;
        public Object[] mArgs;
        public Action(Method method,Object[] args){
            this.mMethod=method;
            this.mArgs=args;
        }
    }
}
