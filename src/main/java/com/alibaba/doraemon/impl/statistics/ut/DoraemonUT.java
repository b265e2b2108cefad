/*
 * Wraps the UserTrackApi tracker behind static methods: setup and teardown, page enter and leave,
 * click and item events, custom begin and end events, numbered event commits and network metrics.
 * Shared static state holds the current user id, which is prepended to page arguments, and the
 * library config (network event id, track, error and perf flags, sampling rate) set by
 * initLibConfig and read by HttpTransportMetric and networkEvent. Page, click, network, teardown
 * and upload calls catch every Throwable so tracking failures stay inside, while the commit,
 * custom event and account methods let exceptions through.
 */
package com.alibaba.doraemon.impl.statistics.ut;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.doraemon.DoraemonLog;
import com.taobao.statistic.CT;

import java.util.Properties;

import unnamed.UserTrackApi;

/**
 * UT上报
 */
public class DoraemonUT {

	/**
	 * Event id for network reports until initLibConfig replaces it.
	 */
	private static int NETWORKEVENTID = 61002;
	/**
	 * Public and mutable; together with ERROR it decides whether new HttpTransportMetric objects
	 * report network data.
	 */
	public static boolean TRACKSTATUS = false;
	private static boolean ERROR = false;
	private static boolean PERF = false;

	/**
	 * Sampling percentage for network reports, compared with a random 0 to 99 in isRateUT; the
	 * default 100 lets every report through.
	 */
	private static int RATE = 100;

	/**
	 * Set by setCurrentUserId and read by every enterPage and leavePage overload; null or empty
	 * means no userId prefix.
	 */
	private static String sCurrentUserId = null;

	public static void customEventBegin(final String eventId, final Properties properties) {
		UserTrackApi.eventTracker.beginEvent(eventId, properties);
	}

	public static void customEventEnd(final String eventID, final Properties properties) {
		UserTrackApi.eventTracker.endEvent(eventID, properties);
	}

	/**
	 * Reports a button-type control click; any failure in the tracker call is swallowed.
	 */
	public static void ctrlClicked(String controlName, String... params) {
		try {
			UserTrackApi.tracker.ctrlClick(CT.Button, controlName, params);
		} catch (Throwable e) {
		}

	}

	public static void itemClicked(String ctrlName, int index) {
		try {
			UserTrackApi.itemTracker.itemClick(CT.Button, ctrlName, index);
		} catch (Throwable e) {
		}
	}

	public static void setCurrentUserId(String sCurrentUserId) {
		DoraemonUT.sCurrentUserId = sCurrentUserId;
	}

	public static void enterPage(String name) {
		enterPage(name, null);
	}

	public static void enterPage(String name, String enterPageArgs) {
		try {
			// Without a user id the extra argument is sent alone, possibly as a one-element array
			// holding null; with one, it becomes "userId=<id>" plus ",<extra>" when non-empty,
			// e.g. id 42 and "from=push" give "userId=42,from=push".
			if (TextUtils.isEmpty(sCurrentUserId)) {
				UserTrackApi.tracker.enterPage(name, new String[] { enterPageArgs });
			} else {
				String args = "userId=" + sCurrentUserId;
				if (!TextUtils.isEmpty(enterPageArgs)) {
					args += "," + enterPageArgs;
				}
				UserTrackApi.tracker.enterPage(name, new String[] { args });
			}
		} catch (Throwable e) {
		}

	}

	public static void leavePage(String name) {
		leavePage(name, null);

	}

	public static void leavePage(String name, String leavePageArgs) {
		try {
			if (TextUtils.isEmpty(sCurrentUserId)) {
				// Same userId prefix rule as enterPage, but the argument goes to the tracker as a
				// single string, not an array.
				UserTrackApi.tracker.leavePage(name, leavePageArgs);
			} else {
				String args = "userId=" + sCurrentUserId;
				if (!TextUtils.isEmpty(leavePageArgs)) {
					args += "," + leavePageArgs;
				}
				UserTrackApi.tracker.leavePage(name, args);
			}
		} catch (Throwable e) {
		}

	}

