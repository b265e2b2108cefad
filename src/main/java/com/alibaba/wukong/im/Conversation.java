package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.io.Serializable;
import java.util.List;

/**
 * Implementations must stay serializable and define an ordering through compareTo.
 */
public interface Conversation extends Serializable, Comparable<Conversation> {

    /**
     * ConversationStatus
     */
    enum ConversationStatus {

        /**
         * Default
         */
        NORMAL(0),
        /**
         * leave conversation
         */
        QUIT(1),
        /**
         * leave conversation passive
         */
        KICKOUT(2),
        /**
         * offline conversation
         */
        OFFLINE(3),
        /**
         * hide conversation
         */
        HIDE(4);

        /**
         * The public field and typeValue() return the same number.
         */
        public final int value;

        private ConversationStatus(int value) {
            this.value = value;
        }

        public int typeValue() {
            return value;
        }

        /**
         * Codes with no constant fall back to NORMAL, so fromValue(9) reads as a NORMAL
         * conversation rather than failing.
         */
        public static ConversationStatus fromValue(int typeValue) {
            for (ConversationStatus type : ConversationStatus.values()) {
                if (type.typeValue() == typeValue) {
                    return type;
                }
            }
            return NORMAL;
        }
    }

    /**
     * Plain int constants, not an enum. Nothing here restricts type() to these three values.
     */
    public class ConversationType {

        /**
         * unknown session category.
         */
        public static final int UNKNOWN = 0;
        /**
         * P2P session category.
         */
        public static final int CHAT = 1;
        /**
         * Group session category.
         */
        public static final int GROUP = 2;
    }

    /**
     * conversation id
     */
    String conversationId();

    /**
     * the type of conversation
     */
    int type();

    /**
     * The open id of the other party
     */
    long getOtherOpenId();

    /**
     * return total member size
     */
    int totalMembers();

    /**
     * conversation title
     */
    String title();

    /**
     * extension
     */
    String extension(String key);

    /**
     * privateExtension
     */
    String privateExtension(String key);

    /**
     * conversation latest message
     */
    Message latestMessage();

    /**
     * Gets the conversation logo address.
     */
    String icon();

    /**
     * Get the description of conversation.
     */
    String description();

    /**
     * the draft message of the conversation
     */
    String draftMessage();

    /**
     * gets the creation time of conversation.
     */
    long createdAt();

    /**
     * the tag of the conversation
     */
    long tag();

    /**
     * number of unread messages
     */
    public int unreadMessageCount();

    /**
     * whether there are unread messages that mention me
     */
    public boolean hasUnreadAtMeMessage();

    /**
     * Check whether new message notifications are enabled for the conversation.
     */
    public boolean isNotificationEnabled();

    /**
     * session status
     */
    public ConversationStatus status();

    /**
     * get a message
     *
     * @param messageId
     * @param callback
     */
    void getMessage(long messageId, Callback<Message> callback);

    /**
     * List previous messages
     *
     * @param fromMsg
     * message, nil for latest
     * @param count
     * count you want
     * @param callback
     * {@link Callback} Callback for your get messages.
     */
    void listPreviousMessages(Message fromMsg, int count, Callback<List<Message>> callback);

    /**
     * List previous messages from among the locally
     *
     * @param fromMsg
     * message, nil for latest
     * @param count
     * count you want
     * @param msgContentType
     * message content type
     * @param callback
     * {@link Callback} Callback for your get messages.
     */
    public void listPreviousLocalMessages(Message fromMsg, int count, MessageContent.MessageContentType msgContentType, Callback<List<Message>> callback);

    /**
     * List next messages
     *
     * @param fromMsg
     * message, nil for latest
     * @param count
     * count you want
     * @param callback
     * {@link Callback} Callback for your get messages.
     */
    void listNextMessages(Message fromMsg, int count, Callback<List<Message>> callback);

    /**
     * List next messages from among the locally
     *
     * @param fromMsg
     * message, nil for latest
     * @param count
     * count you want
     * @param msgContentType
     * message content type
     * @param callback
     * {@link Callback} Callback for your get messages.
     */
    public void listNextLocalMessages(Message fromMsg, int count, MessageContent.MessageContentType msgContentType, Callback<List<Message>> callback);

    /**
     * synchronize messages from server recently
     */
    void sync();

    /**
     * add unread message count
     */
    public void addUnreadCount(int unreadCount);

    /**
     * reset unread message count
     */
    public void resetUnreadCount();

    /**
     * quit the conversation
     *
     * @param message
     * a message which you want to say goodbye to other members
     * @param callback
     * callback
     */
    void quit(Message message, Callback<Void> callback);

    /**
     * remove this conversation
     */
    void remove();

    /**
     * update conversation title
     *
     * @param message
     * a message which inform other members
     * @param callback
     * callback
     */
    void updateTitle(String title, Message message, Callback<Void> callback);

    /**
     * update conversation icon
     *
     * @param message
     * a message which inform other members
     * @param callback
     * callback
     */
    void updateIcon(String icon, Message message, Callback<Void> callback);

    /**
     * Update the description of conversation
     */
    void updateDescription(String description);

    /**
     * update draftMessage
     */
    void updateDraftMessage(String draftMessage);

    /**
     * update the tag of the conversation
     */
    void updateTag(long tag);

    /**
     * update the at-me status
     */
    public void updateAtMeStatus(boolean atMe);

    /**
     * enable or disable new message notifications for the conversation
     */
    public void updateNotification(boolean enabled, Callback<Void> callback);

    /**
     * update conversation extension
     *
     * @param key
     * @param value
     */
    void updateExtension(String key, String value);

    /**
     * set conversation stay on top
     *
     * @param isTop
     * @param callback
     */
    void stayOnTop(boolean isTop, Callback<Long> callback);

    /**
     * get conversation stay on top
     */
    long getTop();

    /**
     * is used to determine whether the session data is valid
     */
    public boolean isValid();
}
