/*
 * Converts messages between the app's message objects and the models used to send, forward and
 * receive them. Outgoing, toSendModel copies message fields and builds a ContentModel through
 * toContentModel, turning the mention map's long keys into strings. Incoming, toMessageImpl
 * rebuilds a message from a MessageModel, builds its content through toMessageContent and parses
 * the mention keys back to longs. Media references leave through MediaUris.guessMediaUri and
 * return through MediaUris.toUrl, which keeps the raw string when decoding fails. copyMessage
 * moves fields between two existing messages.
 */
package unnamed;

import com.alibaba.wukong.idl.im.models.AttachmentModel;
import com.alibaba.wukong.idl.im.models.AudioContentModel;
import com.alibaba.wukong.idl.im.models.BaseMessageModel;
import com.alibaba.wukong.idl.im.models.ContentModel;
import com.alibaba.wukong.idl.im.models.FileContentModel;
import com.alibaba.wukong.idl.im.models.ForwardMessageModel;
import com.alibaba.wukong.idl.im.models.MessageModel;
import com.alibaba.wukong.idl.im.models.PhotoContentModel;
import com.alibaba.wukong.idl.im.models.ReceiverMessageStatusModel;
import com.alibaba.wukong.idl.im.models.SendMessageModel;
import com.alibaba.wukong.idl.im.models.SenderMessageStatusModel;
import com.alibaba.wukong.idl.im.models.TextContentModel;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.context.IMContext;
import com.alibaba.wukong.im.conversation.ConversationImpl;
import com.alibaba.wukong.im.message.MessageContentImpl;
import com.alibaba.wukong.im.message.MessageImpl;
import com.selrovel.protocol.media.MediaIdEncodingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * pojo和idl的转换函数集合
 */
public class MessageModelConverter {

    /**
     * Extension-map keys for attachment fields that have no slot of their own. toContentModel
     * writes them and toMessageContent reads them back, so both sides depend on the same
     * spellings.
     */
    private static final String KEY_PIC_TYPE = "picType";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_VOLUMNS = "volumns";
    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_FILE_TYPE = "fileType";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TEXT = "text";
    private static final String KEY_PIC_URL = "picUrl";

    /**
     * Builds the outgoing model. Returns null for a null message and leaves conversationId null
     * when the message has no conversation. mMessageType and mCreatorType are dereferenced without
     * checks, so both must be set.
     */
    public static SendMessageModel toSendModel(MessageImpl message, String nickName) {
        SendMessageModel res = null;
        if (message != null) {
            res = new SendMessageModel();
            res.uuid = message.mLocalId;
            ConversationImpl conversation = message.mConversation;
            res.conversationId = conversation != null ? conversation.conversationId() : null;
            res.type = message.mMessageType.typeValue();
            res.creatorType = message.mCreatorType.typeValue();
            res.tag = message.mTag;
            res.extension = message.mExtension;
            // Mentions are keyed by long open id on the message but by string in the model; {42L
            // -> "x"} becomes {"42" -> "x"}.
            res.content = toContentModel(message.mMessageContent, stringifyKeys(message.mAtOpenIds));
            res.nickName = nickName;
        }
        return res;
    }
    
    /**
     * Null input gives null, so the model field stays absent rather than empty. Entries with a
     * null key are dropped; values are kept as they are, even null.
     */
    private static Map<String, String> stringifyKeys(Map<Long, String> originMap) {
        Map<String, String> map = null;
        if (originMap == null) {
            map = null;
        } else {
            map = new HashMap<>();
            for (Map.Entry<Long, String> entry : originMap.entrySet()) {
                Long longkey = entry.getKey();
                if (longkey != null) {
                    map.put(longkey.toString(), entry.getValue());
                }
            }
        }
        return map;
    }

