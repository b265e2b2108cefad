package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Message of conversation
 * 
 */
public interface Message extends Serializable, Comparable<Message> {
    /**
     * conversation to which this message belongs
     * 
     * @return {@link Conversation}
     */
    Conversation conversation();

    /**
     * user identifier of sender
     * 
     * @return user identifier of sender
     */
    long senderId();

    /**
     * message identifier. maybe unique to message local id or message server id.
     * 
     * @return message identifier
     */
    long messageId();

    /**
     * get local message identifier
     * 
     * @return local message identifier
     */
    String localId();

    /**
     * message created timestamp by sender
     * 
     * @return message created timestamp by sender
     */
    long createdAt();

    /**
     * WuKong support only two type of message contents have been listed below<br>
     * <br>
     * {@link MessageType#COMMON}<br>
     * {@link MessageType#UNKNOWN}
     * 
     * @return {@link MessageType}
     */
    MessageType messageType();

    /**
     * creator type of this message
     * 
     * @return {@link CreatorType}
     */
    CreatorType creatorType();

    /**
     * a wrapper class for different types of messages, see
     * {@link MessageContent.MessageContentType}
     * 
     * @return {@link MessageContent}
     */
    MessageContent messageContent();

    /**
     * Current sending state of this message, one of MessageStatus.
     */
    MessageStatus status();

    /**
     * get extension which has been setted by this sender
     * 
     * @param key extension key
     * @return extension value
     */
    String privateExtension(String key);

    /**
     * update extension for self only
     * 
     * @param key extension key
     * @param value extension value
     */
    void updatePrivateExtension(String key, String value);

    /**
     * get extension which has been setted by sender
     * 
     * @param key extension key
     * @return extension value
     */
    String extension(String key);

    /**
     * get user define tag
     * 
     * @return custom tag
     */
    long tag();

    /**
     * get user define tag for self only
     * 
     * @return custom tag
     */
    long privateTag();

    /**
     * update user define tag for self only
     * 
     * @param tag custom tag
     */
    void updatePrivateTag(long tag);

    /**
     * Send message to a {@link Conversation}
     * 
     * @param conversation {@link Conversation} instance
     * @param callback {@link Callback} callback handler
     */
    void sendTo(Conversation conversation, Callback<Message> callback);

    /**
     * delete message
     * 
     * @param callback {@link Callback} callback handler
     */
    void delete(Callback<Void> callback);

    /**
     * Creator type
     * <p/>
     * {@link #SELF} message from self<br/>
     * {@link #SYSTEM} message from system<br/>
     * {@link #UNKNOWN} unknow value
     * 
     */
    public enum CreatorType {
        /**
         * These codes are what fromValue matches on; changing one changes which constant an int
         * maps to.
         */
        SELF(0x01),
        SYSTEM(0x02),
        UNKNOWN(0x7F);

        private int type;

        private CreatorType(int type) {
            this.type = type;
        }

        public int typeValue() {
            return this.type;
        }

        /**
         * Never returns null: any code other than 0x01 or 0x02 yields UNKNOWN.
         */
        public static CreatorType fromValue(int value) {
            for (CreatorType t : CreatorType.values()) {
                if (t.typeValue() == value) {
                    return t;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * Message type
     * <p/>
     * {@link #COMMON} common message, including text, image, file ............<br/>
     * {@link #UNKNOWN} unknow value
     * 
     */
    public enum MessageType {
        /**
         * Every code other than 0x01 resolves to UNKNOWN in fromValue.
         */
        COMMON(0x01),
        UNKNOWN(0x7F);

        private int type;

        private MessageType(int type) {
            this.type = type;
        }

        public int typeValue() {
            return this.type;
        }

        public static MessageType fromValue(int value) {
            for (MessageType t : MessageType.values()) {
                if (t.typeValue() == value) {
                    return t;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * message status
     */
    public enum MessageStatus {
        /**
         * Codes start at 0x1, so a zero code has no status here and resolves to UNKNOWN.
         */
        OFFLINE(0x1),
        SENDING(0x02),
        SENT(0x03),
        DELETED(0x04),
        UNKNOWN(0x7F);

        private int type;

        private MessageStatus(int type) {
            this.type = type;
        }

        public int typeValue() {
            return this.type;
        }

        /**
         * Never returns null: codes outside 0x01 to 0x04 and 0x7F yield UNKNOWN.
         */
        public static MessageStatus fromValue(int value) {
            for (MessageStatus t : MessageStatus.values()) {
                if (t.typeValue() == value) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Unlike the other enums here, 0x00 is used, for UNDELIVERED. A zero code is a real state, not
     * a fallback.
     */
    public enum ReadStatus {
        /**
         * not delivered, maybe sending or send failed
         */
        UNDELIVERED(0x00),
        /**
         * delivered but not read, maybe receiving or receive failed
         */
        UNREAD(0x01),
        /**
         * delivered and already read
         */
        READ(0x02),
        /**
         * undefined
         */
        UNKNOWN(0x7F);

        private int type;

        private ReadStatus(int type) {
            this.type = type;
        }

        public int typeValue() {
            return this.type;
        }

        /**
         * Returns UNKNOWN, never null, for codes outside 0x00 to 0x02 and 0x7F.
         */
        public static ReadStatus fromValue(int value) {
            for (ReadStatus t : ReadStatus.values()) {
                if (t.typeValue() == value) {
                    return t;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * judge whether current user read this message
     * 
     * @return true: read, otherwise is not
     */
    @Deprecated
    boolean isRead();

    /**
     * judge whether current user read this message
     * 
     * @return true: read, otherwise is not
     */

    boolean iHaveRead();

    /**
     * judge whether all of sessions member read this message, correct if not group conversation
     * 
     * @return true: read, otherwise is not
     */
    boolean allReceiversRead();

    /**
     * the number of receivers of this message
     * 
     * @return receiver count
     */
    int receiverCount();

    /**
     * update read status as read
     */
    void read();

    /**
     * update read status as read
     * 
     * @param callback {@link Callback} instance
     */
    @Deprecated
    void read(Callback<Void> callback);

    /**
     * get unread count
     * 
     * @return unread count
     */
    int unReadCount();

    /**
     * asynchronous call to get {@link MessageReceiver} list by {@link Message}
     * 
     * @param callback {@link Callback} instance
     */
    void messageReceivers(Callback<List<MessageReceiver>> callback);

    /**
     * asynchronous call to get {@link UnreadMember} list by {@link Message}
     * 
     * @param callback {@link Callback} instance
     */
    void unreadMembers(Callback<List<UnreadMember>> callback);

    /**
     * get {@link AudioStreamController} instance
     * 
     * @return {@link AudioStreamController} instance
     */
    AudioStreamController getAudioStreamController();

    /**
     * @return 返回消息的发送进度
     */
    int sendProgress();

    /**
     * @return 消息中是否@了我
     */
    boolean isAt();

    /**
     * @return 获取被@了的人的 Map，key 为被 @ 的人的 openid，value 为被 @ 的人的别名。
     */
    Map<Long, String> atOpenIds();

}
