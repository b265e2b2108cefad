/*
 * Formats millisecond spans as hh:mm:ss countdown labels, and turns past timestamps into relative
 * Chinese labels measured against server-adjusted time.
 */
package unnamed;

import android.content.Context;

public class TimeFormatter {

    public final static int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR = 60 * 60;


    public static String formatDuration(long delta) {
        // Milliseconds are truncated to whole seconds. Example: 3,725,400 ms gives 3725 s, which
        // splits into 01:02:05.
        int time = (int) (delta / 1000);

        int hour = time / SECONDS_PER_HOUR;
        int minute = (time - hour * SECONDS_PER_HOUR) / SECONDS_PER_MINUTE;
        int second = time - hour * SECONDS_PER_HOUR - minute * SECONDS_PER_MINUTE;

        // Values under 10 get a leading zero; hours of 100 or more print all their digits.
        String _hour = hour >= 10 ? String.valueOf(hour) : "0" + hour;
        String _minute = minute >= 10 ? String.valueOf(minute) : "0" + minute;
        String _second = second >= 10 ? String.valueOf(second) : "0" + second;

        String string = _hour + ":" + _minute + ":" + _second + " 后焚毁";
        return string;
    }

    public static String formatTimeAgo(Context context, long d) {
        // d is a past timestamp in ms, compared with getServerTime(). Example: 150,000 ms earlier
        // gives 150 s, which falls in the minutes branch and prints 2 minutes ago.
        long time = AppPreferences.getInstance(context).getServerTime() - d;
        time = time / 1000;
        if (time < SECONDS_PER_MINUTE) {
            return "刚刚";
        } else if (time >= SECONDS_PER_MINUTE && time < SECONDS_PER_HOUR) {
            return String.format("%d分钟前", time / SECONDS_PER_MINUTE);
        } else if (time >= SECONDS_PER_HOUR && time < 24 * SECONDS_PER_HOUR) {
            return String.format("%d小时前", time / SECONDS_PER_HOUR);
        }

        // Anything a day old or older is counted in whole days.
        return String.format("%d天前", time / (24 * SECONDS_PER_HOUR));
    }
}
