/*
 * Carrier for four indexed fields (uuid, message id, target conversation id, nick name), each
 * filled by decode from a field index and an already-decoded value.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class ForwardMessageModel implements Decodable {

    @FieldIndex(index=1)
    public String uuid;
    @FieldIndex(index=2)
    public Long messageId;
    @FieldIndex(index=3)
    public String toConversationId;
    @FieldIndex(index=4)
    public String nickName;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        case 1:
            uuid = (String)value;
            break;
        case 2:
            messageId = (Long)value;
            break;
        case 3:
            toConversationId = (String)value;
            break;
        case 4:
            nickName = (String)value;
            break;
        default:
            break;
        }
    }
}
