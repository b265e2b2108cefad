package com.alibaba.doraemon.impl.lifecycle;

import android.app.Application;
import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;

public class LifecycleFetcher implements ArtifactFetcher {
    private LifecycleMonitor mMonitor;

    @Override
    public void init(Context context) {
        if (mMonitor == null) {
            mMonitor = new LifecycleMonitor((Application) context.getApplicationContext());
        }
    }

    @Override
    public Object getArtifact() {
        return mMonitor;
    }
}
