package com.alibaba.doraemon.impl.statistics;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

    @Test
    public void resumedActivityEntersPageThroughUserTrackApi() {
        Doraemon.sContext = null;
        Doraemon.init(RuntimeEnvironment.getApplication());
        Statistics statistics = (Statistics) Doraemon.getArtifact("STATISTICS");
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
}
