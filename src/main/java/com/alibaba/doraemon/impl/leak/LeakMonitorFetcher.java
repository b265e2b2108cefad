/*
 * Makes a LeakMonitorImpl available through the ArtifactFetcher interface. getArtifact returns
 * null until init has built the monitor from the given Context.
 */
package com.alibaba.doraemon.impl.leak;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;
import com.alibaba.doraemon.leak.LeakMonitor;

public class LeakMonitorFetcher implements ArtifactFetcher {
	private LeakMonitor monitor;

	@Override
	public Object getArtifact() {
		return monitor;
	}

	@Override
	public void init(Context context) {
		monitor = new LeakMonitorImpl(context);
	}

}
