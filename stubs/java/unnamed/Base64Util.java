package unnamed;

import android.util.Base64;

/** Stand-in for the usertrack SDK's Base64 helper (outside code that can't be had): hands on to android.util.Base64. */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
