/*
 * Ties a member tag and a string-to-string extension map to a conversation id and message id, each
 * set by decode from its field index.
 */
package com.alibaba.wukong.idl.im.models;

import java.util.Map;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class MessageTagNoticeModel implements Decodable {

    @FieldIndex(index=1)
    public String conversationId;
    @FieldIndex(index=2)
    public Long messageId;
    @FieldIndex(index=3)
    public Long memberTag;
    @FieldIndex(index=4)
    public Map<String,String> memberExtension;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        case 1:
            conversationId = (String)value;
            break;
        case 2:
            messageId = (Long)value;
            break;
        case 3:
            memberTag = (Long)value;
            break;
        case 4:
            memberExtension = (Map<String,String>)value;
            break;
        default:
            break;
        }
    }
}
