/*
 * Reads the signed-in user's id from AppPreferences and compares it with a message's sender id to
 * tell whether the current user sent that message.
 */
package unnamed;

import android.content.Context;

import com.alibaba.wukong.im.Message;

public class CurrentUserHelper {

    private CurrentUserHelper(){}

    public static long getCurrentUserId(Context context) {
        return AppPreferences.getInstance(context).getUserId();
    }

    public static boolean isSelfMessage(Context context, Message msg) {
        return getCurrentUserId(context) == msg.senderId();
    }

}
