package com.alibaba.wukong.idl.im.models;

import java.util.Map;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class BaseMessageModel implements Decodable {

    @FieldIndex(index=1)
    public Long messageId;
    @FieldIndex(index=2)
    public String conversationId;
    @FieldIndex(index=3)
    public OpenIdExModel openIdEx;
    @FieldIndex(index=4)
    public Integer type;
    @FieldIndex(index=5)
    public Integer creatorType;
    @FieldIndex(index=6)
    public ContentModel content;
    @FieldIndex(index=7)
    public Long createdAt;
    @FieldIndex(index=8)
    public Long tag;
    @FieldIndex(index=9)
    public Map<String,String> extension;
    @FieldIndex(index=10)
    public Long memberTag;
    @FieldIndex(index=11)
    public Map<String,String> memberExtension;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        case 1:
            messageId = (Long)value;
            break;
        case 2:
            conversationId = (String)value;
            break;
        case 3:
            openIdEx = (OpenIdExModel)value;
            break;
        case 4:
            type = (Integer)value;
            break;
        case 5:
            creatorType = (Integer)value;
            break;
        case 6:
            content = (ContentModel)value;
            break;
        case 7:
            createdAt = (Long)value;
            break;
        case 8:
            tag = (Long)value;
            break;
        case 9:
            extension = (Map<String,String>)value;
            break;
        case 10:
            memberTag = (Long)value;
            break;
        case 11:
            memberExtension = (Map<String,String>)value;
            break;
        default:
            break;
        }
    }
}
