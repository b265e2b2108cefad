package com.alibaba.doraemon.impl.image;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

public class ImageMagicianFetcher implements ArtifactFetcher {
    private Context mContext;
    private ImageMagicianImpl mMagician;

    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public synchronized Object getArtifact() {
        if (mMagician == null) {
            mMagician = new ImageMagicianImpl(mContext);
        }
        return mMagician;
    }
}
