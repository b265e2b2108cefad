package unnamed;

/** Stand-in for the usertrack SDK's error callback (outside code that can't be had). */
public interface ErrorListener {
}
