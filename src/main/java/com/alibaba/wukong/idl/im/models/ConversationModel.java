/*
 * Pairs a BaseConversationModel with a list of MessageModel; it is the type that the get and list
 * calls of IDLConversationService return.
 */
package com.alibaba.wukong.idl.im.models;

import java.util.List;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class ConversationModel implements Decodable {
    @FieldIndex(index = 1)
    public BaseConversationModel baseConversation;
    @FieldIndex(index = 2)
    public List<MessageModel> lastMessages;

    @Override
    public void decode(int index, Object value) {
        switch (index) {
            case 1:
                // The value must already be a decoded BaseConversationModel, because this cast
                // does no conversion.
                this.baseConversation = (BaseConversationModel) value;
                break;
            case 2:
                this.lastMessages = (List<MessageModel>) value;
                break;
        }
    }
}