	public static void enterPage(Activity activity) {
		enterPage(activity, null);

	}

	public static void enterPage(Activity activity, String enterPageArgs) {
		try {
			if (TextUtils.isEmpty(sCurrentUserId)) {
				// Activity overloads use the activity's simple class name as the page name, with
				// the same userId rule.
				UserTrackApi.tracker.enterPage(activity.getClass().getSimpleName(), new String[] { enterPageArgs });
			} else {
				String args = "userId=" + sCurrentUserId;
				if (!TextUtils.isEmpty(enterPageArgs)) {
					args += "," + enterPageArgs;
				}
				UserTrackApi.tracker.enterPage(activity.getClass().getSimpleName(), new String[] { args });
			}
		} catch (Throwable e) {
		}
	}

	public static void leavePage(Activity activity) {
		leavePage(activity, null);

	}

	public static void leavePage(Activity activity, String leavePageArgs) {
		try {
			if (TextUtils.isEmpty(sCurrentUserId)) {
				UserTrackApi.tracker.leavePage(activity.getClass().getSimpleName(), leavePageArgs);
			} else {
				String args = "userId=" + sCurrentUserId;
				if (!TextUtils.isEmpty(leavePageArgs)) {
					args += "," + leavePageArgs;
				}
				UserTrackApi.tracker.leavePage(activity.getClass().getSimpleName(), args);
			}
		} catch (Throwable e) {
		}
	}

	public static void commitEvent(int eventId, Object arg1, Object arg2, Object arg3, String... params) {
		UserTrackApi.eventTracker.commit(eventId, arg1, arg2, arg3, params);
	}

	public static void commitEvent(int eventId, Object arg1, Object arg2, Object arg3) {
		UserTrackApi.eventTracker.commit(eventId, arg1, arg2, arg3);
	}

	public static void commitEvent(int eventId, Object arg1, Object arg2) {
		UserTrackApi.eventTracker.commit(eventId, arg1, arg2);
	}

	public static void commitEvent(int eventId, Object arg1) {
		UserTrackApi.eventTracker.commit(eventId, arg1);
	}

	public static void commitEvent(int eventId) {
		UserTrackApi.eventTracker.commit(eventId);
	}

