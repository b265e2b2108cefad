package com.alibaba.doraemon.impl.statistics;

import android.content.Context;

import com.alibaba.doraemon.ArtifactFetcher;
import com.alibaba.doraemon.statistics.Statistics;

public class StatisticsFetcher implements ArtifactFetcher {
    private Statistics mStatistics;

    @Override
    public void init(Context context) {
        if (mStatistics == null) {
            new StatisticsLog();
            mStatistics = new StatisticsImpl(context.getApplicationContext());
        }
    }

    @Override
    public Object getArtifact() {
        return mStatistics;
    }
}
