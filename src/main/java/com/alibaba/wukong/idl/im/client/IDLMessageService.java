/*
 * Declares the message calls: setting member tags and extensions on messages, fetching one message
 * or a page of a conversation's messages, removing a message, and listing unread members and
 * per-member status. Results arrive through each RequestHandler.
 */
package com.alibaba.wukong.idl.im.client;

import com.alibaba.wukong.idl.im.models.MemberMessageStatusModel;
import com.alibaba.wukong.idl.im.models.MessageModel;
import com.alibaba.wukong.idl.im.models.UnReadMemberModel;
import com.selrovel.idl.client.RequestHandler;

import java.util.List;
import java.util.Map;

import unnamed.RequestService;

public interface IDLMessageService extends RequestService {
    /////////////////////////////消息相关/////////////////////////////
    void updateMemberTag(List<Long> messageIds, Long conversationId, Long tag, RequestHandler<Void> handler);

    void updateMemberExtension(List<Long> messageIds,
                               Long conversationId,
                               Map<String, String> extension,
                               RequestHandler<Void> handler);

    void getMessageById(Long id, RequestHandler<MessageModel> handler);

    /**
     * The page is chosen by a timeStamp, an ascending flag and a size, all boxed and passed as
     * given.
     */
    void listMessages(String conversationId,
                      Boolean isAscending,
                      Long timeStamp,
                      Integer size,
                      RequestHandler<List<MessageModel>> handler);

    void remove(Long messageId, RequestHandler<Void> handler);

    /**
     * 列出未读用户.
     *
     * @param lastReadMessageId 用户最后读消息ID
     */
    void listUnreadMembers(Long lastReadMessageId, RequestHandler<List<UnReadMemberModel>> handler);

    /**
     * 获取这批消息的状态
     *
     * @param messageIds 消息ID列表
     * @param openId 用户ID
     */
    void listMemberStatusByMessageId(final List<Long> messageIds, final Long openId, RequestHandler<List<MemberMessageStatusModel>> handler);
}
