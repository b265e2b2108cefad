package com.alibaba.doraemon;

import android.content.Context;

/**
 * 组件获取器：Doraemon.init 按 manifest 的 meta-data 创建并注册，getArtifact 返回组件
 */
public interface ArtifactFetcher {
    void init(Context context);

    Object getArtifact();
}