    /**
     * Returns null for null content. contentType and atOpenIds are set for every kind; the switch
     * then fills only the sub-model matching the type, and kinds not listed carry just those two
     * fields.
     */
    private static ContentModel toContentModel(MessageContent content, Map<String, String> atOpenIds) {
        ContentModel res = null;
        if (content == null) {
            res = null;
        } else {
            res = new ContentModel();
            res.contentType = content.type().typeValue();
            res.atOpenIds = atOpenIds;
            switch (content.type()) {
                case TEXT:
                    MessageContent.TextContent textcontent = (MessageContent.TextContent) content;
                    TextContentModel textModel = new TextContentModel();
                    textModel.text = textcontent.text();
                    res.textContent = textModel;
                    break;
                case IMAGE:
                    MessageContent.ImageContent imagecontent = (MessageContent.ImageContent) content;
                    PhotoContentModel photoModel = new PhotoContentModel();
                    // The image url becomes a media id through guessMediaUri before sending;
                    // toMessageContent reverses this with MediaUris.toUrl.
                    photoModel.mediaId = MediaUris.guessMediaUri(imagecontent.url());
                    photoModel.picSize = imagecontent.size();
                    photoModel.type = imagecontent.picType();
                    res.photoContent = photoModel;
                    break;
                case AUDIO:
                    MessageContent.AudioContent audiocontent = (MessageContent.AudioContent) content;
                    AudioContentModel audioModel = new AudioContentModel();
                    audioModel.mediaId = MediaUris.guessMediaUri(audiocontent.url());
                    audioModel.duration = audiocontent.duration();
                    audioModel.audioVolumns = audiocontent.volumns();
                    res.audioContent = audioModel;
                    break;
                case FILE:
                    MessageContent.FileContent filecontent = (MessageContent.FileContent) content;
                    FileContentModel fileModel = new FileContentModel();
                    fileModel.mediaId = MediaUris.guessMediaUri(filecontent.url());
                    fileModel.fileSize = filecontent.size();
                    fileModel.fileName = filecontent.fileName();
                    fileModel.fileType = filecontent.fileType();
                    res.fileContent = fileModel;
                    break;
                case MULTIPLE:
                    MessageContent.MultiMessageContent multicontent = (MessageContent.MultiMessageContent) content;
                    List<MessageContent> contents = multicontent.contents();
                    // A null or empty content list leaves attachments unset rather than an empty
                    // list.
                    if (contents != null && !contents.isEmpty()) {
                        List<AttachmentModel> models = new ArrayList<>();
                        for (MessageContent subContent : contents) {
                            // Null entries and types outside the five handled below are skipped,
                            // so the attachment list can be shorter than the content list.
                            if (subContent == null) {
                                continue;
                            }

                            AttachmentModel model = new AttachmentModel();

                            if (subContent.type() == MessageContent.MessageContentType.IMAGE) {
                                MessageContent.ImageContent subImg = (MessageContent.ImageContent) subContent;
                                model.type = subImg.type()
                                        .typeValue();
                                // Unlike the other attachment kinds, the image url is sent as it
                                // is, without guessMediaUri.
                                model.url = subImg.url();
                                model.size = subImg.size();
                                HashMap<String, String> ext = new HashMap<>();
                                // picType is stored as decimal text, and parseIntOrDefault reads
                                // it back on receipt.
                                ext.put(KEY_PIC_TYPE, "" + subImg.picType());
                                model.extension = ext;
                            } else if (subContent.type() == MessageContent.MessageContentType.AUDIO) {
                                MessageContent.AudioContent subAudio = (MessageContent.AudioContent) subContent;
                                model.type = subAudio.type().typeValue();
                                model.url = MediaUris.guessMediaUri(subAudio.url());
                                HashMap<String, String> ext = new HashMap<>();
                                ext.put(KEY_DURATION, "" + subAudio.duration());
                                // Volumes are flattened into one string by toVolumnString;
                                // getVolumnList turns that string back into a list on receipt.
                                ext.put(KEY_VOLUMNS, MessageContentImpl.toVolumnString(subAudio.volumns()));
                                model.extension = ext;
                            } else if (subContent.type() == MessageContent.MessageContentType.TEXT) {
                                MessageContent.TextContent subText = (MessageContent.TextContent) subContent;
                                model.type = subText.type().typeValue();
                                // Text attachments carry their text in the url field, and the
                                // receiving side reads it from there.
                                model.url = subText.text();
                            } else if (subContent.type() == MessageContent.MessageContentType.FILE) {
                                MessageContent.FileContent subFile= (MessageContent.FileContent) subContent;
                                model.type = subFile.type().typeValue();
                                model.url = MediaUris.guessMediaUri(subFile.url());
                                model.size = subFile.size();
                                HashMap<String, String> ext = new HashMap<>();
                                ext.put(KEY_FILE_NAME, subFile.fileName());
                                ext.put(KEY_FILE_TYPE, subFile.fileType());
                                model.extension = ext;
                            } else if (subContent.type() == MessageContent.MessageContentType.CUSTOM) {
                                MessageContent.CustomMessageContent subCustom = (MessageContent.CustomMessageContent) subContent;
                                // Custom attachments put their own custom type code in type rather
                                // than the CUSTOM value, and pass their extension map through
                                // unchanged.
                                model.type = subCustom.customType();
                                model.url = MediaUris.guessMediaUri(subCustom.url());
                                model.size = subCustom.size();
                                model.isPreload = false;
                                model.extension = subCustom.extension();
                            } else {
                                continue;
                            }

                            models.add(model);
                        }
                        res.attachments = models;
                    }
                    break;
                // A linked message is sent as a single attachment whose extension holds the title,
                // text and picture url.
                case LINKED:
                    MessageContent.LinkedContent linkedcontent = (MessageContent.LinkedContent) content;
                    List<AttachmentModel> attachmentModels = new ArrayList<>();
                    AttachmentModel attachmentModel = new AttachmentModel();
                    attachmentModel.type = linkedcontent.type().typeValue();
                    attachmentModel.url = MediaUris.guessMediaUri(linkedcontent.url());
                    HashMap<String, String> ext = new HashMap<>();
                    ext.put(KEY_TITLE , linkedcontent.title());
                    ext.put(KEY_TEXT , linkedcontent.text());
                    ext.put(KEY_PIC_URL, linkedcontent.picUrl());
                    attachmentModel.extension = ext;
                    attachmentModels.add(attachmentModel);
                    res.attachments = attachmentModels;
                    break;
                default:
                    break;
            }
        }
        return res;
    }

