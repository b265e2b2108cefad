/*
 * Pairs a conversation id and a message id with a ReceiverMessageStatusModel, decoded from indexes
 * 1 to 3.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class DeliveryMessageReadStatusModel implements Decodable {

    @FieldIndex(index = 1)
    public String conversationId;

    @FieldIndex(index = 2)
    public Long messageId;

    @FieldIndex(index = 3)
    public ReceiverMessageStatusModel status;

    @Override
    public void decode(int index, Object value) {
        switch (index) {
            case 1:
                this.conversationId = (String) value;
                break;
            case 2:
                this.messageId = (Long) value;
                break;
            case 3:
                // status must already be a ReceiverMessageStatusModel. A SenderMessageStatusModel,
                // the type DeliveryMessageStatusModel uses, would fail this cast.
                this.status = (ReceiverMessageStatusModel) value;
                break;
        }
    }
}
