package unnamed;

import android.os.SystemClock;

/**
 * 详情页唯一的倒计时 (阅后即焚): 每 step 毫秒在主线程回调剩余时间, 到 0 时回调 onFinish.
 * 新的 start 会取代正在走的倒计时.
 */
public class CountdownTimer {

    private static Runnable ticker;

    public static void start(final long remain, final long step, final CountdownListener listener) {
        reset();
        final long end = SystemClock.elapsedRealtime() + remain;
        ticker = new Runnable() {
            @Override
            public void run() {
                long left = end - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    ticker = null;
                    listener.onFinish();
                    return;
                }
                listener.onTick(left);
                MainThreadHandler.postDelayed(this, Math.min(step, left));
            }
        };
        MainThreadHandler.postDelayed(ticker, Math.min(step, Math.max(remain, 0)));
    }

    public static void reset() {
        if (ticker != null) {
            MainThreadHandler.removeCallback(ticker);
            ticker = null;
        }
    }
}