    /**
     * Plain field copy with no null checks; the token becomes the uuid.
     */
    public static ForwardMessageModel toForwardModel(String token,
                                                     long mid, String conversationId,
                                                     String nickName) {
        ForwardMessageModel forwardModel = new ForwardMessageModel();
        forwardModel.uuid = token;
        forwardModel.messageId = mid;
        forwardModel.toConversationId = conversationId;
        forwardModel.nickName = nickName;
        return forwardModel;
    }

    /**
     * Returns null when the model or its base message is null. The status is always SENT, and
     * missing numeric fields become 0 through DataUtils.
     */
    public static MessageImpl toMessageImpl(MessageModel model, IMContext context,
                                            ConversationImpl conversation) {
        MessageImpl res = null;
        if (model != null && model.baseMessage != null) {
            BaseMessageModel baseMessage = model.baseMessage;
            res = new MessageImpl();

            res.mConversation = conversation;

            // baseMessage
            res.mMid = DataUtils.longOrZero(baseMessage.messageId);
            res.mMessageType = Message.MessageType.fromValue(DataUtils.intOrZero(baseMessage.type));
            res.mCreatorType = Message.CreatorType.fromValue(DataUtils.intOrZero(baseMessage.creatorType));
            res.mMessageStatus = Message.MessageStatus.SENT;
            // Without a creation time, both timestamps take the local clock, read once so that the
            // two values are equal.
            if (baseMessage.createdAt != null) {
                res.mCreatedAt = baseMessage.createdAt;
                res.mLastModify = baseMessage.createdAt;
            } else {
                res.mLastModify = System.currentTimeMillis();
                res.mCreatedAt = res.mLastModify;
            }
            // Without openIdEx the sender id keeps its default, and the status checks below
            // compare that default with the current user's id.
            if (baseMessage.openIdEx != null) {
                res.mSenderId = DataUtils.longOrZero(baseMessage.openIdEx.openId);
            }
            // A null content model gives UNKNOWN content, but a known type whose sub-model is
            // missing gives null here.
            res.mMessageContent = toMessageContent(baseMessage.content);
            // receiverMessageStatus
            ReceiverMessageStatusModel receiverStatus = model.receiverMessageStatus;
            if (receiverStatus != null) {
                int readStatus = DataUtils.intOrZero(receiverStatus.readStatus);
                // Messages the current user sent count as read; others count as read only when
                // readStatus equals READ's value. Without a receiver status, mIsRead is left
                // untouched.
                long selfId = context.getOpenId();
                if (selfId != res.mSenderId) {
                    res.mIsRead = readStatus == Message.ReadStatus.READ.typeValue();
                } else {
                    // 针对自己发出去消息，我们设置为已读
                    res.mIsRead = true;
                }
            }

            // senderMessageStatus
            SenderMessageStatusModel senderMessageStatus = model.senderMessageStatus;
            if (senderMessageStatus != null) {
                long selfId = context.getOpenId();
                // Unread and total counts are kept only for the user's own messages.
                if (selfId == res.mSenderId) {
                    res.mUnreadCount = DataUtils.intOrZero(senderMessageStatus.unReadCount);
                    res.mTotalCount = DataUtils.intOrZero(senderMessageStatus.totalCount);
                }
            }
            res.mTag = DataUtils.longOrZero(baseMessage.tag);
            res.mExtension = baseMessage.extension;
            res.mPrivateTag = DataUtils.longOrZero(baseMessage.memberTag);
            res.mPrivateExtension = baseMessage.memberExtension;
            // Mention keys are parsed back to longs, so {"42" -> "x"} becomes {42L -> "x"}; with
            // no content the map stays null.
            res.mAtOpenIds = baseMessage.content != null ? parseLongKeys(baseMessage.content.atOpenIds) : null;
        }
        return res;
    }

