/*
 * Declares the conversation calls: creating, reading, listing and changing conversations and their
 * members, with results returned through each method's RequestHandler rather than a return value.
 * create, addMembers, removeMembers, quit, updateTitle and updateIcon also accept a
 * SendMessageModel alongside the change.
 */
package com.alibaba.wukong.idl.im.client;

import com.alibaba.wukong.idl.im.models.ConversationInfoModel;
import com.alibaba.wukong.idl.im.models.ConversationModel;
import com.alibaba.wukong.idl.im.models.CreateConversationModel;
import com.alibaba.wukong.idl.im.models.MemberRoleModel;
import com.alibaba.wukong.idl.im.models.SendMessageModel;
import com.selrovel.idl.client.RequestHandler;

import java.util.List;
import java.util.Map;

import unnamed.RequestService;

public interface IDLConversationService extends RequestService {
    /////////////////////////////会话相关/////////////////////////////
    void create(CreateConversationModel conversation, SendMessageModel message, RequestHandler<String> handler);

    /**
     * Its handler receives a List<Long> rather than Void, as removeMembers does too.
     */
    void addMembers(String conversationId,
                    List<Long> openIds,
                    SendMessageModel message,
                    RequestHandler<List<Long>> handler);

    void removeMembers(String conversationId,
                       List<Long> includeIds,
                       Boolean isExclude,
                       SendMessageModel message,
                       RequestHandler<List<Long>> handler);

    void getById(String conversationId, RequestHandler<ConversationModel> handler);

    void getByIdUnlimited(String conversationId, RequestHandler<ConversationModel> handler);

    void quit(String conversationId, Boolean silent, SendMessageModel message, RequestHandler<Void> handler);

    /**
     * Members are paged by startIndex and size, both boxed Integer values.
     */
    void listMembers(String conversationId,
                     Integer startIndex,
                     Integer size,
                     RequestHandler<List<MemberRoleModel>> handler);

    void listNewest(Integer maxReturnSize, RequestHandler<List<ConversationModel>> handler);

    /**
     * listConversations and listGroup take the same since and maxReturnSize pair, while listNewest
     * takes only a size.
     */
    void listConversations(Long since, Integer maxReturnSize, RequestHandler<List<ConversationModel>> handler);

    void listGroup(Long since, Integer maxReturnSize, RequestHandler<List<ConversationModel>> handler);

    void updateTag(String conversationId, Long tag, RequestHandler<Void> handler);

    void updateTitle(String conversationId, String title, SendMessageModel message, RequestHandler<Void> handler);

    void updateIcon(String conversationId, String iconId, SendMessageModel message, RequestHandler<Void> handler);

    /**
     * Unlike the other update calls here, its handler carries a Long rather than Void.
     */
    void setTop(String conversationId, Boolean isTop, RequestHandler<Long> handler);

    void updateExtension(String conversationId,
                         Map<String, String> extension,
                         RequestHandler<Void> handler);

    void updateMemberExtension(String conversationId,
                               List<Long> openIds,
                               Map<String, String> extension,
                               RequestHandler<Void> handler);

    /**
     * Bundles a conversation id, a tag and an extension map into one ConversationInfoModel,
     * whereas updateTag and updateExtension each take one of these as a separate argument.
     */
    void updateInfo(ConversationInfoModel conversationInfoModel, RequestHandler<Void> handler);

    void updateNotificationOff(String conversationId, Integer notificationOff, RequestHandler<Void> handler);

    /**
     * hide takes a single String, while hides takes a List<String>.
     */
    void hide(String conversationIds, RequestHandler<Void> handler);

    void hides(List<String> conversationIds, RequestHandler<Void> handler);
}
