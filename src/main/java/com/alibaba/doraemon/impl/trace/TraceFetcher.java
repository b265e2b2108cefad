/*
 * Supplies trace objects: init keeps the application context and initializes FileLogger and
 * TraceImpl. Each getArtifact call returns a new TraceWrap built with that context, which is null
 * until init runs.
 */
package com.alibaba.doraemon.impl.trace;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

public class TraceFetcher implements ArtifactFetcher {
    private Context mContext;

    @Override
    public Object getArtifact() {
        return new TraceWrap(mContext);
    }

    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext();
        FileLogger.init(mContext);
        TraceImpl.init();
    }

    class TraceWrap extends TraceImpl {
        protected TraceWrap(Context context) {
            super(context);
        }
    }
}
