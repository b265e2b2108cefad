package com.alibaba.doraemon.impl.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.statistics.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.UserTrackApi;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTrackerTest {

    private Statistics statistics() {
        Doraemon.sContext = null;
        Doraemon.init(RuntimeEnvironment.getApplication());
        return (Statistics) Doraemon.getArtifact("STATISTICS");
    }

    @Test
    public void resumedActivityEntersPageThroughUserTrackApi() {
        Statistics statistics = statistics();
        statistics.startPagePathStatistics(new Statistics.Filter() {
            @Override
            public boolean accept(Activity activity) {
                return true;
            }
        });
        UserTrackApi.calls.clear();
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertTrue(UserTrackApi.calls.toString(), UserTrackApi.calls.contains("enterPage:Activity"));
        assertTrue(UserTrackApi.calls.toString(), UserTrackApi.calls.contains("leavePage:Activity"));
    }

    @Test
    public void trackedClickReachesListenerAndUserTrackApi() {
        final View[] clicked = new View[1];
        View view = new View(RuntimeEnvironment.getApplication());
        statistics().addViewClickStatistics(view, "send", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        });
        UserTrackApi.calls.clear();
        view.performClick();
        assertEquals(view, clicked[0]);
        assertTrue(UserTrackApi.calls.toString(), UserTrackApi.calls.contains("ctrlClick:send"));
    }
}
