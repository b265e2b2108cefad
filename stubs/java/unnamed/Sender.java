package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the usertrack SDK's sender, the analytics upload (an outside service): it keeps the packages
 * it is handed in {@link #saved}, one store as the upload server would have, and sends nothing.
 */
public class Sender {

    public static final Map<String, String> saved = new LinkedHashMap<String, String>();

    public Sender(PersistentConfigFactory storage, SessionInfo sessionInfo) {
    }

    public synchronized void save(String key, String base64Package) {
        saved.put(key, base64Package);
    }
}
