/*
 * Holds one text string, assigned by decode at index 1.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class TextContentModel implements Decodable {

    @FieldIndex(index=1)
    public String text;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        // Any other index is ignored, leaving text unchanged.
        case 1:
            text = (String)value;
            break;
        default:
            break;
        }
    }
}
