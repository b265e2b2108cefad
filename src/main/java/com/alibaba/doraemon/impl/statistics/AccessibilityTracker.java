package com.alibaba.doraemon.impl.statistics;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.doraemon.impl.statistics.ut.DoraemonUT;

/**
 * 通过AccessibilityDelegate跟踪控件点击
 */
public class AccessibilityTracker {

    public static boolean attach(final View view, final View.OnClickListener listener) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                super.sendAccessibilityEvent(host, eventType);
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    if (listener != null) {
                        listener.onClick(host);
                    }
                    DoraemonUT.ctrlClicked((String) host.getTag(TouchTracker.PERF_VIEW_TAG));
                }
            }
        });
        return true;
    }
}
