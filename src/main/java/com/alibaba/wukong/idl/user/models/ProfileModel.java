/*
 * Holds a user profile that is filled in one field at a time: each call to decode takes a field
 * number and a value, and the switch stores that value in the public field whose FieldIndex has
 * the same number.
 */
package com.alibaba.wukong.idl.user.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class ProfileModel implements Decodable {

    /**
     * Each index number here must match a case label in decode. A field whose number is never
     * passed to decode stays null.
     */
    @FieldIndex(index = 1)
    public Long openId;

    @FieldIndex(index = 2)
    public String nick;

    @FieldIndex(index = 3)
    public String nickPinyin;

    @FieldIndex(index = 4)
    public Integer gender;

    @FieldIndex(index = 5)
    public String avatar;

    @FieldIndex(index = 6)
    public String remark;

    @FieldIndex(index = 7)
    public Long dob;

    @FieldIndex(index = 8)
    public String city;

    @FieldIndex(index = 9)
    public String stateCode;

    @FieldIndex(index = 10)
    public String mobile;

    @FieldIndex(index = 11)
    public Boolean isActive;

    @FieldIndex(index = 12)
    public Long ver;

    @FieldIndex(index = 13)
    public String extension;

    @Override
    public void decode(int index, Object value) {
        // Each case casts to the field's declared type, so a value of another type throws
        // ClassCastException. A null value passes the cast and clears the field.
        switch (index) {
            case 1:
                openId = (Long) value;
                break;
            case 2:
                nick = (String) value;
                break;
            case 3:
                nickPinyin = (String) value;
                break;
            case 4:
                gender = (Integer) value;
                break;
            case 5:
                avatar = (String) value;
                break;
            case 6:
                remark = (String) value;
                break;
            case 7:
                dob = (Long) value;
                break;
            case 8:
                city = (String) value;
                break;
            case 9:
                stateCode = (String) value;
                break;
            case 10:
                mobile = (String) value;
                break;
            case 11:
                isActive = (Boolean) value;
                break;
            case 12:
                ver = (Long) value;
                break;
            case 13:
                extension = (String) value;
                break;
            // Indexes outside 1 to 13, for example 14, are ignored and leave every field
            // unchanged.
            default:
                break;
        }
    }
}
