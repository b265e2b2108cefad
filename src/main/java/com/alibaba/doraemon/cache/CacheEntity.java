/*
 * Read-only view of one cache entry: its data bytes and its description bytes.
 */
package com.alibaba.doraemon.cache;

public interface CacheEntity {
    public byte[] getCacheData();
    public byte[] getCacheDescription();
}
