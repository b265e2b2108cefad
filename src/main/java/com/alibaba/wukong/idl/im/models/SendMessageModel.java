/*
 * Holds the nine fields of an outgoing message: ids, type codes, a nested ContentModel, tag,
 * string extension map, nick name and receiver ids. decode assigns one field per index and leaves
 * unset fields null.
 */
package com.alibaba.wukong.idl.im.models;

import java.util.List;
import java.util.Map;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class SendMessageModel implements Decodable {

    @FieldIndex(index=1)
    public String uuid;
    @FieldIndex(index=2)
    public String conversationId;
    @FieldIndex(index=3)
    public Integer type;
    @FieldIndex(index=4)
    public Integer creatorType;
    @FieldIndex(index=5)
    public ContentModel content;
    @FieldIndex(index=6)
    public Long tag;
    @FieldIndex(index=7)
    public Map<String,String> extension;
    @FieldIndex(index=8)
    public String nickName;
    /**
     * receivers holds Long ids and stays null if index 9 never arrives.
     */
    @FieldIndex(index=9)
    public List<Long> receivers;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        case 1:
            uuid = (String)value;
            break;
        case 2:
            conversationId = (String)value;
            break;
        case 3:
            type = (Integer)value;
            break;
        case 4:
            creatorType = (Integer)value;
            break;
        case 5:
            content = (ContentModel)value;
            break;
        case 6:
            tag = (Long)value;
            break;
        case 7:
            extension = (Map<String,String>)value;
            break;
        case 8:
            nickName = (String)value;
            break;
        case 9:
            receivers = (List<Long>)value;
            break;
        default:
            break;
        }
    }
}
