package com.sytefen.model;

import com.alibaba.wukong.idl.im.models.ContentModel;
import com.alibaba.wukong.idl.im.models.OpenIdExModel;
import com.alibaba.wukong.im.conversation.ConversationImpl;
import com.alibaba.wukong.im.message.MessageImpl;

import java.util.Map;

import unnamed.DataUtils;
import unnamed.MessageModelConverter;

/**
 * 应用自己拼出的消息: createEvent2 返回的消息, 以及会话列表里未发出的 (离线) 消息的占位.
 */
public class HaloMessageImpl extends MessageImpl {

    public void setMessageId(Long messageId) {
        mMid = DataUtils.longOrZero(messageId);
    }

    public void setOpenIdEx(OpenIdExModel openIdEx) {
        if (openIdEx != null) {
            mSenderId = DataUtils.longOrZero(openIdEx.openId);
        }
    }

    public void setType(Integer type) {
        mMessageType = MessageType.fromValue(DataUtils.intOrZero(type));
    }

    public void setCreatorType(Integer creatorType) {
        mCreatorType = CreatorType.fromValue(DataUtils.intOrZero(creatorType));
    }

    public void setContent(ContentModel content) {
        mMessageContent = MessageModelConverter.toMessageContent(content);
    }

    public void setTag(Long tag) {
        mTag = DataUtils.longOrZero(tag);
    }

    public void setExtension(Map<String, String> extension) {
        mExtension = extension;
    }

    public void setMemberExtension(Map<String, String> memberExtension) {
        mPrivateExtension = memberExtension;
    }

    public void setConversation(ConversationImpl conversation) {
        mConversation = conversation;
    }
}
