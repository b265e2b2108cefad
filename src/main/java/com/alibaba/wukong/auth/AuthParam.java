package com.alibaba.wukong.auth;

/**
 * authorize param - build an instance to login by account
 */
public class AuthParam {

    /**
     * 组织码
     */
    public String org;

    public String domain;

    /**
     * 昵称
     */
    public String nickname;

    public String appKey;

    public String appSecret;
    
    public String openSecret;
    
    /**
     * This is a boxed Long, so it can be null, unlike LoginParam.openId.
     */
    public Long openId;
    
}
