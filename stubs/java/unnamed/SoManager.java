package unnamed;

import android.content.Context;

/** Stand-in for the usertrack SDK's native library loader (outside code that can't be had): no library is loaded. */
public class SoManager {

    public static SoManager getInstance(Context context) {
        return new SoManager();
    }

    public SoLoader load() {
        return new SoLoader();
    }

    public static class SoLoader {
        public boolean isLoaded() {
            return false;
        }
    }
}
