/*
 * Builds outgoing messages and their contents for the current user. The content builders return
 * null for empty text or an empty path, and for custom types of 100 or below. Each build*Message
 * overload passes its content to createMessage, so a null content turns into a null message rather
 * than an exception. createMessage wraps custom content in a multi-message content and stamps a
 * new id, the sender from the injected IMContext and timestamps. buildMessage(Message, long, Map)
 * then adds a tag and an extension map to a message built here.
 */
package com.alibaba.wukong.im.message;

import android.text.TextUtils;

import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.MessageContent;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import unnamed.ArgChecker;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.MessageStreamController;

@Singleton
public class MessageBuilderImpl implements MessageBuilder {
    @Inject
    protected IMContext mIMContext;

    @Inject
    protected MessageBuilderImpl() {
    }

    @Override
    public Message buildTextMessage(String content) {
        // A null map means the text mentions nobody.
        return buildTextMessage(content, null);
    }

    @Override
    public Message buildTextMessage(String content, Map<Long, String> atOpenIds) {
        MessageContent messageContent = buildTextMessageContent(content);
        return createMessage(messageContent, atOpenIds, false);
    }

    @Override
    public Message buildImageMessage(String path) {
        // Size and orientation both default to 0.
        return buildImageMessage(path, 0, 0);
    }

    @Override
    public Message buildImageMessage(String path, long size, int orientation) {
        MessageContent content = buildImageMessageContent(path, size, orientation);
        return buildMessage(content);
    }

    @Override
    public Message buildAudioMessage(String path) {
        // Duration defaults to 0 and volumes to null, and no stream controller is attached.
        return buildAudioMessage(path, 0, null);
    }

    @Override
    public Message buildAudioMessage(String path, boolean isWritePcm) {
        // This is the only overload that can attach a MessageStreamController. All other builders
        // pass false.
        MessageContent content = buildAudioMessageContent(path, 0, null);
        return createMessage(content, null, isWritePcm);
    }

    @Override
    public Message buildAudioMessage(String path, long duration, List<Integer> volumes) {
        MessageContent content = buildAudioMessageContent(path, duration, volumes);
        return buildMessage(content);
    }

    @Override
    public Message buildLinkedMessage(String url, String title, String text, String picUrl) {
        MessageContent linkedContent = buildLinkedMessageContent(url, title, text, picUrl);
        return createMessage(linkedContent, null, false);
    }

    @Override
    public Message buildMessage(MessageContent content) {
        return createMessage(content, null, false);
    }

    private Message createMessage(MessageContent content,
            Map<Long, String> atOpenIds, boolean isWritePcm) {
        // For example, buildTextMessage("") gets null content from buildTextMessageContent and so
        // returns null here.
        if (content == null) {
            return null;
        }

        MessageImpl message = new MessageImpl();
        // Custom content is always carried inside a multi-message content
        if (content instanceof MessageContent.CustomMessageContent) {
            MessageContentImpl.MultiMessageContentImpl multiMessageContent = new MessageContentImpl.MultiMessageContentImpl();
            multiMessageContent.add(content);
            message.mMessageContent = multiMessageContent;
        } else {
            message.mMessageContent = content;
        }
        message.mMessageType = Message.MessageType.COMMON;
        message.mCreatorType = Message.CreatorType.SELF;
        message.mMid = ArgChecker.generateMid();
        // The local id is the decimal text of the mid, so a mid of 12345 gives "12345".
        message.mLocalId = "" + message.mMid;
        // mIMContext must already be injected, or this line throws a NullPointerException.
        message.mSenderId = mIMContext.getOpenId();
        message.mCreatedAt = System.currentTimeMillis();
        // Setting the same time as creation marks a newly built message as not yet modified.
        message.mLastModify = message.mCreatedAt;
        // The sender's own messages start out read.
        message.mIsRead = true;
        message.mAtOpenIds = atOpenIds;

        // The controller receives the message it belongs to and is created only when isWritePcm is
        // true.
        if (isWritePcm) {
            message.mController = new MessageStreamController(message);
        }

        return message;
    }

    @Override
    public MessageContent.TextContent buildTextMessageContent(String content) {
        // TextUtils.isEmpty is true for both null and "", so either input yields null.
        return TextUtils.isEmpty(content) ? null : new MessageContentImpl.TextContentImpl(content);
    }

    @Override
    public MessageContent.ImageContent buildImageMessageContent(String path,
            long size, int orientation) {
        return TextUtils.isEmpty(path) ? null : new MessageContentImpl.ImageContentImpl(path, size, orientation);
    }

    @Override
    public MessageContent.AudioContent buildAudioMessageContent(String path,
            long duration, List<Integer> volumes) {
        return TextUtils.isEmpty(path) ? null : new MessageContentImpl.AudioContentImpl(path, duration, volumes);
    }

    @Override
    public MessageContent.LinkedContent buildLinkedMessageContent(String url,
            String title, String text, String picUrl) {
        // No argument is checked, so null or empty values are stored as given.
        return new MessageContentImpl.LinkedContentImpl(url, title, text, picUrl);
    }

    @Override
    public MessageContent.CustomMessageContent buildCustomMessageContent(int type,
            String content, long length, Map<String, String> extra) {
        // The type must be above 100: type 100 gives null, while type 101 with content "x" gives a
        // custom content. Empty content also gives null.
        return (type > 100 && !TextUtils.isEmpty(content))
                ? new MessageContentImpl.CustomMessageContentImpl(type, content, length, extra)
                : null;
    }

    @Override
    public MessageContent.MultiMessageContent buildMultiMessageContent(List<MessageContent>
            contents) {
        // The list is passed on without a null or empty check.
        return new MessageContentImpl.MultiMessageContentImpl(contents);
    }

    @Override
    public Message buildMessage(Message message, long tag, Map<String, String> extension) {
        if (message == null) {
            return null;
        }

        // The cast needs a MessageImpl; any other Message implementation throws
        // ClassCastException. The same object is changed and returned, and any earlier tag and
        // extension are overwritten.
        MessageImpl msg = (MessageImpl) message;
        msg.mTag = tag;
        msg.mExtension = extension;

        return msg;
    }
}
