package unnamed;

/** Stand-in for the usertrack SDK's realtime debug channel (an outside service): it sends nothing. */
public class RealtimeEventTracker {

    private static final RealtimeEventTracker instance = new RealtimeEventTracker();

    public static RealtimeEventTracker getInstance() {
        return instance;
    }

    public void trackEvent(String page, int eventId, String arg1, String arg2, String arg3, String... kvs) {
    }
}
