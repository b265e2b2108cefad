/*
 * Combines an activity leak monitor and a memory use monitor, both built from the same Context, so
 * that one start or stop call reaches both of them.
 */
package com.alibaba.doraemon.impl.leak;

import android.content.Context;

import com.alibaba.doraemon.impl.leak.activity.ActivityLeakMonitor;
import com.alibaba.doraemon.impl.leak.memory.MemoryUseMonitor;
import com.alibaba.doraemon.leak.LeakMonitor;

public class LeakMonitorImpl implements LeakMonitor {
	private ActivityLeakMonitor mActivityLeakMonitor;
	private MemoryUseMonitor mMemoryUseMonitor;

	public LeakMonitorImpl(Context context) {
		mActivityLeakMonitor = new ActivityLeakMonitor(context);
		mMemoryUseMonitor = new MemoryUseMonitor(context);
	}

	/**
	 * The activity monitor is started before the memory monitor, and stopMonitor uses the same
	 * order.
	 */
	public void startMonitor() {
		mActivityLeakMonitor.startMonitor();
		mMemoryUseMonitor.startMonitor();
	}

	public void stopMonitor() {
		mActivityLeakMonitor.stopMonitor();
		mMemoryUseMonitor.stopMonitor();
	}
}
