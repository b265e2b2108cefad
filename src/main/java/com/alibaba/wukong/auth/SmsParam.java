package com.alibaba.wukong.auth;

/**
 * sms param - build an instance to log in by sms code
 */
public class SmsParam {

    /**
     * 组织码
     */
    public String org;

    public String domain;

    /**
     * mobile number
     */
    public String mobile;

    /**
     * sms code
     */
    public String code;

    public String appKey;

    /**
     * The whole param is passed unchanged to the provider's sendSms or loginBySms.
     */
    public String appSecret;

}
