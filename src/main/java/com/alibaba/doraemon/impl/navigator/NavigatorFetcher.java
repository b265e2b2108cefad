package com.alibaba.doraemon.impl.navigator;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;

/**
 * <p>
 * Package: com.alibaba.doraemon.impl.navigator
 * </p>
 * <p>
 * Description: 导航器获取处理器
 * </p>
 */
public class NavigatorFetcher implements ArtifactFetcher {
	@Override
	public Object getArtifact() {
		return new NavigatorImpl();
	}

	@Override
	public void init(Context ctx) {

	}

}
