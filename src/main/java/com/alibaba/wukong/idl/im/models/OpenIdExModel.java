/*
 * Pairs a numeric openId with a numeric tag; the member and status models here nest it as their
 * identity field.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class OpenIdExModel implements Decodable {

    @FieldIndex(index=1)
    public Long openId;
    @FieldIndex(index=2)
    public Long tag;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        // A null value leaves the field null, so callers unboxing openId or tag must check first.
        case 1:
            openId = (Long)value;
            break;
        case 2:
            tag = (Long)value;
            break;
        default:
            break;
        }
    }
}
