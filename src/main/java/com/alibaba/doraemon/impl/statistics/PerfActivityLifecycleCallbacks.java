package com.alibaba.doraemon.impl.statistics;

import android.app.Activity;
import android.os.SystemClock;

import com.alibaba.doraemon.impl.statistics.ut.DoraemonUT;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.statistics.Statistics.Filter;

/**
 * 页面统计：页面路径(进入/离开页面)与页面切换耗时
 */
public class PerfActivityLifecycleCallbacks extends ActivityLifecycleCallbacksCompat {

    private static Filter sPerfFilter;
    private static Filter sPathFilter;
    private static String sLastPage;
    private static long sLastSwitchTime;

    public static void startPagePerfStatistics(Filter filter) {
        sPerfFilter = filter;
    }

    public static void stopPagePerfStatistics() {
        sPerfFilter = null;
    }

    public static void startPagePathStatistics(Filter filter) {
        sPathFilter = filter;
    }

    public static void stopPagePathStatistics() {
        sPathFilter = null;
    }

    public static void addFragmentSwitch(String fragmentName, Long millis) {
        if (sPerfFilter != null) {
            StatisticsLog.logPageSwitch(sLastPage, fragmentName, millis == null ? 0 : millis, "fragment");
            sLastPage = fragmentName;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Filter pathFilter = sPathFilter;
        if (pathFilter != null && pathFilter.accept(activity)) {
            DoraemonUT.enterPage(activity);
        }
        Filter perfFilter = sPerfFilter;
        if (perfFilter != null && perfFilter.accept(activity)) {
            String page = activity.getClass().getSimpleName();
            StatisticsLog.logPageSwitch(sLastPage, page, SystemClock.elapsedRealtime() - sLastSwitchTime, "activity");
            sLastPage = page;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Filter pathFilter = sPathFilter;
        if (pathFilter != null && pathFilter.accept(activity)) {
            DoraemonUT.leavePage(activity);
        }
        sLastSwitchTime = SystemClock.elapsedRealtime();
    }
}