    /**
     * Mirror of stringifyKeys: null stays null and null keys are skipped. Keys that fail to parse
     * take whatever parseLongOrDefault returns, so several bad keys can collapse onto one entry,
     * with the last value kept.
     */
    private static Map<Long, String> parseLongKeys(Map<String, String> originMap) {
        Map<Long, String> map = null;
        if (originMap == null) {
            map = null;
        } else {
            map = new HashMap<>();
            for (Map.Entry<String, String> entry : originMap.entrySet()) {
                String strKey = entry.getKey();
                if (strKey != null) {
                    map.put(DataUtils.parseLongOrDefault(strKey), entry.getValue());
                }
            }
        }
        return map;
    }

    /**
     * Rebuilds content from contentType. A null model yields UNKNOWN content, while a listed type
     * whose sub-model is missing yields null. Any type not matched by a branch is read from the
     * attachments list.
     */
    public static MessageContent toMessageContent(ContentModel content) {
        MessageContent res = null;
        if (content == null) {
            res = new MessageContentImpl(MessageContent.MessageContentType.UNKNOWN);
        } else {
            int contentType = DataUtils.intOrZero(content.contentType);
            if (contentType == MessageContent.MessageContentType.TEXT.typeValue()) {
                TextContentModel textModel = content.textContent;
                if (textModel != null) {
                    res = new MessageContentImpl.TextContentImpl(textModel.text);
                }
            } else if (contentType == MessageContent.MessageContentType.IMAGE.typeValue()) {
                PhotoContentModel imageModel = content.photoContent;
                if (imageModel != null) {
                    String url = imageModel.mediaId;
                    try {
                        // On a decoding failure the stack trace is printed and the raw media id is
                        // kept as the url.
                        url = MediaUris.toUrl(url);
                    } catch (MediaIdEncodingException e) {
                        e.printStackTrace();
                    }

                    res = new MessageContentImpl.ImageContentImpl(url,
                            DataUtils.longOrZero(imageModel.picSize),
                            imageModel.type);
                }
            } else if (contentType == MessageContent.MessageContentType.AUDIO.typeValue()) {
                AudioContentModel audioModel = content.audioContent;
                if (audioModel != null) {
                    String url = audioModel.mediaId;
                    try {
                        url = MediaUris.toUrl(url);
                    } catch (MediaIdEncodingException e) {
                        e.printStackTrace();
                    }

                    res = new MessageContentImpl.AudioContentImpl(url,
                            DataUtils.longOrZero(audioModel.duration),
                            audioModel.audioVolumns);
                }
            } else if (contentType == MessageContent.MessageContentType.FILE.typeValue()) {
                FileContentModel fileModel = content.fileContent;
                if (fileModel != null) {
                    String url = fileModel.mediaId;
                    try {
                        url = MediaUris.toUrl(url);
                    } catch (MediaIdEncodingException e) {
                        e.printStackTrace();
                    }

                    res = new MessageContentImpl.FileContentImpl(url,
                        DataUtils.longOrZero(fileModel.fileSize),
                        fileModel.fileName,
                        fileModel.fileType);
                }
            } else if (contentType == 5) {
                MessageContentImpl.MultiMessageContentImpl multicontent = new MessageContentImpl.MultiMessageContentImpl();
                // 图片
                PhotoContentModel imageModel = content.photoContent;
                if (imageModel != null) {
                    String url = imageModel.mediaId;
                    try {
                        url = MediaUris.toUrl(url);
                    } catch (MediaIdEncodingException e) {
                        e.printStackTrace();
                    }

                    multicontent.add(new MessageContentImpl.ImageContentImpl(url,
                            DataUtils.longOrZero(imageModel.picSize),
                            imageModel.type));
                }

                // 语音
                AudioContentModel audioModel = content.audioContent;
                if (audioModel != null) {
                    String url = audioModel.mediaId;
                    try {
                        url = MediaUris.toUrl(url);
                    } catch (MediaIdEncodingException e) {
                        e.printStackTrace();
                    }

                    multicontent.add(new MessageContentImpl.AudioContentImpl(url,
                            DataUtils.longOrZero(audioModel.duration),
                            audioModel.audioVolumns));
                }
                res = multicontent;
            } else if (contentType == MessageContent.MessageContentType.LINKED.typeValue()) {
                // Only attachments[0] is read. A null or empty list, or a null first entry, leaves
                // the result null.
                List<AttachmentModel> attachments = content.attachments;
                if (attachments != null && !attachments.isEmpty()) {
                    //链接消息，直接去attachments[0]
                    AttachmentModel model = attachments.get(0);
                    if (model != null) {
                        String url = model.url;
                        try {
                            url = MediaUris.toUrl(url);
                        } catch (MediaIdEncodingException e) {
                            e.printStackTrace();
                        }

                        Map<String, String> extension = model.extension;
                        String title = (extension == null) ? null : extension.get(KEY_TITLE);
                        String text = (extension == null) ? null : extension.get(KEY_TEXT);
                        String picUrl = (extension == null) ? null : extension.get(KEY_PIC_URL);
                        res = new MessageContentImpl.LinkedContentImpl(url, title, text, picUrl);
                    }
                }
            } else {
                // Every remaining type is read from attachments. A null list returns UNKNOWN
                // content at once; an empty list gives an empty multi-content.
                List<AttachmentModel> attachments = content.attachments;
                if (attachments == null) {
                    res = new MessageContentImpl(MessageContent.MessageContentType.UNKNOWN);
                    return res;
                }
                MessageContentImpl.MultiMessageContentImpl multicontent = new MessageContentImpl.MultiMessageContentImpl();

                for (AttachmentModel attachment :attachments) {
                    // Null attachments are skipped rather than turned into content.
                    if (attachment == null) {
                        continue;
                    }
                    MessageContent attacmentContent;
                    int attachmentType = DataUtils.intOrZero(attachment.type);
                    // 文本
                    if (attachmentType == MessageContent.MessageContentType.TEXT.typeValue()) {
                        // The text is taken from the url field, matching how toContentModel sends
                        // it.
                        attacmentContent = new MessageContentImpl.TextContentImpl(attachment.url);
                        // 图片
                    } else if (attachmentType == MessageContent.MessageContentType.IMAGE.typeValue()) {
                        String url = attachment.url;
                        try {
                            url = MediaUris.toUrl(url);
                        } catch (MediaIdEncodingException e) {
                            e.printStackTrace();
                        }
                        long picSize = DataUtils.longOrZero(attachment.size);
                        Map<String, String> ext = attachment.extension;
                        // A missing extension map gives picType 0; with a map present, an absent
                        // or unparsable value is left to parseIntOrDefault.
                        int picType = ext == null ? 0 : DataUtils.parseIntOrDefault(ext.get(KEY_PIC_TYPE));
                        attacmentContent = new MessageContentImpl.ImageContentImpl(url, picSize, picType);
                        // 语音
                    } else if (attachmentType == MessageContent.MessageContentType.AUDIO.typeValue()) {
                        String url = attachment.url;
                        try {
                            url = MediaUris.toUrl(url);
                        } catch (MediaIdEncodingException e) {
                            e.printStackTrace();
                        }
                        Map<String, String> ext = attachment.extension;
                        // Duration follows the same rule: 0 without an extension map, otherwise
                        // whatever parseLongOrDefault makes of the stored text.
                        long duration = (ext == null) ? 0 : DataUtils.parseLongOrDefault(ext.get(KEY_DURATION));
                        List<Integer> volumns = MessageContentImpl.getVolumnList((ext == null) ? null : ext.get(KEY_VOLUMNS));
                        attacmentContent = new MessageContentImpl.AudioContentImpl(url, duration, volumns);
                        // 文件
                    } else if (attachmentType == MessageContent.MessageContentType.FILE.typeValue()) {
                        String url = attachment.url;
                        try {
                            url = MediaUris.toUrl(url);
                        } catch (MediaIdEncodingException e) {
                            e.printStackTrace();
                        }
                        long fileSize = DataUtils.longOrZero(attachment.size);
                        Map<String, String> ext = attachment.extension;
                        String fileName = (ext == null) ? null : ext.get(KEY_FILE_NAME);
                        String fileType = (ext == null) ? null : ext.get(KEY_FILE_TYPE);
                        attacmentContent = new MessageContentImpl.FileContentImpl(url, fileSize, fileName, fileType);
                    } else { // 自定义消息
                        attacmentContent = new MessageContentImpl.CustomMessageContentImpl(
                                DataUtils.intOrZero(attachment.type),
                                attachment.url,
                                DataUtils.longOrZero(attachment.size),
                                attachment.extension);
                    }
                    multicontent.add(attacmentContent);
                }
                res = multicontent;
            }
        }
        return res;
    }

