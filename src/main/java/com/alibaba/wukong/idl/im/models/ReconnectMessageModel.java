/*
 * Bundles six lists for a reconnect: messages, delivery status entries, conversation
 * notifications, message tag notices, read status lists and private conversation entries. decode
 * stores each list whole under its index, with no merging or checking, and a list missing from the
 * input stays null.
 */
package com.alibaba.wukong.idl.im.models;

import java.util.List;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class ReconnectMessageModel implements Decodable {

    @FieldIndex(index=1)
    public List<MessageModel> messageList;
    @FieldIndex(index=2)
    public List<DeliveryMessageStatusModel> readList;
    @FieldIndex(index=3)
    public List<ConversationNotificationModel> conversationList;
    @FieldIndex(index=4)
    public List<MessageTagNoticeModel> messageTagList;
    @FieldIndex(index=5)
    public List<MessageReadStatusListModel> readStatusList;
    @FieldIndex(index=6)
    public List<ConversationPrivateModel> conversationPrivateList;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        case 1:
            messageList = (List<MessageModel>)value;
            break;
        case 2:
            readList = (List<DeliveryMessageStatusModel>)value;
            break;
        case 3:
            conversationList = (List<ConversationNotificationModel>)value;
            break;
        case 4:
            messageTagList = (List<MessageTagNoticeModel>)value;
            break;
        case 5:
            // Each entry is itself a MessageReadStatusListModel, so this field is a list of lists
            // of read statuses.
            readStatusList = (List<MessageReadStatusListModel>)value;
            break;
        case 6:
            conversationPrivateList = (List<ConversationPrivateModel>)value;
            break;
        default:
            break;
        }
    }
}
