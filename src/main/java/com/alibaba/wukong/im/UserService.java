package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;

import java.util.List;
import java.util.Map;

/**
 * user information query/update service
 */
public interface UserService {
    /**
     * query user information by user id asynchronously
     * 
     * @param callback {@link Callback} instance
     * @param userId the user id which you want to query
     */
    void getUser(Callback<User> callback, String userId);

    /**
     * query user information by openId asynchronously
     * 
     * @param callback {@link Callback} instance
     * @param openId the open id which you want to query
     */
    void getUser(Callback<User> callback, Long openId);

    /**
     * query a batch of users information by user ids asynchronously
     * 
     * @param callback {@link Callback} instance
     * @param userIds the user id list which you want to query
     * @param allowInactive whether query inactive user, true is yes, false is no
     */
    void listUsers(Callback<List<User>> callback, List<String> userIds, boolean allowInactive);

    /**
     * query a batch of users information by open id asynchronously
     * 
     * @param callback {@link Callback} instance
     * @param openIds the open id list which you want to query
     */
    void listUsers(Callback<List<User>> callback, List<Long> openIds);

    /**
     * update nick of self asynchronously
     * 
     * @param callback {@link Callback} instance
     * @param nick the nick you want to update
     */
    void updateNickname(Callback<Void> callback, String nick);

    /**
     * update avatar of self asynchronously
     * 
     * @param callback {@link Callback} instance
     * @param avatarMediaId the media id of avatar
     */
    void updateAvatar(Callback<Void> callback, String avatarMediaId);

    /**
     * update nick and update avatar of self asynchronously
     * 
     * @param callback {@link Callback} instance
     * @param nick the nick you want to update
     * @param avatarMediaId the media id of avatar
     */
    void updateNickAndAvatar(Callback<Void> callback, String nick, String avatarMediaId);

    /**
     * update remark of self asynchronously
     * 
     * @param callback {@link Callback} instance
     * @param remark the remark you want to update
     */
    void updateRemark(Callback<Void> callback, String remark);

    /**
     * update one pair of extension of self asynchronously
     * 
     * @param callback {@link Callback} instance
     * @param key the key of extension
     * @param value the value of extension
     */
    void updateExtension(Callback<Void> callback, String key, String value);

    /**
     * update some pairs of extension of self asynchronously
     * 
     * @param callback {@link Callback} instance
     * @param extension the extension you want to update
     */
    void updateExtension(Callback<Void> callback, Map<String, String> extension);
}
