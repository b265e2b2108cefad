/*
 * Holds an integer type code and raw byte content, filled by decode at indexes 1 and 2.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class NoticeModel implements Decodable {

    @FieldIndex(index=1)
    public Integer type;
    @FieldIndex(index=2)
    public byte[] content;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        case 1:
            type = (Integer)value;
            break;
        case 2:
            // decode stores the array reference it is given without copying, so later changes to
            // that array show in content.
            content = (byte[])value;
            break;
        default:
            break;
        }
    }
}
