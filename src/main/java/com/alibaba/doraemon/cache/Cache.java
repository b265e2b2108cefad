package com.alibaba.doraemon.cache;

/**
 * 用来操作cache，比如删除，清空，替换等
 * 会自动创建指定的缓存空间
 *
 */
public interface Cache {
    /**
     * Artifact name for the cache service.
     */
    public static final String CACHE_ARTIFACT = "CACHE";
    
    /**
     * The directory name is resolved under the storage root the implementation chooses.
     */
    void setCacheDir(String pathname);
    /**
     * 从缓存中读取key为filepath的缓存对象
     * 如果filepath不存在，则返回null
     * @param filepath
     * @return
     */
    CacheEntity read(String filepath);
    /**
     * 向缓存中写入key为filepath的数据，如果key已经存在，则覆盖之
     * @param filepath
     * @param data
     * @param description
     * @return
     */
    boolean write(String filepath,byte[] data, byte[] description);
    /**
     * 从缓存中删除key为filepath的缓存对象
     * 如果filepath不存在，则只返回false
     * @param filepath
     * @return
     */
    boolean remove(String filepath);
    
    /**
     * Size as reported by the underlying cache store.
     */
    long getCacheSize();
    /**
     * 清除所有缓存
     * @return
     */
    boolean clear(); 
    /**
     * 为0时不使用sdcard缓存
     * @param appCacheFactor
     */
    void setSdcardFactor(float appCacheFactor);
    /**
     * Factor for the in-app cache used when sdcard cache is not used; 0 disables it.
     */
    void setAppCacheFactor(float appCacheFactor);
    /**
     * 关闭连接
     */
    void close();
}
