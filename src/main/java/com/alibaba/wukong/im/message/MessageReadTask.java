/*
 * Batches read marks for messages by conversation and sends them to the server after a short
 * pause. Callers add ids with addPendingMid and then call scheduleFlush, which restarts a 500 ms
 * timer on the main looper. When the timer fires, flush runs on the IM context's executor, takes
 * each conversation's list out of the map, sends it by RPC and marks the ids read in the cache on
 * success.
 */
package com.alibaba.wukong.im.message;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.wukong.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.alibaba.wukong.im.context.IMContext;

@Singleton
public class MessageReadTask {
    private static final String TAG = "MSG_READ";
    private static final long DELAY_MILLIS = 500;

    @Inject
    protected MessageCache mMessageCache;

    @Inject
    protected MessageRpc mMessageRpc;

    @Inject
    protected IMContext mIMContext;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Pending message ids keyed by conversation id; a list leaves the map when it is flushed, so
     * later ids start a new list.
     */
    private ConcurrentHashMap<String, List<Long>> mPendingMids =
                   new ConcurrentHashMap<String, List<Long>>();

    private Runnable mFlushRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPendingMids.size() > 0) {
                mIMContext.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        flush();
                    }
                });
            }
        }
    };

    @Inject
    protected MessageReadTask() {

    }

    /**
     * Synchronized with flush so that getting or creating a list can't interleave with flush
     * removing it.
     */
    public synchronized void addPendingMid(String cid, Long mid) {
        List<Long> midList = mPendingMids.get(cid);
        if (midList == null) {
            midList = new ArrayList<Long>();
            mPendingMids.put(cid, midList);
        }
        midList.add(mid);
    }

    public void scheduleFlush() {
        // Removing the pending runnable first restarts the delay, so calls that come within 500 ms
        // of each other lead to one flush.
        mHandler.removeCallbacks(mFlushRunnable);
        mHandler.postDelayed(mFlushRunnable, DELAY_MILLIS);
    }

    private synchronized void flush() {
        for (Map.Entry<String, List<Long>> entry : mPendingMids.entrySet()) {
            final String cid = entry.getKey();
            final List<Long> tmp = mPendingMids.remove(cid);
            mMessageRpc.markMessagesRead(tmp, new Callback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    mMessageCache.markMessagesRead(cid, tmp);
                }

                @Override
                public void onProgress(Void data, int progress) {
                }

                @Override
                public void onException(String code, String reason) {
                    // On failure the ids are only logged, since they were already removed from the
                    // map.
                    Log.v("MessageReadTask", "read message failed " + code + " " + reason);
                }
            });
        }
    }
}
