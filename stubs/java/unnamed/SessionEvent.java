package unnamed;

/** Stand-in for the usertrack SDK's session timestamp (outside code that can't be had). */
public class SessionEvent {

    private long timestamp;

    public SessionEvent(long timestamp) {
        this.timestamp = timestamp;
    }
}
