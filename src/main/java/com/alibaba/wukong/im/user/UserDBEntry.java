/*
 * Describes one user's row in the tbuser table. Each public field maps to a named column through
 * @Column, with index giving its position from 1 to 13. UserDB uses these name constants in its
 * where clauses and ContentValues updates. Values arrive from UserImpl.toDBEntry and are read back
 * with fillWithCursor.
 */
package com.alibaba.wukong.im.user;

import com.alibaba.bee.impl.table.BaseTableEntry;

import unnamed.Column;
import unnamed.Table;

@Table(name = UserDBEntry.TABLE_NAME)
public class UserDBEntry extends BaseTableEntry {

    public final static String TABLE_NAME = "tbuser";

    public final static String NAME_OPENID = "openId";

    public final static String NAME_TAG = "tag";

    public final static String NAME_NICKNAME = "nickname";

    public final static String NAME_NICKNAME_PINYIN = "nicknamePinyin";

    public final static String NAME_GENDER = "gender";

    public final static String NAME_AVATAR = "avatar";

    public final static String NAME_REMARK = "remark";

    public final static String NAME_BIRTHDAY = "birthday";

    public final static String NAME_CITY = "city";

    public final static String NAME_COUNTRY_CODE = "countryCode";

    public final static String NAME_MOBILE = "mobile";

    public final static String NAME_IS_ACTIVE = "isActive";

    public final static String NAME_EXT = "ext";

    /**
     * openId may not be null and is named in the unique index idx_user_id; lookups, deletes and
     * updates in UserDB match on this column.
     */
    @Column(name = NAME_OPENID, uniqueNames = "idx_user_id:1", nullable = false, index = 1)
    public long mOpenId;

    @Column(name = NAME_TAG, nullable = false, index = 2)
    public long mTag;

    @Column(name = NAME_NICKNAME, index = 3)
    public String mNickname;

    @Column(name = NAME_NICKNAME_PINYIN, index = 4)
    public String mNicknamePinyin;

    @Column(name = NAME_GENDER, index = 5)
    public int mGender;

    @Column(name = NAME_AVATAR, index = 6)
    public String mAvatar;

    @Column(name = NAME_REMARK, index = 7)
    public String mRemark;

    @Column(name = NAME_BIRTHDAY, index = 8)
    public long mBirthday;

    @Column(name = NAME_CITY, index = 9)
    public String mCity;

    @Column(name = NAME_COUNTRY_CODE, index = 10)
    public String mCountryCode;

    @Column(name = NAME_MOBILE, indexNames = "idx_user_mobile:1", index = 11)
    public String mMobile;

    /**
     * Holds 0 or 1, since UserImpl writes 1 for true and 0 for false; new rows default to 0.
     */
    @Column(name = NAME_IS_ACTIVE, index = 12, defaultValue = "0")
    public int mIsActive;

    @Column(name = NAME_EXT, index = 13)
    public String mExtension;

}
