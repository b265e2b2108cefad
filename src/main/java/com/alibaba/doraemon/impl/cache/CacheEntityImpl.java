/*
 * Pairs one cache entry's data and description arrays, as built by CacheImpl.read; the arrays are
 * stored and returned as given, not copied, so callers share them.
 */
package com.alibaba.doraemon.impl.cache;

import com.alibaba.doraemon.cache.CacheEntity;

public class CacheEntityImpl implements CacheEntity {
    private byte[] mData;
    private byte[] mDescription;

    public CacheEntityImpl(byte[] data, byte[] description) {
        mData = data;
        mDescription = description;
    }

    @Override
    public byte[] getCacheData() {
        return mData;
    }

    @Override
    public byte[] getCacheDescription() {
        return mDescription;
    }

}
