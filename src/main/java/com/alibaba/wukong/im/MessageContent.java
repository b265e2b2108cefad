package com.alibaba.wukong.im;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * a wrapper class for different types of messages<br>
 * <br>
 * the types of messages have been listed as below<br>
 * <br>
 * {@link TextContent} text message<br>
 * {@link ImageContent} image message<br>
 * {@link AudioContent} audio message<br>
 * {@link CustomMessageContent} custom message<br>
 * {@link FileContent} file message<br>
 * {@link LinkedContent} linked message<br>
 * {@link MultiMessageContent} multiple message<br>
 * 
 */
public interface MessageContent extends Serializable {
    /**
     * type of wrapper messages<br>
     * <br>
     * types have been listed below<br>
     * <br>MULTIPLE, CUSTOM, TEXT, IMAGE, AUDIO, FILE, LINKED, UNKNOWN
     * 
     * @return {@link MessageContentType}
     */
    MessageContentType type();

    /**
     * Codes are not contiguous: CUSTOM is 0, TEXT to FILE are 1 to 4, MULTIPLE and LINKED are 101
     * and 102, UNKNOWN is 127. A new type needs a code none of these use, or fromValue returns the
     * first match.
     */
    public enum MessageContentType {
        MULTIPLE(101),
        CUSTOM(0),
        TEXT(1),
        IMAGE(2),
        AUDIO(3),
        FILE(4),
        LINKED(102),
        UNKNOWN(127);

        private final int type;

        private MessageContentType(int type) {
            this.type = type;
        }

        public int typeValue() {
            return this.type;
        }

        /**
         * Returns the first constant whose code matches, else UNKNOWN; never null.
         */
        public static MessageContentType fromValue(int value) {
            for (MessageContentType t : MessageContentType.values()) {
                if (t.typeValue() == value) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * text message types
     * 
     */
    public interface TextContent extends MessageContent {
        /**
         * text of text message
         * 
         * @return text of text message
         */
        String text();
    }

    /**
     * multiple message types
     * 
     */
    public interface MultiMessageContent extends MessageContent {

        void remove(MessageContent content);

        void add(MessageContent content);

        List<MessageContent> contents();

        int size();
    }

    /**
     * linked message types
     * 
     */
    public interface LinkedContent extends MediaContent {
        /**
         * pic url
         * 
         * @return url address of picture
         */
        String picUrl();

        /**
         * title of linked message
         * 
         * @return title of linked message
         */
        String title();

        /**
         * text of linked message
         * 
         * @return text of linked message
         */
        String text();
    }

    /**
     * media message types
     * 
     */
    public interface MediaContent extends MessageContent {
        /**
         * url address of media
         * 
         * @return url address of media
         */
        String url();

        /**
         * file size
         * 
         * @return file size
         */
        long size();
    }

    /**
     * image message types
     * 
     */
    public interface ImageContent extends MediaContent {
        /**
         * image width
         * 
         * @return image width
         */
        int getWidth();

        /**
         * image height
         * 
         * @return image height
         */
        int getHeight();

        /**
         * pic type
         * 
         * @return picture type
         */
        int picType();
    }

    /**
     * audio message types
     * 
     */
    public interface AudioContent extends MediaContent {
        /**
         * the play time length when send audio
         * 
         * @return play time length when send audio
         */
        long duration();

        /**
         * a list of integers of volume data which used for send
         * 
         * @return a list of integers of volume data
         */
        List<Integer> volumns();
    }

    /**
     * file message types
     * 
     */
    public interface FileContent extends MediaContent {
        /**
         * file type
         * 
         * @return file type
         */
        String fileType();

        /**
         * full file name
         * 
         * @return < filename>.<extension> such as 'test.jpg'
         */
        String fileName();
    }

    /**
     * custom message types
     * 
     */
    public interface CustomMessageContent extends MediaContent {
        /**
         * message type
         * 
         * @return message type
         */
        int customType();

        /**
         * extension
         * 
         * @return extension
         */
        Map<String, String> extension();

    }
}
