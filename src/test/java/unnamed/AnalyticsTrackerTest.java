package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.Inflater;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    private TrackerSession startSession(String name) {
        TrackerSession session = TrackerSession.register(name);
        session.setEnvironment(RuntimeEnvironment.getApplication());
        session.getRuntime().getExceptionReporter().getDispatcher().setAppKey("halo", "secret");
        assertTrue(session.start());
        return session;
    }

    private static String sentBody(Sender sender) throws Exception {
        assertEquals(1, sender.saved.size());
        byte[] pkg = Base64.decode(sender.saved.values().iterator().next(), Base64.NO_WRAP);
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
    public void committedEventIsQueuedBufferedAndHandedToTheSender() throws Exception {
        TrackerSession session = startSession("trackerevent");
        Sender sender = session.getRuntime().getSender();
        session.getRuntime().getExceptionReporter().commitEventArgs("Page_Main", 19999, "tap", "b", "c");
        session.destroy();

        String body = sentBody(sender);
        assertTrue(body, body.contains("_ak=halo"));
        assertTrue(body, body.contains("Page_Main||19999||tap"));
    }

    @Test
    public void withoutAppSecretTheSessionDoesNotStart() {
        TrackerSession session = TrackerSession.register("trackernokey");
        session.setEnvironment(RuntimeEnvironment.getApplication());
        assertEquals(false, session.start());
    }

    @Test
    public void uncaughtExceptionOfADaemonThreadIsRecordedAndSent() throws Exception {
        TrackerSession session = startSession("trackercrash");
        Sender sender = session.getRuntime().getSender();
        session.getRuntime().getExceptionReporter().enterPage("Page_Main");
        final CrashHandler handler = session.getRuntime().getUploadScheduler();
        final Thread[] crashed = new Thread[1];
        handler.enableDaemonCapture();
        handler.setDaemonCrashListener(new UserTrackApi.Listeners.DaemonCrashListener() {
            @Override
            public void onDaemonThreadCrash(Thread thread) {
                crashed[0] = thread;
            }
        });
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        worker.setDaemon(true);
        worker.setUncaughtExceptionHandler(handler);
        worker.start();
        worker.join();
        session.destroy();

        assertEquals(worker, crashed[0]);
        String body = sentBody(sender);
        assertTrue(body, body.contains("Page_Main||1||"));
        assertTrue(body, body.contains("IllegalStateException: boom"));
    }

    @Test
    public void caughtExceptionIsCountedOncePerStack() {
        TrackerSession session = startSession("trackercaught");
        CrashHandler handler = session.getRuntime().getUploadScheduler();
        IllegalStateException crash = new IllegalStateException("boom");
        handler.recordCrash(crash);
        handler.recordCrash(crash);
        assertEquals(1, handler.reportPendingCrashes());
        assertEquals(0, handler.reportPendingCrashes());
        session.destroy();
    }
}
