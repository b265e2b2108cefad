package com.alibaba.doraemon.impl.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import android.view.View;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.statistics.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.Inflater;

import unnamed.Sender;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTrackerTest {

    private Statistics startTBS(boolean debugMode) {
        Doraemon.sContext = null;
        Doraemon.init(RuntimeEnvironment.getApplication());
        Statistics statistics = (Statistics) Doraemon.getArtifact("STATISTICS");
        Sender.saved.clear();
        statistics.initTBS("halo@android", debugMode, "halo", "secret");
        return statistics;
    }

    private static String sentBody() throws Exception {
        assertEquals(1, Sender.saved.size());
        byte[] pkg = Base64.decode(Sender.saved.values().iterator().next(), Base64.NO_WRAP);
        Inflater inflater = new Inflater();
        inflater.setInput(Arrays.copyOfRange(pkg, 22, pkg.length));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            out.write(buf, 0, inflater.inflate(buf));
        }
        return out.toString("UTF-8");
    }

    @Test
    public void pageAndClickReachTheSendersPackage() throws Exception {
        Statistics statistics = startTBS(false);
        statistics.startPagePathStatistics(new Statistics.Filter() {
            @Override
            public boolean accept(Activity activity) {
                return true;
            }
        });
        Robolectric.buildActivity(Activity.class).setup().pause();
        final View[] clicked = new View[1];
        View view = new View(RuntimeEnvironment.getApplication());
        statistics.addViewClickStatistics(view, "send", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        });
        view.performClick();
        statistics.unInitTBS();

        assertEquals(view, clicked[0]);
        String body = sentBody();
        assertTrue(body, body.contains("Page_Activity||2001||"));
        assertTrue(body, body.contains("Page_Activity||2101||Page_Activity_Button-send"));
    }

    @Test
    public void uncaughtCrashOfADaemonThreadIsRecordedAndSent() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Statistics statistics = startTBS(true);
        statistics.recordStatistics(1, "Main");
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        worker.setDaemon(true);
        worker.start();
        worker.join();
        statistics.unInitTBS();
        Thread.setDefaultUncaughtExceptionHandler(before);

        String body = sentBody();
        assertTrue(body, body.contains("Page_Main||1||"));
        assertTrue(body, body.contains("IllegalStateException: boom"));
    }
}
