/*
 * Holds one user's profile in memory and converts it to and from UserDBEntry rows for UserDB and
 * ProfileModel objects, and copies it with clone. For storage, isActive is encoded as 0 or 1 and
 * extension as JSON. Numeric fields use 0 to mean unset here, while ProfileModel uses null.
 * Identity is the openId alone, for both equals and hashCode.
 */
package com.alibaba.wukong.im.user;

import com.alibaba.wukong.idl.user.models.ProfileModel;
import com.alibaba.wukong.im.User;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import unnamed.DataUtils;

public class UserImpl implements User, Serializable {

    private static final long serialVersionUID = 168656786478749731L;

    public long mOpenId;

    /**
     * mTag is what version() returns and what the tag column stores.
     */
    public long mTag;

    public String mNickname;

    /**
     * mNicknamePinyin and mIsActive are private, so only this class's conversion methods and clone
     * set them.
     */
    private String mNicknamePinyin;

    public int mGender;

    public String mAvatar;

    public String mRemark;

    public long mBirthday;

    public String mCity;

    public String mCountryCode;

    public String mMobile;

    private boolean mIsActive;

    /**
     * May be null, in which case both extension accessors return null.
     */
    public Map<String, String> mExtension;

    @Override
    public long openId() {
        return mOpenId;
    }

    @Override
    public long version() {
        return mTag;
    }

    @Override
    public String nickname() {
        return mNickname;
    }

    @Override
    public String nicknamePinyin() {
        return mNicknamePinyin;
    }

    @Override
    public int gender() {
        return mGender;
    }

    @Override
    public String avatar() {
        return mAvatar;
    }

    @Override
    public String remark() {
        return mRemark;
    }

    @Override
    public long birthday() {
        return mBirthday;
    }

    @Override
    public String city() {
        return mCity;
    }

    @Override
    public String countryCode() {
        return mCountryCode;
    }

    @Override
    public String mobile() {
        return mMobile;
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public String extension(String key) {
        return mExtension == null ? null : mExtension.get(key);
    }

    @Override
    public Map<String, String> extension() {
        return mExtension == null ? null : mExtension;
    }

    protected UserDBEntry toDBEntry() {
        UserDBEntry objectDBEntry = new UserDBEntry();

        objectDBEntry.mOpenId = mOpenId;
        objectDBEntry.mTag = mTag;
        objectDBEntry.mNickname = mNickname;
        objectDBEntry.mNicknamePinyin = mNicknamePinyin;
        objectDBEntry.mGender = mGender;
        objectDBEntry.mAvatar = mAvatar;
        objectDBEntry.mRemark = mRemark;
        objectDBEntry.mBirthday = mBirthday;
        objectDBEntry.mCity = mCity;
        objectDBEntry.mCountryCode = mCountryCode;
        objectDBEntry.mMobile = mMobile;
        // true becomes 1 and false becomes 0, matching fromDBEntry, which treats only 1 as active.
        objectDBEntry.mIsActive = mIsActive ? 1 : 0;
        objectDBEntry.mExtension = DataUtils.mapToJson(mExtension);

        return objectDBEntry;
    }

    protected static UserImpl fromDBEntry(UserDBEntry objectDBEntry) {
        if(objectDBEntry == null) {
            return null;
        }
        UserImpl object = new UserImpl();
        object.mOpenId = objectDBEntry.mOpenId;
        object.mTag = objectDBEntry.mTag;
        object.mNickname = objectDBEntry.mNickname;
        object.mNicknamePinyin = objectDBEntry.mNicknamePinyin;
        object.mGender = objectDBEntry.mGender;
        object.mAvatar = objectDBEntry.mAvatar;
        object.mRemark = objectDBEntry.mRemark;
        object.mBirthday = objectDBEntry.mBirthday;
        object.mCity = objectDBEntry.mCity;
        object.mCountryCode = objectDBEntry.mCountryCode;
        object.mMobile = objectDBEntry.mMobile;
        // Any stored value other than 1, such as 0 or 2, reads as inactive.
        object.mIsActive = (objectDBEntry.mIsActive == 1);
        object.mExtension = DataUtils.jsonToMap(objectDBEntry.mExtension);
        return object;
    }

    protected ProfileModel toProfileModel() {
        ProfileModel model = new ProfileModel();

        // Non-positive numbers become null so the model leaves them unset. For example, an mGender
        // of 0 gives a null gender, and fromProfileModel turns that null back into 0.
        model.openId = (mOpenId <= 0) ? null : mOpenId;
        model.ver = (mTag <= 0) ? null : mTag;
        model.nick = mNickname;
        model.nickPinyin = mNicknamePinyin;
        model.gender = (mGender <= 0) ? null : mGender;
        model.avatar = mAvatar;
        model.remark = mRemark;
        model.dob = (mBirthday <= 0) ? null : mBirthday;
        model.city = mCity;
        // The country code travels in the model's stateCode field and is read back from it in
        // fromProfileModel.
        model.stateCode = mCountryCode;
        model.mobile = mMobile;
        model.isActive = mIsActive;
        model.extension = DataUtils.mapToJson(mExtension);

        return model;
    }

    /**
     * Returns null for a null model, and null numeric fields become 0. So a user whose openId was
     * -5 comes back from a toProfileModel round trip with openId 0.
     */
    public static UserImpl fromProfileModel(ProfileModel model) {
        if(model == null) {
            return null;
        }
        UserImpl object = new UserImpl();
        object.mOpenId = (model.openId == null) ? 0 : model.openId;
        object.mTag = (model.ver == null) ? 0 : model.ver;
        object.mNickname = model.nick;
        object.mNicknamePinyin = model.nickPinyin;
        object.mGender = (model.gender == null) ? 0 : model.gender;
        object.mAvatar = model.avatar;
        object.mRemark = model.remark;
        object.mBirthday = (model.dob == null) ? 0 : model.dob;
        object.mCity = model.city;
        object.mCountryCode = model.stateCode;
        object.mMobile = model.mobile;
        object.mIsActive = model.isActive;
        object.mExtension = DataUtils.jsonToMap(model.extension);
        return object;
    }

    /**
     * Copies every field, and copies the extension map into a new HashMap, so editing the clone's
     * map leaves this user's map unchanged; the strings are shared.
     */
    @Override
    public UserImpl clone() {
        UserImpl object = new UserImpl();
        object.mOpenId = mOpenId;
        object.mTag = mTag;
        object.mNickname = mNickname;
        object.mNicknamePinyin = mNicknamePinyin;
        object.mGender = mGender;
        object.mAvatar = mAvatar;
        object.mRemark = mRemark;
        object.mBirthday = mBirthday;
        object.mCity = mCity;
        object.mCountryCode = mCountryCode;
        object.mMobile = mMobile;
        object.mIsActive = mIsActive;
        object.mExtension = mExtension == null ? null : new HashMap<String, String>(mExtension);
        return object;
    }

    /**
     * Two users are equal when both are exactly UserImpl and share an openId, whatever their other
     * fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing classes rather than using instanceof keeps equals symmetric when subclasses
        // are involved.
        if (UserImpl.class != obj.getClass())
            return false;
        UserImpl other = (UserImpl) obj;
        if (other.openId() != mOpenId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of openId with XOR and adds 527; for example, openId 5
        // hashes to 532.
        return 527 + ((int) (mOpenId ^ (mOpenId >>> 32)));
    }

}
