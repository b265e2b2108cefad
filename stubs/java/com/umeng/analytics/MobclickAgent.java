package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK (an outside service): it records the calls it gets and sends nothing.
 */
public class MobclickAgent {

    public static final List<String> calls = new ArrayList<String>();

    public static void onEvent(Context context, String eventId) {
        calls.add("onEvent:" + eventId);
    }

    public static void onResume(Context context) {
        calls.add("onResume");
    }

    public static void onPause(Context context) {
        calls.add("onPause");
    }

    public static void onPageStart(String page) {
        calls.add("onPageStart:" + page);
    }

    public static void onPageEnd(String page) {
        calls.add("onPageEnd:" + page);
    }

    public static void updateOnlineConfig(Context context) {
        calls.add("updateOnlineConfig");
    }
}
