/*
 * Declares factories for message contents and messages. Each build...Content method yields one
 * kind of MessageContent, and buildMessage(MessageContent) wraps any content into a Message,
 * including a multi-content assembled from others. The buildTextMessage, buildImageMessage,
 * buildAudioMessage and buildLinkedMessage overloads return a Message straight from raw inputs
 * such as text, paths or URLs.
 */
package com.alibaba.wukong.im;

import java.util.List;
import java.util.Map;

/**
 * use to builder a message
 * 
 */
public interface MessageBuilder {
    MessageContent.TextContent buildTextMessageContent(String text);

    MessageContent.ImageContent buildImageMessageContent(String url, long size, int picType);

    MessageContent.LinkedContent buildLinkedMessageContent(String url, String picUrl, String title,
            String text);

    MessageContent.CustomMessageContent buildCustomMessageContent(int customType, String url,
            long size, Map<String, String> extension);

    MessageContent.AudioContent buildAudioMessageContent(String url, long duration,
            List<Integer> volumns);

    MessageContent.MultiMessageContent buildMultiMessageContent(List<MessageContent> contents);

    Message buildMessage(MessageContent content);

    Message buildTextMessage(String text);

    Message buildTextMessage(String text, Map<Long, String> atOpenIds);

    Message buildImageMessage(String filePath, long duration, int width);

    Message buildImageMessage(String localFilePath);

    Message buildAudioMessage(String localUrl, long duration, List<Integer> volumns);

    Message buildAudioMessage(String localUrl);

    Message buildLinkedMessage(String url, String picUrl, String title, String text);

    /**
     * Starts from an existing message and adds a custom tag and an attachment map; which parts of
     * the original carry over is left to the implementation.
     */
    Message buildMessage(Message message, long tag, Map<String, String> attachments);

    Message buildAudioMessage(String url, boolean isFile);
}
