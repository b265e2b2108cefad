package unnamed;

import android.content.Context;

import com.taobao.statistic.CT;

import java.util.Properties;

/**
 * Front of the usertrack engine: one TrackerSession, its AppRuntime's EventQueue and its CrashHandler.
 */
public class UserTrackApi {

    private static TrackerSession session;

    public static final Tracker tracker = new Tracker();
    public static final EventTracker eventTracker = new EventTracker();
    public static final ItemTracker itemTracker = new ItemTracker();

    private static EventQueue queue() {
        return session.getRuntime().getExceptionReporter();
    }

    public static void init(Context context) {
        session = TrackerSession.register("");
        session.setEnvironment(context);
    }

    public static void enableDebug() {
        queue().getDispatcher().enableDebug();
    }

    public static void setTtid(String ttid) {
        queue().getDispatcher().setChannel(ttid);
    }

    public static void setAppKey(String appKey, String secret) {
        queue().getDispatcher().setAppKey(appKey, secret);
    }

    public static void useDefaultKey() {
        // the runtime keeps the key it was made with (the session's empty identifier) and no secret:
        // AppKeyCheckTask refuses it
    }

    public static void startService() {
        session.start();
    }

    public static void destroy() {
        session.destroy();
    }

    public static void shutdown() {
        destroy();
    }

    public static void updateUserAccount(String nick) {
        queue().updateUserAccount(nick, null);
    }

    public static void userRegister(String nick) {
        queue().userRegister(nick);
    }

    public static class Tracker {
        public void enterPage(String page, String... args) {
            queue().enterPage(page, args);
        }

        public void leavePage(String page, String... args) {
            queue().leavePage(page, args);
        }

        public void ctrlClick(CT type, String control, String... args) {
            queue().clickControlNoPageKvs(type.toString(), control, false, args);
        }

        public void flush() {
            queue().forceUpload();
        }
    }

    public static class EventTracker {
        public void beginEvent(String eventId, Properties properties) {
            queue().commitEventBegin(eventId, properties);
        }

        public void endEvent(String eventId, Properties properties) {
            queue().commitEventEnd(eventId, properties);
        }

        public void commit(int eventId) {
            queue().commitEventCount(null, eventId);
        }

        public void commit(int eventId, Object arg1) {
            queue().commitEventArg(null, eventId, arg1);
        }

        public void commit(int eventId, Object arg1, Object arg2) {
            queue().commitEventArgs(null, eventId, arg1, arg2, null);
        }

        public void commit(int eventId, Object arg1, Object arg2, Object arg3, String... kvs) {
            queue().commitEventArgs(null, eventId, arg1, arg2, arg3, kvs);
        }

        public void commit(String page, int eventId, Object arg1, Object arg2, Object arg3, String... kvs) {
            queue().commitEventArgs(page, eventId, arg1, arg2, arg3, kvs);
        }
    }

    public static class ItemTracker {
        public void itemClick(CT type, String control, int index) {
            queue().selectItemNoPage(type.toString(), control, index, false);
        }
    }

    public static class Listeners {
        public static void setup() {
            queue().getDispatcher().startCrashCapture();
        }

        public static void attach() {
            queue().getDispatcher().enableAutoRestart();
        }

        public static void enable() {
            session.getRuntime().getUploadScheduler().enableDaemonCapture();
        }

        public interface UncaughtListener {
            CrashInfo onUncaughtException(Thread thread, Throwable ex, CrashInfo info);
        }

        public interface DaemonCrashListener {
            void onDaemonThreadCrash(Thread thread);
        }
    }

    public interface InitFinishListener {
        void onInitFinish(int resultCode);
    }
}
