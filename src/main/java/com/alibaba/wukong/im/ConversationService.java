package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.util.List;
import java.util.Map;

/**
 * Conversation Manager
 * 
 * */
public interface ConversationService {

    /**
     * get conversation by id
     * 
     * @param callback
     * @param conversationId
     */
    void getConversation(Callback<Conversation> callback, String conversationId);

    /**
     * List Conversations
     * 
     * @param callback
     * @param offset
     * @param count
     */
    void listConversations(Callback<List<Conversation>> callback, int offset, int count);

    /**
     * create conversation
     * 
     * @param callback
     * @param title
     * @param icon
     * @param introMessage
     * @param conversationType
     * @param memberIds
     */
    void createConversation(Callback<Conversation> callback, String title, String icon, Message introMessage, int conversationType, Long... memberIds);

    /**
     * create conversation
     * 
     * @param callback
     * @param title
     * @param icon
     * @param introMessage
     * @param conversationType
     * @param tag
     * @param extension
     * @param memberIds
     */
    void createConversation(Callback<Conversation> callback, String title, String icon, Message introMessage, int conversationType, long tag, Map<String, String> extension, Long... memberIds);


    /**
     * add members to conversation
     * 
     * @param callback
     * @param conversationId
     * @param byeMsg
     * @param memberIds
     */
    void addMembers(Callback<List<Long>> callback, String conversationId, Message byeMsg, Long... memberIds);

    /**
     * remove members from conversation
     * 
     * @param callback
     * @param conversationId
     * @param byeMsg
     * @param memberIds
     */
    void removeMembers(Callback<List<Long>> callback, String conversationId, Message byeMsg, Long... memberIds);

    /**
     * List members of conversation
     * 
     * @param callback
     * @param conversationId
     * @param offset
     * @param count
     */
    void listMembers(Callback<List<Member>> callback, String conversationId, int offset, int count);

    /**
     * Remove conversations
     * 
     * @param callback
     * @param conversationIds
     */
    void removeConversations(Callback<Void> callback, String... conversationIds);

    /**
     * Get the total count of unread messages
     * @param callback receives the total unread count
     * @param ignoreMute
     */
    public void getTotalUnreadCount(Callback<Integer> callback, boolean ignoreMute);
}
