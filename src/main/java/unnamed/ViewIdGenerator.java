/*
 * Hands out view ids, using the platform's View.generateViewId() on API 17 and later and a static
 * counter on older versions.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private ViewIdGenerator() {
    }

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= 17) {
            return View.generateViewId();
        } else {
            // The compare-and-set loop keeps ids unique across threads. Values stay between 1 and
            // 0x00FFFFFF and wrap back to 1 after the top.
            for (; ; ) {
                final int result = nextId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1; // Roll over to 1, not 0.
                }
                if (nextId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }
}
