/*
 * Wraps the remote user-profile service so that callers receive UserImpl objects through a
 * Callback. Each public method checks its input first. Bad input is reported at once through
 * callback.onException with code "101002", and no request is sent. Valid input gets a
 * RpcCallbackHandler subclass whose convert turns the service's ProfileModel results into UserImpl
 * values. A service proxy is then fetched from ServiceFactory and the call is made with that
 * handler. The class holds no state, so its methods can be called in any order.
 */
package com.alibaba.wukong.im.user;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthExtension;
import com.alibaba.wukong.idl.user.client.UserIService;
import com.alibaba.wukong.idl.user.models.ProfileModel;
import com.selrovel.idl.client.ServiceFactory;

import unnamed.RpcCallbackHandler;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class UserRpc {

    /**
     * Injectable no-argument constructor; there are no fields to set up.
     */
    @Inject
    public UserRpc() {
    }

    /**
     * A null or non-positive openId is rejected through the callback with code 101002, for example
     * openId 0.
     */
    public void getUserByOpenId(Long openId, Callback<UserImpl> callback) {
        if (openId <= 0) {
            callback.onException("101002", "101002" + "openId is invalid");
            return;
        }
        // convert maps a non-null ProfileModel through UserImpl.fromProfileModel and maps a null
        // model to null, so the callback can receive null.
        RpcCallbackHandler<ProfileModel, UserImpl> handler = new RpcCallbackHandler<ProfileModel, UserImpl>(callback) {

            @Override
            public UserImpl convert(ProfileModel rpcDo) {
                return toUserImpl(rpcDo);
            }

            public UserImpl toUserImpl(ProfileModel rpcDo) {
                return (rpcDo != null) ? UserImpl.fromProfileModel(rpcDo) : null;
            }

        };
        // A proxy is obtained on every call rather than cached in a field.
        UserIService service = ServiceFactory.get(UserIService.class);
        service.getUserProfileByOpenId(openId, handler);
    }

    /**
     * A null or empty list is rejected with code 101002 before any request is made.
     */
    public void getUsersByOpenIds(List<Long> openIds, Callback<List<UserImpl>> callback) {
        if (openIds == null || openIds.size() == 0) {
            callback.onException("101002", "101002" + "openIds is null or empty");
            return;
        }
        RpcCallbackHandler<List<ProfileModel>, List<UserImpl>> handler = new RpcCallbackHandler<List<ProfileModel>, List<UserImpl>>(callback) {

            @Override
            public List<UserImpl> convert(List<ProfileModel> rpcDo) {
                return toUserImpls(rpcDo);
            }

            // Null entries in the service response are dropped, so the resulting list can be
            // shorter than the response; three models with one null give two users.
            public List<UserImpl> toUserImpls(List<ProfileModel> rpcDo) {
                List<UserImpl> userList = new ArrayList<UserImpl>();
                for (ProfileModel model : rpcDo) {
                    if (model != null) {
                        userList.add(UserImpl.fromProfileModel(model));
                    }
                }
                return userList;
            }

        };
        UserIService service = ServiceFactory.get(UserIService.class);
        service.getUserProfilesByOpenIds(openIds, handler);

    }

    /**
     * TextUtils.isEmpty treats both null and "" as invalid; only the emptiness check is made here.
     */
    public void getUserByMobile(String mobile, Callback<UserImpl> callback) {
        if (TextUtils.isEmpty(mobile)) {
            callback.onException("101002", "101002" + "mobile is invalid");
            return;
        }
        RpcCallbackHandler<ProfileModel, UserImpl> handler = new RpcCallbackHandler<ProfileModel, UserImpl>(callback) {

            @Override
            public UserImpl convert(ProfileModel rpcDo) {
                return toUserImpl(rpcDo);
            }

            public UserImpl toUserImpl(ProfileModel rpcDo) {
                return (rpcDo != null) ? UserImpl.fromProfileModel(rpcDo) : null;
            }

        };
        UserIService service = ServiceFactory.get(UserIService.class);
        service.getUserProfileByMobile(mobile, handler);
    }

    /**
     * isCreateNew is passed to the service unchanged.
     */
    public void getUsersByMobiles(List<String> mobiles, Boolean isCreateNew, Callback<List<UserImpl>> callback) {
        if (mobiles == null || mobiles.size() == 0) {
            callback.onException("101002", "101002" + "mobiles is null or empty");
            return;
        }
        RpcCallbackHandler<List<ProfileModel>, List<UserImpl>> handler = new RpcCallbackHandler<List<ProfileModel>, List<UserImpl>>(callback) {

            @Override
            public List<UserImpl> convert(List<ProfileModel> rpcDo) {
                return toUserImpls(rpcDo);
            }

            public List<UserImpl> toUserImpls(List<ProfileModel> rpcDo) {
                List<UserImpl> userList = new ArrayList<UserImpl>();
                for (ProfileModel model : rpcDo) {
                    if (model != null) {
                        userList.add(UserImpl.fromProfileModel(model));
                    }
                }
                return userList;
            }

        };
        UserIService service = ServiceFactory.get(UserIService.class);
        // Unlike the other calls, this request also sends the application key taken from
        // AuthExtension.appKey.
        service.getUserProfilesByMobiles(AuthExtension.appKey, mobiles, isCreateNew, handler);

    }

    /**
     * A null model is rejected with code 101002; otherwise the profile is sent as given.
     */
    public void updateProfile(ProfileModel userModel, Callback<Void> callback) {
        if (userModel == null){
            callback.onException("101002", "101002" + " user model is null");
            return;
        }
        RpcCallbackHandler<Void, Void> handler = new RpcCallbackHandler<Void, Void>(callback) {

            @Override
            public Void convert(Void rpcDo) {
                return toVoid(rpcDo);
            }

            // There is no payload to convert, so success reaches the callback as null.
            public Void toVoid(Void rpcDo) {
                return null;
            }

        };
        UserIService service = ServiceFactory.get(UserIService.class);
        service.updateUserProfile(userModel, handler);

    }
}
