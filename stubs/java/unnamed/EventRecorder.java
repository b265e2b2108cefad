package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * Stand-in for the usertrack SDK's event writer (outside code that can't be had): an event becomes one
 * "||"-joined trace in the realtime buffer of the StatsBufferManager; SDK-internal events go back through
 * the event queue.
 */
public class EventRecorder {

    private AppRuntime runtime;

    public EventRecorder(AppRuntime runtime) {
        this.runtime = runtime;
    }

    public boolean saveEvent(Date opTime, long sequence, String page, int eventId, String arg1, String arg2, String arg3, String... kvs) {
        StringBuilder trace = new StringBuilder();
        trace.append(opTime == null ? System.currentTimeMillis() : opTime.getTime()).append("||").append(sequence)
                .append("||").append(page).append("||").append(eventId).append("||").append(arg1).append("||")
                .append(arg2).append("||").append(arg3);
        if (kvs != null) {
            for (String kv : kvs) {
                trace.append("||").append(kv);
            }
        }
        try {
            runtime.getBufferManager().appendToRealtime(trace.toString().getBytes("UTF-8"));
            return true;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    public void recordEvent(String page, int eventId, String arg1, String arg2, String arg3, String... kvs) {
        RealtimeEventTracker.getInstance().trackEvent(page, eventId, arg1, arg2, arg3, kvs);
    }

    public void commitEvent(String page, int eventId, Object arg) {
        runtime.getExceptionReporter().commitEventArg(page, eventId, arg);
    }

    public void commitEvent(String page, int eventId, String arg1, String arg2, String arg3, String[] kvs) {
        runtime.getExceptionReporter().commitEventArgs(page, eventId, arg1, arg2, arg3, kvs);
    }

    public void commitEnterEvent(String pageKey, String flag) {
        commitEvent(pageKey, 2001, flag);
    }

    public void commitUpdateEvent(String pageKey, String flag) {
        commitEvent(pageKey, 2003, flag);
    }

    public void commitExitEvent(String pageKey, String flag) {
        commitEvent(pageKey, 2002, flag);
    }

    public void commitPending() {
    }

    public void flush() {
    }

    public void clearEvents() {
    }
}
