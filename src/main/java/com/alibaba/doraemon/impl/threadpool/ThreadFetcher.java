/*
 * Returns a new, unstarted ThreadImpl handle on each getArtifact call, and init does no setup.
 */
package com.alibaba.doraemon.impl.threadpool;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

public class ThreadFetcher implements ArtifactFetcher {
    @Override
    public void init(Context c) {

    }

    @Override
    public Object getArtifact() {
        return new ThreadImpl();
    }
}
