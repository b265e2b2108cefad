/*
 * Declares profile requests that hand their results to a RequestHandler instead of returning them:
 * single lookups by mobile or open id, batch lookups, and a profile update.
 */
package com.alibaba.wukong.idl.user.client;

import com.alibaba.wukong.idl.user.models.ProfileModel;
import com.selrovel.idl.client.RequestHandler;

import java.util.List;

import unnamed.RequestService;

public interface UserIService extends RequestService {

    void getUserProfileByMobile(String mobile, RequestHandler<ProfileModel> handler);

    void getUserProfileByOpenId(Long openId, RequestHandler<ProfileModel> handler);

    /**
     * Takes a country code alongside the mobile list, plus a Boolean option; the handler receives
     * a list of profiles.
     */
    void getUserProfilesByMobiles(String countryCode,List<String> mobiles, Boolean option, RequestHandler<List<ProfileModel>> handler);

    void getUserProfilesByOpenIds(List<Long> openIds, RequestHandler<List<ProfileModel>> handler);

    /**
     * The handler is typed Void, so it reports completion but no data.
     */
    void updateUserProfile(ProfileModel profile, RequestHandler<Void> handler);
}
