package com.alibaba.doraemon.impl.cache;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

/**
 * 请求缓存 CACHE；图片、语音缓存各用自己的目录，同一文件上只有一个 CacheImpl
 */
public class CacheFetcher implements ArtifactFetcher {
    private final String mCacheDir;
    private CacheImpl mCache;

    public CacheFetcher() {
        this("request");
    }

    protected CacheFetcher(String cacheDir) {
        mCacheDir = cacheDir;
    }

    @Override
    public void init(Context context) {
        if (mCache == null) {
            mCache = new CacheImpl(context);
            mCache.setCacheDir(mCacheDir);
        }
    }

    @Override
    public Object getArtifact() {
        return mCache;
    }
}
