package com.alibaba.doraemon.statistics;

import android.app.Activity;
import android.view.View;

import java.util.Properties;

/**
 * 统计：UT 初始化、页面性能与路径、自定义时长、控件点击
 */
public interface Statistics {
    void initTBS(String ttid, boolean debugMode, String appKey, String sercetKey);

    void unInitTBS();

    void setUid(String uid);

    void startPagePerfStatistics(Filter filter);

    void stopPagePerfStatistics();

    void startPagePathStatistics(Filter filter);

    void stopPagePathStatistics();

    void startCustomDurationStatistics(String name, Properties properties);

    void endCustomDurationStatistics(String name, Properties properties);

    void startCustomDurationStatistics(String name, String label, String result);

    void endCustomDurationStatistics(String name);

    void addViewClickStatistics(View view, String label, View.OnClickListener clickListener);

    void addListItemClickStatistics(View listView, String label, View.OnClickListener clickListener);

    void addFragmentSwitchedTime(String fragmentName, Long millis);

    void recordStatistics(int statisticType, String pageName, String... args);

    void uploadStatistics();

    /**
     * 选出要统计的页面
     */
    interface Filter {
        boolean accept(Activity activity);
    }
}
