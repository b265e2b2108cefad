package unnamed;

import android.content.Context;

import com.taobao.statistic.CT;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the Taobao usertrack SDK facade (an outside analytics service): every call is recorded in
 * {@link #calls} and nothing is sent.
 */
public class UserTrackApi {

    public static final List<String> calls = new ArrayList<String>();

    public static final Tracker tracker = new Tracker();
    public static final EventTracker eventTracker = new EventTracker();
    public static final ItemTracker itemTracker = new ItemTracker();

    private static void record(String call) {
        calls.add(call);
    }

    public static void init(Context context) {
        record("init");
    }

    public static void enableDebug() {
        record("enableDebug");
    }

    public static void setTtid(String ttid) {
        record("setTtid:" + ttid);
    }

    public static void setAppKey(String appKey, String secret) {
        record("setAppKey:" + appKey);
    }

    public static void useDefaultKey() {
        record("useDefaultKey");
    }

    public static void startService() {
        record("startService");
    }

    public static void destroy() {
        record("destroy");
    }

    public static void shutdown() {
        record("shutdown");
    }

    public static void updateUserAccount(String nick) {
        record("updateUserAccount:" + nick);
    }

    public static void userRegister(String nick) {
        record("userRegister:" + nick);
    }

    public static class Tracker {
        public void enterPage(String page, String... args) {
            record("enterPage:" + page);
        }

        public void leavePage(String page, String... args) {
            record("leavePage:" + page);
        }

        public void ctrlClick(CT type, String control, String... args) {
            record("ctrlClick:" + control);
        }

        public void flush() {
            record("flush");
        }
    }

    public static class EventTracker {
        public void beginEvent(String eventId, Properties properties) {
            record("beginEvent:" + eventId);
        }

        public void endEvent(String eventId, Properties properties) {
            record("endEvent:" + eventId);
        }

        public void commit(int eventId) {
            record("commit:" + eventId);
        }

        public void commit(int eventId, Object arg1) {
            commit(eventId);
        }

        public void commit(int eventId, Object arg1, Object arg2) {
            commit(eventId);
        }

        public void commit(int eventId, Object arg1, Object arg2, Object arg3) {
            commit(eventId);
        }

        public void commit(int eventId, Object arg1, Object arg2, Object arg3, String... kvs) {
            commit(eventId);
        }

        public void commit(String page, int eventId, Object arg1, Object arg2, Object arg3, String... kvs) {
            record("commit:" + page + ":" + eventId);
        }
    }

    public static class ItemTracker {
        public void itemClick(CT type, String control, int index) {
            record("itemClick:" + control + ":" + index);
        }
    }

    public static class Listeners {
        public static void setup() {
            record("Listeners.setup");
        }

        public static void attach() {
            record("Listeners.attach");
        }

        public static void enable() {
            record("Listeners.enable");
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
