/*
 * Pairs a nested OpenIdExModel with two integer status codes, filled field by field through
 * decode.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class MemberMessageStatusModel implements Decodable {

    @FieldIndex(index=1)
    public OpenIdExModel openIdEx;
    @FieldIndex(index=2)
    public Integer status;
    @FieldIndex(index=3)
    public Integer reachStatus;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        case 1:
            openIdEx = (OpenIdExModel)value;
            break;
        case 2:
            status = (Integer)value;
            break;
        case 3:
            reachStatus = (Integer)value;
            break;
        default:
            break;
        }
    }
}
