package com.sytefen.model;

import com.alibaba.wukong.im.conversation.ConversationImpl;
import com.alibaba.wukong.im.message.MessageImpl;

import java.util.Map;

import unnamed.DataUtils;

/**
 * 应用自己拼出的会话: createEvent2 返回的会话, 以及离线消息所在的占位会话.
 */
public class HaloConversationImpl extends ConversationImpl {

    public void setConversationId(String conversationId) {
        mCid = conversationId;
    }

    public void setType(Integer type) {
        mConversationType = DataUtils.intOrZero(type);
    }

    public void setMemberCount(Integer memberCount) {
        mTotalMemberCount = DataUtils.intOrZero(memberCount);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public void setExtension(Map<String, String> extension) {
        mExtension = extension;
    }

    public void setCreateAt(Long createAt) {
        mCreateAt = DataUtils.longOrZero(createAt);
    }

    public void setLastMessage(MessageImpl lastMessage) {
        mLastMessage = lastMessage;
    }
}
