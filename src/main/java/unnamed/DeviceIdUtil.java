/*
 * Returns a device id that is worked out once and then cached in AuthStorage under the key "dd".
 * Later calls return the cached value. A telephony id is preferred, and a generated 15-character
 * id is used when none is available.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Random;

public class DeviceIdUtil {
    private static final String CACHE_KEY = "dd";

    /**
     * Taken once at class initialization and used as the seed for the Random in generateDeviceId.
     */
    private static final long START_TIME = System.currentTimeMillis();

    /**
     * Returns the cached device id, or creates and caches one.
     */
    public static String getDeviceId(Context context) {
        String deviceId = AuthStorage.getInstance().getValue(CACHE_KEY);

        // Any exception from the telephony lookup, such as a missing permission, is printed and
        // treated as having no id.
        if (TextUtils.isEmpty(deviceId)) {
            // generate deviceId
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = generateDeviceId();
            } else {
                // Spaces are removed and the result is left-padded with zeros to at least 15
                // characters, so "12345" becomes "000000000012345".
                deviceId = deviceId.replaceAll(" ", ""); // remove white space
                deviceId = deviceId.trim();
                // left-pad with zeros to at least 15 characters
                while (deviceId.length() < 15) {
                    deviceId = "0" + deviceId;
                }
            }

            // The id is stored only after it is derived, so later calls skip the lookup entirely.
            AuthStorage.getInstance().setValue(CACHE_KEY, deviceId);
        }

        return deviceId;
    }

    /**
     * Builds 7 time digits, then 6 model characters, then 2 random characters, for 15 characters
     * in all. A time ending in 1234567 with model "A1" begins "1234567A10000".
     */
    public static String generateDeviceId() {
        StringBuilder sb = new StringBuilder(17);

        final long now = System.currentTimeMillis();
        // last 7 number of time
        String c = Long.toString(now);
        sb.append(c.substring(c.length() - 7));

        // device model
        c = Build.MODEL.trim();
        while (c.length() < 6) {
            c += "0";
        }
        sb.append(c.substring(0, 6));

        // random two number
        Random random = new Random(START_TIME);
        c = Integer.toString(random.nextInt(100));
        while (c.length() < 2) {
            c += "0";
        }
        sb.append(c);

        return sb.toString();
    }
}
