/*
 * Groups a base message with its receiver-side and sender-side status objects, each an
 * already-decoded nested model stored by decode.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class MessageModel implements Decodable {

    @FieldIndex(index=1)
    public BaseMessageModel baseMessage;
    @FieldIndex(index=2)
    public ReceiverMessageStatusModel receiverMessageStatus;
    @FieldIndex(index=3)
    public SenderMessageStatusModel senderMessageStatus;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        case 1:
            baseMessage = (BaseMessageModel)value;
            break;
        case 2:
            receiverMessageStatus = (ReceiverMessageStatusModel)value;
            break;
        case 3:
            senderMessageStatus = (SenderMessageStatusModel)value;
            break;
        default:
            break;
        }
    }
}
