package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the usertrack SDK's persistent settings (outside code that can't be had), kept in the
 * SharedPreferences file named after its directory and name; nothing is written before commit().
 */
public class PersistentConfig {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public PersistentConfig(Context context, String dir, String name, boolean encrypted, boolean shared) {
        preferences = context.getSharedPreferences((dir + "_" + name).replace('/', '_').replace('.', '_'), Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
    }

    public void remove(String key) {
        editor.remove(key);
    }

    public boolean commit() {
        return editor.commit();
    }

    public void close() {
        editor.commit();
    }
}
