package com.alibaba.doraemon.impl.audio;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

public class AudioMagicianFetcher implements ArtifactFetcher {
    private AudioMagicianImpl mMagician;

    @Override
    public void init(Context context) {
        if (mMagician == null) {
            mMagician = new AudioMagicianImpl(context.getApplicationContext());
        }
    }

    @Override
    public Object getArtifact() {
        return mMagician;
    }
}
