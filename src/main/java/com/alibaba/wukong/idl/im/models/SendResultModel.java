/*
 * Records a message id, a createdAt value and a nested SenderMessageStatusModel, each filled by
 * decode from indexes 1 to 3.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class SendResultModel implements Decodable {

    @FieldIndex(index=1)
    public Long messageId;
    @FieldIndex(index=2)
    public Long createdAt;
    /**
     * model is the same sender-side count type that MessageModel nests at index 3.
     */
    @FieldIndex(index=3)
    public SenderMessageStatusModel model;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        case 1:
            messageId = (Long)value;
            break;
        case 2:
            createdAt = (Long)value;
            break;
        case 3:
            model = (SenderMessageStatusModel)value;
            break;
        default:
            break;
        }
    }
}
