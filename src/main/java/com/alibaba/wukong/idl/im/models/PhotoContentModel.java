/*
 * Describes an image by media id, size and integer type, each assigned by decode from its field
 * index.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class PhotoContentModel implements Decodable {

    @FieldIndex(index=1)
    public String mediaId;
    @FieldIndex(index=2)
    public Long picSize;
    @FieldIndex(index=3)
    public Integer type;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        // Values arrive already decoded; picSize must be a Long and type an Integer, or the cast
        // throws ClassCastException.
        case 1:
            mediaId = (String)value;
            break;
        case 2:
            picSize = (Long)value;
            break;
        case 3:
            type = (Integer)value;
            break;
        default:
            break;
        }
    }
}
