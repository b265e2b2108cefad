/*
 * Turns performance measurements into tracker events with fixed event ids: each static method
 * forwards a page name, event id and values to DoraemonUT.commitPerfEvent, and page switches are
 * also written to the debug log. The protected constructor registers
 * PerfActivityLifecycleCallbacks with the lifecycle monitor artifact, so creating an instance is
 * what hooks activity events up.
 */
package com.alibaba.doraemon.impl.statistics;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.impl.statistics.ut.DoraemonUT;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;
import com.alibaba.doraemon.utils.MemoryUtil;

public class StatisticsLog {
	private static final String TAG = "PerformanceLog";
	private static final int EVENT_ID_PAGE_SWITCH = 62003;
	private static final int EVENT_ID_PAGE_CONTENT_LOAD = 62004;
	private static final int EVENT_LAUNCH_TIME = 62005;

	private static final int EVENT_MEM_USED = 62100;

	public static final int EVENT_POWER_CONSUME = 62080;

	protected StatisticsLog() {
		((LifecycleMonitor) Doraemon.getArtifact("LIFECYCLE")).registerActivityLifecycleCallbacks(new PerfActivityLifecycleCallbacks());
	}

	/**
	 * The tracker gets "switch", the duration and "previous-current", e.g. Home, Detail and 120
	 * give "Home-Detail" with 120; pageImpl only reaches the debug log.
	 */
	public static void logPageSwitch(String previousPage, String currentPage, long duration, String pageImpl) {
		// Performance Log
		DoraemonLog.d(TAG, "switch:" + previousPage + "-" + currentPage + "|" + duration + "|" + pageImpl);

		// UT Log
		DoraemonUT.commitPerfEvent("Page_Switch", EVENT_ID_PAGE_SWITCH, "switch", duration, previousPage + "-" + currentPage);
	}

	public static void logPageLoadAfterClick(String currentPage, long duration, String args) {
		logPageLoadContent(currentPage, duration, "click", args);
	}

	public static void logPageLoadForEachSteps(String currentPage, long duration, String args) {
		logPageLoadContent(currentPage, duration, "load", args);
	}

	public static void logPerfEvent(String pageName, int event, long duration, String argk, String argv) {
		DoraemonUT.commitPerfEvent(pageName, event, argk, duration, null, argv);
	}

	/**
	 * The third parameter becomes the tracker's first value ("click" or "load" from the callers
	 * above) and pageImpl is sent as the trailing string.
	 */
	private static void logPageLoadContent(String currentPage, long duration, String args, String pageImpl) {
		DoraemonUT.commitPerfEvent(currentPage, EVENT_ID_PAGE_CONTENT_LOAD, args, duration, null, pageImpl);
	}

	public static void logLaunchTime(final long lanunchTime) {
		DoraemonUT.commitPerfEvent("Page_Launch", EVENT_LAUNCH_TIME, null, lanunchTime, null);
	}

	public static void logMemUsed(String memFrom) {
		// Sends the second entry of MemoryUtil.getHeapDalvik() divided by 1024 as the value,
		// tagged with where the reading came from.
		DoraemonUT.commitPerfEvent("Page_Mem", EVENT_MEM_USED, null, MemoryUtil.getHeapDalvik()[1] / 1024L, memFrom);
	}

	public static void logBattery(String battery, String[] pagesItems) {
		DoraemonUT.commitPerfEvent("Page_Battery", EVENT_POWER_CONSUME, null, battery, null, pagesItems);
	}

}
