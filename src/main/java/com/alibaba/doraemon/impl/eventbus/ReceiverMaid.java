/*
 * Wraps a broadcast receiver tied to one activity so that broadcasts arriving while that activity
 * is stopped are held back and handed over when it resumes. start() registers an inner proxy
 * either with the app-local broadcast manager or with the activity itself, then subscribes this
 * object to lifecycle callbacks. The proxy either forwards each broadcast to the real receiver or
 * parks it in a map keyed by action. Resume drains that map into the real receiver, and destroy
 * unregisters the proxy and drops the references.
 */
package com.alibaba.doraemon.impl.eventbus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ReceiverMaid extends ActivityLifecycleCallbacksCompat {
    
    
    /**
     * Receiver actually registered with the system; it forwards to mDelegate unless the activity
     * is stopped, and it locks on itself rather than on the enclosing ReceiverMaid.
     */
    class ReceiverProxy extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (this) {
                // mDelegate is nulled when the activity is destroyed, so broadcasts arriving after
                // that are dropped.
                if (mDelegate != null) {
                    if (mIsStoped) {
                        if (intent != null && intent.getAction() != null) {
                        // Keyed by action, so while stopped only the latest broadcast per action
                        // survives: two intents with the same action leave one entry, holding the
                        // second.
                        mToDeliverys.put(intent.getAction(), new Broadcast(context, intent));
                        } else {
                            // Intents that are null or have no action all share this one slot, so
                            // only the last of them is kept.
                            mToDeliverys.put(DEFAULT_ACTION, new Broadcast(context, intent));
                        }
                    } else {
                        mDelegate.onReceive(context, intent);
                    }
                }
            }
        }

    }

    private BroadcastReceiver mDelegate;

    private Activity          mActivity;

    private BroadcastReceiver mProxy;

    private IntentFilter      mFilter;

    private boolean           mIsLocalReceiver;

    private static final String DEFAULT_ACTION = "default";
    
    
    /**
     * Broadcasts collected while stopped; emptied on resume and on destroy.
     */
    private HashMap<String, Broadcast> mToDeliverys = new HashMap<String, Broadcast>();
    /**
     * Set by onActivityStopped and cleared by onActivityResumed, in both cases only for mActivity.
     */
    private boolean mIsStoped = false;
    class Broadcast {
        public Context mContext;
        public Intent mIntent;
        
        public Broadcast (Context context, Intent intent) {
            this.mContext = context;
            this.mIntent = intent;
        }
        
    }


    public ReceiverMaid(Activity activity, BroadcastReceiver receiver, IntentFilter filter,
            boolean isLocalReceiver){
        this.mActivity = activity;
        this.mDelegate = receiver;
        this.mIsLocalReceiver = isLocalReceiver;
        mProxy = new ReceiverProxy();
        this.mFilter = filter;
    }

    /**
     * Call once after construction; the lifecycle artifact is fetched from Doraemon and cast
     * without a null check.
     */
    public void start() {

            if (mIsLocalReceiver) {
                LocalBroadcastManager.getInstance(mActivity).registerReceiver(mProxy, mFilter);
            }else {
                mActivity.registerReceiver(mProxy, mFilter);
            }

        LifecycleMonitor monitor = (LifecycleMonitor) Doraemon.getArtifact("LIFECYCLE");
        monitor.registerActivityLifecycleCallbacks(this);

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        
    }

    @Override
    public void onActivityStarted(Activity activity) {
        
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Lifecycle callbacks arrive for every activity, so each handler first compares against
        // the one this instance was built for.
        synchronized (ReceiverMaid.this) {
            if (mActivity == activity) {
                mIsStoped = false;
                if (mToDeliverys != null && mToDeliverys.size() > 0) {
                    // Delivery follows HashMap iteration order, not arrival order; each entry is
                    // removed through the iterator as it is handled, so the map ends empty.
                    Collection<Broadcast> broadcasts = mToDeliverys.values();
                    
                    Iterator<Broadcast> iterator = broadcasts.iterator();
                    while (iterator.hasNext()) {
                        Broadcast broadcast = iterator.next();
                        if (broadcast != null) {
                            mDelegate.onReceive(broadcast.mContext, broadcast.mIntent);
                            iterator.remove();
                        } else {
                            iterator.remove();
                        }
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
        if (mActivity == activity) {
            mIsStoped = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (ReceiverMaid.this) {
            if (mActivity == activity) {
                // Unregistration has to go through the same manager the proxy was registered with
                // in start().
                if (mIsLocalReceiver) {
                    LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mProxy);
                }else {
                    mActivity.unregisterReceiver(mProxy);
                }
                    // With mDelegate null the proxy drops later broadcasts, and with mActivity
                    // null no later callback matches the activity checks above.
                    mDelegate = null;
                    mActivity = null;
                    if (mToDeliverys != null) {
                        mToDeliverys.clear();
                    }
                    mFilter = null;
            }
        }
    }


}
