/*
 * Declares the client's authentication calls: several ways to log in, sending a login SMS, and
 * refreshing a token. Each method returns void and passes its result to the RequestHandler given
 * with the request model.
 */
package com.alibaba.wukong.idl.auth.client;

import com.alibaba.wukong.idl.auth.models.LoginModel;
import com.alibaba.wukong.idl.auth.models.OAuthModel;
import com.alibaba.wukong.idl.auth.models.RefreshTokenModel;
import com.alibaba.wukong.idl.auth.models.SmsRequestModel;
import com.alibaba.wukong.idl.auth.models.TokenLoginModel;
import com.selrovel.idl.client.RequestHandler;

import unnamed.RequestService;

public interface OAuthIService extends RequestService {

    void login(LoginModel request, RequestHandler<OAuthModel> handler);

    void loginBySms(SmsRequestModel request, RequestHandler<OAuthModel> handler);

    void loginWithToken(TokenLoginModel request, RequestHandler<OAuthModel> handler);

    /**
     * Its handler is typed Void, unlike the four calls whose handlers carry an OAuthModel.
     */
    void sendLoginSms(SmsRequestModel request, RequestHandler<Void> handler);

    void refreshToken(RefreshTokenModel request, RequestHandler<OAuthModel> handler);

}
