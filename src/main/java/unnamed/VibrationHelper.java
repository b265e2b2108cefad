/*
 * Gets the system Vibrator from the given context and vibrates once for 100 milliseconds.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100L);
    }

}
