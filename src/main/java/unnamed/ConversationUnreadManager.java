package unnamed;

import android.content.Context;

import com.alibaba.wukong.im.Conversation;

/**
 * 会话的未读数, 以及会话只保留一天的规则.
 */
public class ConversationUnreadManager {

    public static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private static ConversationUnreadManager instance;

    public static synchronized ConversationUnreadManager getInstance() {
        if (instance == null) {
            instance = new ConversationUnreadManager();
        }
        return instance;
    }

    public int getUnreadCount(Conversation conversation) {
        return conversation == null ? 0 : conversation.unreadMessageCount();
    }

    public void incrementUnread(Conversation conversation) {
        if (conversation != null) {
            conversation.addUnreadCount(1);
        }
    }

    public void clearUnread(Conversation conversation) {
        if (conversation != null) {
            conversation.resetUnreadCount();
        }
    }

    /**
     * 会话从创建起 (按服务器时间) 超过 24 小时即过期, 不再显示.
     */
    public static boolean isOlderThanOneDay(Context context, Conversation conversation) {
        return AppPreferences.getInstance(context).getServerTime() - conversation.createdAt() > ONE_DAY;
    }
}
