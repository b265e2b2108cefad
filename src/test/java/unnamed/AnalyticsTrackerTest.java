package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    private TrackerSession startSession(String name) {
        TrackerSession session = TrackerSession.register(name);
        session.setEnvironment(RuntimeEnvironment.getApplication());
        session.getRuntime().getExceptionReporter().getDispatcher().setAppKey("halo", "secret");
        assertTrue(session.start());
        return session;
    }

    @Test
    public void withoutAppSecretTheSessionDoesNotStart() {
        TrackerSession session = TrackerSession.register("trackernokey");
        session.setEnvironment(RuntimeEnvironment.getApplication());
        assertEquals(false, session.start());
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
