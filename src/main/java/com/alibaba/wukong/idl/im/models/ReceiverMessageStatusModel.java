/*
 * Carries one integer read status, set by decode at index 1; MessageModel nests it as its
 * receiver-side status.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class ReceiverMessageStatusModel implements Decodable {

    @FieldIndex(index=1)
    public Integer readStatus;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        // Other indexes are dropped.
        case 1:
            readStatus = (Integer)value;
            break;
        default:
            break;
        }
    }
}
