package unnamed;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.context.IMContext;
import com.alibaba.wukong.im.message.MessageImpl;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Checks of the arguments of the IM calls; a failed check reports to the callback on the main thread.
 */
public class ArgChecker {

    private static final SecureRandom RANDOM = new SecureRandom();

    // local message ids are negative: a message that the server has not numbered yet is offline
    private static final AtomicLong LOCAL_MID = new AtomicLong(-System.currentTimeMillis() * 1000);

    public static boolean check(Callback callback, IMContext context) {
        if (context == null || context.getOpenId() == 0) {
            fail(callback, "101004", "NOT_LOGIN_ERR");
            return false;
        }
        return true;
    }

    public static boolean check(Callback callback, Message message) {
        if (message != null && !(message instanceof MessageImpl)) {
            fail(callback, "101002", "PARAMETER_ERR: invalid message");
            return false;
        }
        return true;
    }

    public static boolean check(Callback callback, List list) {
        if (list == null || list.isEmpty()) {
            fail(callback, "101002", "PARAMETER_ERR: list is empty");
            return false;
        }
        return true;
    }

    public static long generateMid() {
        return LOCAL_MID.decrementAndGet();
    }

    public static long generateRandomId() {
        return RANDOM.nextLong() & Long.MAX_VALUE;
    }

    private static void fail(final Callback callback, final String code, final String reason) {
        if (callback != null) {
            AsyncUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onException(code, reason);
                }
            });
        }
    }
}
