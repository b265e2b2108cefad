package com.alibaba.wukong.idl.user.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class ProfileModel implements Decodable {

    @FieldIndex(value = 1)
    public Long openId;

    @FieldIndex(value = 2)
    public String nick;

    @FieldIndex(value = 3)
    public String nickPinyin;

    @FieldIndex(value = 4)
    public Integer gender;

    @FieldIndex(value = 5)
    public String avatar;

    @FieldIndex(value = 6)
    public String remark;

    @FieldIndex(value = 7)
    public Long dob;

    @FieldIndex(value = 8)
    public String city;

    @FieldIndex(value = 9)
    public String stateCode;

    @FieldIndex(value = 10)
    public String mobile;

    @FieldIndex(value = 11)
    public Boolean isActive;

    @FieldIndex(value = 12)
    public Long ver;

    @FieldIndex(value = 13)
    public String extension;

    @Override
    public void decode(int index, Object value) {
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
            default:
                break;
        }
    }
}
