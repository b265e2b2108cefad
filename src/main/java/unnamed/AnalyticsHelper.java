/*
 * Forwards a named event, with the given context, to the analytics SDK's MobclickAgent.
 */
package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsHelper {
    public static void logEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }
}
