/*
 * Pairs a conversation id and message id with a SenderMessageStatusModel and a uuid string. Apart
 * from the status type and the uuid at index 4, it matches DeliveryMessageReadStatusModel.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class DeliveryMessageStatusModel implements Decodable {

    @FieldIndex(index = 1)
    public String conversationId;

    @FieldIndex(index = 2)
    public Long messageId;

    @FieldIndex(index = 3)
    public SenderMessageStatusModel status;

    @FieldIndex(index = 4)
    public String uuid;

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
                this.status = (SenderMessageStatusModel) value;
                break;
            case 4:
                // Indexes above 4 are ignored, and uuid must be a String or null.
                this.uuid = (String) value;
                break;
        }
    }

}
