package com.alibaba.doraemon.impl.audio;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.cache.CacheEntity;
import com.alibaba.doraemon.impl.request.NetworkResponse;
import com.alibaba.doraemon.impl.request.OutInputStream;
import com.alibaba.doraemon.request.CacheClient;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.Response;

/**
 * 语音文件的磁盘缓存(AUDIOCACHE)，只保存数据
 */
public class AudioCache implements CacheClient {
    public static final String AUDIOCACHE_ARTIFACT = "AUDIOCACHE";

    @Override
    public boolean onSaveData(Response response, Request request) {
        if (response.getResponseBody() == null) {
            return false;
        }
        Cache cache = (Cache) Doraemon.getArtifact(AUDIOCACHE_ARTIFACT);
        return cache.write(request.getCacheKey(), response.getResponseBody().toBytes(), null);
    }

    @Override
    public Response onReadData(Request request) {
        Cache cache = (Cache) Doraemon.getArtifact(AUDIOCACHE_ARTIFACT);
        CacheEntity entity = cache.read(request.getCacheKey());
        return entity == null ? null : new NetworkResponse(200, null, OutInputStream.fromBytes(entity.getCacheData()));
    }
}
