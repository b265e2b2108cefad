/*
 * Links an OpenIdExModel to an integer role, each set by decode at indexes 1 and 2.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class MemberRoleModel implements Decodable {

    @FieldIndex(index=1)
    public OpenIdExModel openIdEx;
    @FieldIndex(index=2)
    public Integer role;

    @Override
    public void decode(int index, Object value) {
        switch(index) {
        case 1:
            openIdEx = (OpenIdExModel)value;
            break;
        case 2:
            role = (Integer)value;
            break;
        default:
            break;
        }
    }
}
