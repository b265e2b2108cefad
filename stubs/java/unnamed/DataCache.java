package unnamed;

/** Stand-in for the usertrack SDK's local cache (outside code that can't be had): it holds nothing. */
public class DataCache {

    public void flush() {
    }

    public void markRefresh() {
    }
}
