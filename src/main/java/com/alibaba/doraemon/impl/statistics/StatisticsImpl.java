/*
 * Implements the Statistics interface as a thin facade: tracker setup, user id, custom duration
 * events, page records and uploads go to DoraemonUT static methods, and page performance and path
 * tracking are switched on and off through PerfActivityLifecycleCallbacks. Click timing is added
 * to a view by storing its report label under TouchTracker.PERF_VIEW_TAG and then either attaching
 * an AccessibilityTracker or wrapping the view's TouchDelegate in a TouchTracker. The only
 * instance state is the Context, which only initTBS uses.
 */
package com.alibaba.doraemon.impl.statistics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.impl.statistics.ut.DoraemonUT;
import com.alibaba.doraemon.statistics.Statistics;

import java.util.ArrayList;
import java.util.Properties;

public class StatisticsImpl implements Statistics {
	private Context mContext;

	public StatisticsImpl(Context context) {
		mContext = context;
	}

	@Override
	public void initTBS(String ttid, boolean debugMode, String appKey, String sercetKey) {
		DoraemonUT.init(mContext, ttid, debugMode, appKey, sercetKey);
	}

	@Override
	public void unInitTBS() {
		DoraemonUT.uninit();
	}

	@Override
	public void setUid(String uid) {
		DoraemonUT.setCurrentUserId(uid);
	}

	@Override
	public void startPagePerfStatistics(Filter filter) {
		PerfActivityLifecycleCallbacks.startPagePerfStatistics(filter);
	}

	@Override
	public void stopPagePerfStatistics() {
		PerfActivityLifecycleCallbacks.stopPagePerfStatistics();
	}

	@Override
	public void startPagePathStatistics(final Filter filter) {
		PerfActivityLifecycleCallbacks.startPagePathStatistics(filter);
	}

	@Override
	public void stopPagePathStatistics() {
		PerfActivityLifecycleCallbacks.stopPagePathStatistics();
	}

	@Override
	public void startCustomDurationStatistics(String name, Properties properties) {
		// Null or empty names are dropped silently; the same guard is on each custom duration
		// method here.
		if (!TextUtils.isEmpty(name)) {
			DoraemonUT.customEventBegin(name, properties);
		}
	}

	@Override
	public void endCustomDurationStatistics(String name, Properties properties) {
		if (!TextUtils.isEmpty(name)) {
			DoraemonUT.customEventEnd(name, properties);
		}
	}

	@Override
	public void startCustomDurationStatistics(String name, String label, String result) {
		if (!TextUtils.isEmpty(name)) {
			// EVENT_NAME always holds the name, while ACTION_NAME and DESCRIPTION are added only
			// when non-empty, which also keeps nulls out of Properties, whose put rejects them;
			// e.g. name "load" with an empty label gives just EVENT_NAME=load.
			Properties properties = new Properties();
			properties.put("EVENT_NAME", name);
			if (!TextUtils.isEmpty(label)) {
				properties.put("ACTION_NAME", label);
			}
			if (!TextUtils.isEmpty(result)) {
				properties.put("DESCRIPTION", result);
			}
			DoraemonUT.customEventBegin(name, properties);
		}
	}

	@Override
	public void endCustomDurationStatistics(String name) {
		if (!TextUtils.isEmpty(name)) {
			// Ends with null properties, so the end call carries no extra fields even when begin
			// used the three-string overload.
			DoraemonUT.customEventEnd(name, null);
		}
	}

	/**
	 * 添加页面控件点击响应时间统计
	 * @param view  控件
	 * @param label 统计上报用的控件名称
	 * @param clickListener 点击事件响应
	 */
	@Override
	public void addViewClickStatistics(View view, String label, View.OnClickListener clickListener) {
		if (view != null) {
			// The label goes on the view first so the click wrapper that TouchTracker installs can
			// read it back under the same tag when it reports the click.
			view.setTag(TouchTracker.PERF_VIEW_TAG, label);
			// On API 14 and later the accessibility tracker is tried first; the touch delegate
			// route runs only when attach returns false or on older versions, so the empty branch
			// means a successful attach needs no further step.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && AccessibilityTracker.attach(view, clickListener)) {
			} else {
				TouchDelegate oriDelegate = view.getTouchDelegate();
				// Views already holding a TouchTracker are skipped so repeated calls don't nest
				// trackers; any earlier delegate is kept inside the new tracker, which forwards
				// touches to it.
				if (!(oriDelegate instanceof TouchTracker)) {
					view.setTouchDelegate(new TouchTracker(view, oriDelegate, clickListener));
				}
			}
		}
	}

	@Override
	public void addListItemClickStatistics(final View listView, final String label, final View.OnClickListener clickListener) {
		// Only real ListView instances are handled; null or any other view is just logged as an
		// error.
		if (listView != null && listView instanceof ListView) {
			listView.setTag(TouchTracker.PERF_VIEW_TAG, label);
			ViewTreeObserver vto = listView.getViewTreeObserver();
			// The listener is never removed, so every layout pass re-scans the list's current
			// touchables and wraps views added since; the instanceof check keeps wrapped views
			// from being wrapped again.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// An IndexOutOfBoundsException while collecting or wrapping touchables is
					// swallowed, so that layout pass just stops wrapping.
					try {
						if (((ListView) listView).getTouchables().size() > 0) {
							ArrayList<View> touchableViews = ((ListView) listView).getTouchables();
							for (View view : touchableViews) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && AccessibilityTracker.attach(view, clickListener)) {
									continue;
								}
								TouchDelegate oriDelegate = view.getTouchDelegate();
								if (!(oriDelegate instanceof TouchTracker)) {
									view.setTouchDelegate(new TouchTracker(view, oriDelegate, clickListener));
								}
							}
						}
					} catch (IndexOutOfBoundsException e) {
					}
				}
			});
		} else {
			DoraemonLog.e("StatisticsImpl", "addListItemClickStatistics : listView invalid !");
		}
	}

    @Override
    public void addFragmentSwitchedTime(String fragmentName, Long millis) {
        PerfActivityLifecycleCallbacks.addFragmentSwitch(fragmentName, millis);
    }

	@Override
	public void recordStatistics(int statisticType, String pageName, String... args) {
		// Dispatches on fixed codes: 1 enters and 2 leaves a page, 513 reports a control click
		// with args, 514 an item click, 769 and 770 update or register the account named by
		// pageName; any other code does nothing.
		switch (statisticType) {
		case 1:
			DoraemonUT.enterPage(pageName);
			break;
		case 2:
			DoraemonUT.leavePage(pageName);
			break;
		case 513:
			DoraemonUT.ctrlClicked(pageName, args);
			break;
		case 514:
			// args[0] must be an integer string, e.g. "3" reports index 3; a missing or
			// non-numeric value throws here, before itemClicked's own catch.
			DoraemonUT.itemClicked(pageName, Integer.parseInt(args[0]));
			break;
		case 769:
			DoraemonUT.updateUserAccount(pageName);
			break;
		case 770:
			DoraemonUT.userRegister(pageName);
			break;
		}
	}

	@Override
	public void uploadStatistics() {
		DoraemonUT.forceUpload();
	}

}
