package com.alibaba.wukong.auth;

/**
 * auth param - build an instance to auto login by openId
 */
public class LoginParam {

    /**
     * the open id
     */
    public long openId;

    /**
     * the secret token
     */
    public String secretToken;

    /**
     * the domain
     */
    public String domain;

    /**
     * the nick name
     */
    public String nickname;

    /**
     * the app key of current app
     */
    public String appKey;

}