    /**
     * Copies fields from origin to target and does nothing if either is null. References are
     * shared, not duplicated, so both messages then point to the same content, extension and
     * mention map. include decides whether the private tag and private extension are copied;
     * without it, target keeps its own.
     */
    public static void copyMessage(MessageImpl origin, MessageImpl target, boolean include) {
        if (origin != null && target != null) {
            target.mConversation = origin.mConversation;

            // message
            target.mLocalId = origin.mLocalId;
            target.mMid = origin.mMid;
            target.mSenderId = origin.mSenderId;
            target.mMessageType = origin.mMessageType;
            target.mCreatorType = origin.mCreatorType;
            target.mCreatedAt = origin.mCreatedAt;
            target.mLastModify = origin.mLastModify;
            target.mMessageStatus = origin.mMessageStatus;
            target.mUnreadCount = origin.mUnreadCount;
            target.mTotalCount = origin.mTotalCount;
            target.mMessageContent = origin.mMessageContent;
            if (include) {
                target.mPrivateTag = origin.mPrivateTag;
                target.mPrivateExtension = origin.mPrivateExtension;
            }
            target.mTag = origin.mTag;
            target.mExtension = origin.mExtension;

            // receiver status
            target.mIsRead = origin.mIsRead;

            // augment
            target.mAtOpenIds = origin.mAtOpenIds;
        }
    }
}
