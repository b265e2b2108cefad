/*
 * Holds an unread count and a total count as Integers, set by decode at indexes 1 and 2.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class SenderMessageStatusModel implements Decodable {

    @FieldIndex(index=1)
    public Integer unReadCount;
    @FieldIndex(index=2)
    public Integer totalCount;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        // The two counts are stored independently; nothing here keeps unReadCount at or below
        // totalCount.
        case 1:
            unReadCount = (Integer)value;
            break;
        case 2:
            totalCount = (Integer)value;
            break;
        default:
            break;
        }
    }
}
