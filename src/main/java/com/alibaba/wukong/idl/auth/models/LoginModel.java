/*
 * Holds one login request as public boxed fields, each tagged with a field index, and decode fills
 * them one at a time by mapping an index to its field.
 */
package com.alibaba.wukong.idl.auth.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class LoginModel implements Decodable {

    @FieldIndex(index = 1)
    public String org;

    @FieldIndex(index = 2)
    public String domain;

    @FieldIndex(index = 3)
    public String appKey;

    @FieldIndex(index = 4)
    public String appSecret;

    @FieldIndex(index = 5)
    public Long openId;

    @FieldIndex(index = 6)
    public String openSecret;

    @FieldIndex(index = 7)
    public String deviceId;

    @FieldIndex(index = 8)
    public Boolean withRegister;

    @Override
    public void decode(int index, Object value) {
        // Case labels mirror the @FieldIndex values, so the two must change together. An index
        // outside 1 to 8 has no effect, a null value clears the field, and a value of another type
        // throws ClassCastException.
        switch (index) {
            case 1:
                org = (String) value;
                break;
            case 2:
                domain = (String) value;
                break;
            case 3:
                appKey = (String) value;
                break;
            case 4:
                appSecret = (String) value;
                break;
            case 5:
                openId = (Long) value;
                break;
            case 6:
                openSecret = (String) value;
                break;
            case 7:
                deviceId = (String) value;
                break;
            case 8:
                withRegister = (Boolean) value;
                break;
        }
    }
}
