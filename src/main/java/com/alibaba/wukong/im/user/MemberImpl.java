package com.alibaba.wukong.im.user;

import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.User;

public class MemberImpl implements Member {

    public User mUser;

    public Member.RoleType mRoleType;

    @Override
    public User user() {
        return mUser;
    }

    @Override
    public Member.RoleType roleType() {
        return mRoleType;
    }
}