	public static void networkEvent(HttpTransportMetric metric) {
		try {
			// A metric is reported at most once: it must have been built with network reporting
			// on, pass sampling and not be marked yet; the mark is set before the report is built,
			// so later calls skip it even if the commit fails.
			if (metric.isNetworkCommit() && isRateUT() && !metric.isEvented()) {
				metric.setEvented(true);
				StringBuffer buffer = new StringBuffer();
				// getTime runs before getErrorCode, which matters because it may switch the code
				// to the truncated-content cause, and getReceiveByteCount adds the real content
				// length to its total on this call; e.g. a perf metric gives
				// "wt=350,fu=820,fd=4096,ec=0", a non-perf one just ",ec=0".
				if (metric.isPerf()) {
					buffer.append("wt=").append(metric.getTime()).append(",fu=").append(metric.getSendByteCount()).append(",fd=")
							.append(metric.getReceiveByteCount());
					// receiveContentLength defaults to -1, so cl and rl appear only when a length
					// was set.
					if (metric.receiveContentLength > 0) {
						buffer.append(",cl=").append(metric.receiveContentLength).append(",rl=").append(metric.receiveRealyContentLength);
					}
				}
				buffer.append(",ec=").append(metric.getErrorCode());
				// UT上报
				UserTrackApi.eventTracker.commit(NETWORKEVENTID, null, metric.getRid(), Integer.valueOf(metric.httpStatusCode),
						new String[] { buffer.toString() });
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Copies the values as given, with no checks; the public overload also sets the sampling rate.
	 */
	private static void initLibConfig(int networkUT, boolean trackstatus, boolean error, boolean perf) {
		NETWORKEVENTID = networkUT;
		TRACKSTATUS = trackstatus;
		ERROR = error;
		PERF = perf;
	}

	public static void initLibConfig(int networkUT, boolean trackstatus, boolean error, boolean perf, int rate) {
		initLibConfig(networkUT, trackstatus, error, perf);
		RATE = rate;
	}

	public static boolean isNetworkCommitEvent() {
		return TRACKSTATUS && ERROR;
	}

	public static boolean isPerf() {
		return PERF;
	}

	public static boolean isRateUT() {
		// Math.random() is in [0,1), so radom is 0 to 99: RATE 30 passes about 30% of calls, 100
		// always passes, 0 or less never does.
		int radom = (int) (Math.random() * 100);

		if (radom < RATE) {
			return true;
		} else {
			return false;
		}
	}

	public static void init(Context context, String ttid, boolean debugMode, String appKet, String secretKey) {

		// These three calls sit outside the try, so their exceptions reach the caller; failures in
		// the rest of setup are only logged.
		UserTrackApi.init(context);
		UserTrackApi.Listeners.setup();
		UserTrackApi.Listeners.attach();
		try {
			if (debugMode) {
				UserTrackApi.enableDebug();
				UserTrackApi.Listeners.enable();
			}

			UserTrackApi.setTtid(ttid);
			// The given key is used only when both it and the secret are non-empty; otherwise the
			// library's default key is used.
			if (!TextUtils.isEmpty(appKet) && !TextUtils.isEmpty(secretKey)) {
				UserTrackApi.setAppKey(appKet, secretKey);
			} else {
				UserTrackApi.useDefaultKey();
			}

			// The service starts last, after debug mode, ttid and key are set.
			UserTrackApi.startService();
		} catch (Throwable e) {
			DoraemonLog.d("DoraemonUT", "initUserTrackError--->>", e);
		}
	}

	public static void uninit() {
		try {
			UserTrackApi.destroy();
		} catch (Throwable e) {
			DoraemonLog.d("DoraemonUT", "initUserTrackError--->>", e);
		}
	}

	public static void updateUserAccount(String userNick) {
		// Empty nicknames are ignored without calling the tracker.
		if (!TextUtils.isEmpty(userNick)) {
			UserTrackApi.updateUserAccount(userNick);
		}
	}

	public static void userRegister(String userNick) {
		if (!TextUtils.isEmpty(userNick)) {
			UserTrackApi.userRegister(userNick);
		}
	}

	public static void forceUpload() {
		try {
			UserTrackApi.tracker.flush();
		} catch (Throwable e) {
			DoraemonLog.d("DoraemonUT", "forceUpload--->>", e);
		}
	}

	public static void commitPerfEvent(final String page, final int event, Object arg1, Object arg2, Object arg3, final String... argk) {
		UserTrackApi.eventTracker.commit(page, event, arg1, arg2, arg3, argk);
	}

	public static void commitPerfEvent(final String page, final int event, Object arg1, Object arg2, Object arg3) {
		// An empty array selects the six-argument form with no trailing strings.
		commitPerfEvent(page, event, arg1, arg2, arg3, new String[0]);
	}

	public static void commitPerfEvent(final int event, Object... args) {
		// Chooses the tracker overload by count: none or null commits just the id, one to three
		// map to matching overloads, a fourth must be a String (it is cast) and goes in as a
		// one-element array, and five or more commit nothing.
		if (args == null || args.length == 0) {
			UserTrackApi.eventTracker.commit(event);
		} else {
			switch (args.length) {
			case 1:
				UserTrackApi.eventTracker.commit(event, args[0]);
				break;
			case 2:
				UserTrackApi.eventTracker.commit(event, args[0], args[1]);
				break;
			case 3:
				UserTrackApi.eventTracker.commit(event, args[0], args[1], args[2]);
				break;
			case 4:
				UserTrackApi.eventTracker.commit(event, args[0], args[1], args[2], new String[] { (String) args[3] });
				break;
			default:
				break;
			}
		}
	}
}
