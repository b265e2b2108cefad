package com.alibaba.wukong.im;

import java.io.Serializable;
import java.util.Map;

/**
 * User information
 * 
 */
public interface User extends Serializable {
    /**
     * user unique identifier
     * 
     * @return user unique identifier
     */
    long openId();

    /**
     * user's nick name
     * 
     * @return user's nick name
     */
    String nickname();

    /**
     * country code, such as 86
     * 
     * @return country code, such as 86
     */
    String countryCode();

    /**
     * user's gender
     * 
     * @return user's gender
     */
    int gender();

    /**
     * user's mobile phone
     * 
     * @return user's mobile phone
     */
    String mobile();

    /**
     * user's avatar, return user's complete avatar uri
     * 
     * @return user's avatar
     */
    String avatar();

    /**
     * user's birthday
     * 
     * @return user's birthday
     */
    long birthday();

    /**
     * user's city
     * 
     * @return user's city
     */
    String city();

    /**
     * user's remark name
     * 
     * @return user's remark name
     */
    String remark();

    /**
     * user version
     * 
     * @return user version
     */
    long version();

    /**
     * user's pinyin name
     * 
     * @return user's pinyin name
     */
    String nicknamePinyin();

    /**
     * all user extension KV
     * 
     * @return all user extension KV
     */
    Map<String, String> extension();

    /**
     * get extension value by key
     * 
     * @param key extension key
     * @return extension value
     */
    String extension(String key);

    /**
     * judge if the user is active
     * 
     * @return true, user is active; otherwise is not
     */
    boolean isActive();
}
