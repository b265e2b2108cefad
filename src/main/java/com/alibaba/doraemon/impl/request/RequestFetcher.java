package com.alibaba.doraemon.impl.request;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

public class RequestFetcher implements ArtifactFetcher {
    @Override
    public void init(Context context) {
        Volley.instance(context);
    }

    @Override
    public Object getArtifact() {
        return new RequestClient();
    }
}
