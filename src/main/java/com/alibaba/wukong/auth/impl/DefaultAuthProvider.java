/*
 * Manages one client's login session: it checks the caller's parameters, calls the OAuth service,
 * stores the returned tokens and user through AuthStorage, and then sends a "/subscribe" request
 * over LWP that carries the access token. A login only counts as done when that subscribe reply
 * arrives; at that point the LOGIN local broadcast is sent and the caller's callback runs on the
 * main thread. autoLogin restores a session from storage and subscribes with retry, so an auth
 * error triggers refresh, which subscribes again without retry. The shared state is loginStatus,
 * authInfo and accessToken, and every login path and the refresh callback write to it.
 */
package com.alibaba.wukong.auth.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthExtension;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthParam;
import com.alibaba.wukong.auth.LoginParam;
import com.alibaba.wukong.auth.SmsParam;
import com.alibaba.wukong.idl.auth.client.OAuthIService;
import com.alibaba.wukong.idl.auth.models.OAuthModel;
import com.selrovel.idl.client.ServiceFactory;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.Reply;
import com.selrovel.protocol.core.Constants;

import unnamed.CallbackRequestHandler;
import unnamed.AsyncUtils;
import unnamed.AuthModelFactory;
import unnamed.AuthStorage;
import unnamed.DeviceIdUtil;
import unnamed.Request2;
import unnamed.Response2;
import unnamed.UserInfo;

public class DefaultAuthProvider {

    private static final String TAG = "DefaultAuthProvider";

    /**
     * Each constant carries a numeric status that only getStatus exposes; the code in this class
     * compares the enum constants directly.
     */
    enum LoginStatus {
        UNKNOWN(0),
        SUCCESS(1),
        FAILED(-1),
        LOGINING(2);

        private int status;
        LoginStatus(int status) {
            this.status = status;
        }
        public int getStatus() {
            return status;
        }
    }

    /**
     * Starts at UNKNOWN. It becomes LOGINING when a login request is sent, SUCCESS on a good
     * subscribe reply or in autoLogin, and FAILED on logout, kickOut or a service error.
     */
    private LoginStatus loginStatus = LoginStatus.UNKNOWN;
    /**
     * The in-memory user for the session; getAuthInfo may replace this instance with the one
     * loaded from storage.
     */
    private UserInfo authInfo = new UserInfo();

    /**
     * Cached access token; loadAccessToken falls back to the stored tokens when this is empty.
     */
    private String accessToken;
    private Context context;

    public DefaultAuthProvider(Context context) {
        this.context = context;
        // AuthStorage is initialised with the context here, before any method below reads or
        // writes it.
        AuthStorage.getInstance().init(context);
    }

    /**
     * Register or login with the given auth param.
     *
     * @param authParam the authentication param, see {@link AuthParam}.
     * @param isReg whether this is a registration.
     * @param authCallback the callback with auth info, see {@link AuthInfo}.
     */
    public void loginOrRegister(final AuthParam authParam, final boolean isReg, final Callback<AuthInfo> authCallback) {
        Log.v(TAG, "login start ...");

        // A second login while one is pending is rejected with code 100, posted to the main thread
        // rather than thrown.
        if (loginStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "login running");
            notifyFailure("100", "TRYING_ERR, login is running", authCallback);
            return;
        }

        // Validation runs before loginStatus changes, so a bad parameter leaves the current status
        // as it was.
        String error = validateAuthParam(authParam);
        if (error != null) {
            notifyFailure("101002", "PARAMETER_ERR: " + error, authCallback);
            return;
        }

        synchronized (this) {
            // Stays LOGINING until onException sets FAILED or the subscribe reply settles it,
            // which blocks any further login attempts until then.
            loginStatus = LoginStatus.LOGINING;

            Callback<OAuthModel> callback =
                    new Callback<OAuthModel>() {
                        @Override
                        public void onProgress(OAuthModel data, int progress) {
                        }

                        @Override
                        public void onSuccess(OAuthModel result) {
                            Log.v(TAG, "register success.");
                            // The identity comes from the caller's AuthParam; only cmd and the
                            // tokens come from the server's reply.
                            authInfo.openId = authParam.openId;
                            authInfo.domain = authParam.domain;
                            authInfo.nickname = authParam.nickname;
                            authInfo.cmd = result.cmd;

                            accessToken = result.accessToken;

                            // Persisted before subscribing. If the subscribe reply is not OK,
                            // subscribeForLogin calls logout, which clears this storage again.
                            AuthStorage.getInstance().saveTokens(result);
                            AuthStorage.getInstance().saveUser(authInfo);

                            // The caller's callback is not notified here; success or failure is
                            // reported only once the subscribe reply arrives.
                            subscribeForLogin(result.accessToken, authCallback);
                        }

                        @Override
                        public void onException(String code, String message) {
                            Log.v(TAG, "login failed, "+code+" "+message);
                            // Setting FAILED releases the LOGINING guard so a new login can start.
                            loginStatus = LoginStatus.FAILED;
                            notifyFailure(code, message, authCallback);
                        }
                    };

            // An empty anonymous subclass that wraps callback for the service call.
            CallbackRequestHandler<OAuthModel> handler =
                    new CallbackRequestHandler<OAuthModel>(callback) {
                    };

            OAuthIService service = ServiceFactory.get(OAuthIService.class);

            // Registration and login share this single service call; isReg is only passed into the
            // request model.
            service.login(AuthModelFactory.toLoginModel(authParam, this.context, isReg), handler);
        }
    }

    /**
     * Send the phone number to get verify code.
     *
     * @param smsParam the sms param, see {@link SmsParam}.
     * @param callback the callback notified when the request completes.
     */
    public void sendSms(final SmsParam smsParam, final Callback<Void> callback) {
        Log.v(TAG, "send sms ...");

        // SMS sending has no LOGINING guard and never touches loginStatus or authInfo.
        String error = validateSmsParam(smsParam);

        if (error != null) {
            notifyFailure("101002", "PARAMETER_ERR: " + error, callback);
            return;
        }

        CallbackRequestHandler<Void> handler =
                new CallbackRequestHandler<Void>(callback) {
                };

        OAuthIService service = ServiceFactory.get(OAuthIService.class);

        service.sendLoginSms(AuthModelFactory.toSmsRequestModel(smsParam, this.context), handler);
    }

    /**
     * Use the verify code to login.
     *
     * @param smsParam the sms param, see {@link SmsParam}.
     * @param authCallback the callback with auth info, see {@link AuthInfo}.
     */
    public void loginBySms(final SmsParam smsParam, final Callback<AuthInfo> authCallback) {
        Log.v(TAG, "login start ...");

        if (loginStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "login running");
            notifyFailure("100", "TRYING_ERR, login is running", authCallback);
            return;
        }

        String error = validateSmsParam(smsParam);
        if (error != null) {
            notifyFailure("101002", "PARAMETER_ERR: " + error, authCallback);
            return;
        }

        synchronized (this) {
            loginStatus = LoginStatus.LOGINING;

            Callback<OAuthModel> callback =
                    new Callback<OAuthModel>() {
                        @Override
                        public void onProgress(OAuthModel data, int progress) {
                        }

                        @Override
                        public void onSuccess(OAuthModel result) {
                            Log.v(TAG, "login success.");
                            // Here openId comes from the server reply instead of the parameter.
                            // nickname is not assigned, so any nickname already held in authInfo
                            // is kept.
                            authInfo.openId = result.openId;
                            authInfo.domain = smsParam.domain;
                            authInfo.cmd = result.cmd;
                            authInfo.mobile = smsParam.mobile;

                            accessToken = result.accessToken;

                            AuthStorage.getInstance().saveTokens(result);
                            AuthStorage.getInstance().saveUser(authInfo);

                            subscribeForLogin(result.accessToken, authCallback);
                        }

                        @Override
                        public void onException(String code, String message) {
                            Log.v(TAG, "login failed, "+code+" "+message);
                            loginStatus = LoginStatus.FAILED;
                            notifyFailure(code, message, authCallback);
                        }
                    };

            CallbackRequestHandler<OAuthModel> handler =
                    new CallbackRequestHandler<OAuthModel>(callback) {
                    };

            OAuthIService service = ServiceFactory.get(OAuthIService.class);

            service.loginBySms(AuthModelFactory.toSmsRequestModel(smsParam, this.context), handler);
        }
    }

    /**
     * Use the specified domain and openid to login.
     *
     * @param loginParam the login param, see {@link LoginParam}.
     * @param authCallback the callback with auth info, see {@link AuthInfo}.
     */
    public void loginWithToken(final LoginParam loginParam, final Callback<AuthInfo> authCallback) {
        Log.v(TAG, "login start ...");

        if (loginStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "login running");
            notifyFailure("100", "TRYING_ERR, login is running", authCallback);
            return;
        }

        String error = validateLoginParam(loginParam);
        if (error != null) {
            notifyFailure("101002", "PARAMETER_ERR: " + error, authCallback);
            return;
        }

        synchronized (this) {
            loginStatus = LoginStatus.LOGINING;

            Callback<OAuthModel> callback =
                    new Callback<OAuthModel>() {
                        @Override
                        public void onProgress(OAuthModel data, int progress) {
                        }

                        @Override
                        public void onSuccess(OAuthModel result) {
                            Log.v(TAG, "login success.");
                            // As in loginOrRegister, the identity comes from the caller's
                            // parameter and only cmd and the token come from the reply.
                            authInfo.openId = loginParam.openId;
                            authInfo.domain = loginParam.domain;
                            authInfo.nickname = loginParam.nickname;
                            authInfo.cmd = result.cmd;

                            accessToken = result.accessToken;

                            AuthStorage.getInstance().saveTokens(result);
                            AuthStorage.getInstance().saveUser(authInfo);

                            subscribeForLogin(result.accessToken, authCallback);
                        }

                        @Override
                        public void onException(String code, String message) {
                            Log.v(TAG, "login failed, "+code+" "+message);
                            loginStatus = LoginStatus.FAILED;
                            notifyFailure(code, message, authCallback);
                        }
                    };

            CallbackRequestHandler<OAuthModel> handler =
                    new CallbackRequestHandler<OAuthModel>(callback) {
                    };

            OAuthIService service = ServiceFactory.get(OAuthIService.class);

            service.loginWithToken(AuthModelFactory.toTokenLoginModel(loginParam, this.context), handler);
        }
    }

    /**
     * Returns the message of the first check that fails, or null when all pass. Example: with an
     * empty domain and openId 0, only "domain param is empty" is reported.
     */
    private String validateLoginParam(LoginParam param) {
        if (param == null) {
            return "Login param is null";
        }
        if (TextUtils.isEmpty(param.domain)) {
            return "domain param is empty";
        }
        if (param.openId == 0) {
            return "openId param can not be zero";
        }
        if (TextUtils.isEmpty(param.secretToken)) {
            return "secretToken param is empty";
        }
        if (TextUtils.isEmpty(param.appKey)) {
            return "appKey param is empty";
        }

        return null;
    }

    /**
     * Returns the first failing check, or null when all pass; unlike LoginParam, this also
     * requires appSecret, openSecret and org.
     */
    private String validateAuthParam(AuthParam param) {
        if (param == null) {
            return "Register param is null";
        }
        if (TextUtils.isEmpty(param.domain)) {
            return "domain param is empty";
        }
        if (param.openId.longValue() == 0L) {
            return "openId param can not be zero";
        }
        if (TextUtils.isEmpty(param.appSecret)) {
            return "appSecret param is empty";
        }
        if (TextUtils.isEmpty(param.openSecret)) {
            return "openSecret param is empty";
        }
        if (TextUtils.isEmpty(param.appKey)) {
            return "appKey param is empty";
        }
        if (TextUtils.isEmpty(param.org)) {
            return "org param is empty";
        }

        return null;
    }

    /**
     * Used by both sendSms and loginBySms. It returns the first missing field in the order org,
     * domain, appKey, appSecret, mobile, or null.
     */
    private String validateSmsParam(SmsParam param) {
        if (param == null) {
            return "sendLoginSms param is null";
        }
        if (TextUtils.isEmpty(param.org)) {
            return "org param is empty";
        }
        if (TextUtils.isEmpty(param.domain)) {
            return "domain param is empty";
        }
        if (TextUtils.isEmpty(param.appKey)) {
            return "appKey param is empty";
        }
        if (TextUtils.isEmpty(param.appSecret)) {
            return "appSecret param is empty";
        }
        if (TextUtils.isEmpty(param.mobile)) {
            return "mobile param is empty";
        }

        return null;
    }

    /**
     * Logout and clear the authentication info.
     */
    public synchronized void logout() {
        Log.v(TAG, "logout success.");

        AuthStorage.getInstance().clear();
        authInfo.reset();

        // isLoggedIn is checked before loginStatus is set to FAILED below. Swapping the two steps
        // would suppress the LOGOUT broadcast. When called from a failed login, the status is
        // still LOGINING, so nothing is broadcast.
        if (isLoggedIn()) {
            broadcastAction("com.alibaba.wukong.auth.LOGOUT");
        }

        loginStatus = LoginStatus.FAILED;
    }

    /**
     * Clear the authentication info after being kicked out.
     */
    public void kickOut() {
        // Clears the same state as logout but sends no LOGOUT broadcast and does not take the
        // object's lock.
        Log.v(TAG, "kickOut success.");

        AuthStorage.getInstance().clear();
        authInfo.reset();

        loginStatus = LoginStatus.FAILED;
    }

    /**
     * Whether the user is logged in.
     *
     * @return true if logged in.
     */
    public boolean isLoggedIn() {
        return loginStatus == LoginStatus.SUCCESS;
    }

    /**
     * Refresh the access token using the stored refresh token.
     */
    public void refresh() {
        // A missing stored token set and an empty refresh token are treated alike: the session is
        // logged out.
        OAuthModel tokenModel = AuthStorage.getInstance().loadTokens();
        String refreshToken = tokenModel == null ? null : tokenModel.refreshToken;
        if (TextUtils.isEmpty(refreshToken)) {
            logout();
            Log.w(TAG, "refresh failed, token is empty");
            return;
        }

        Callback<OAuthModel> callback =
                new Callback<OAuthModel>() {
                    @Override
                    public void onProgress(OAuthModel data, int progress) {
                    }

                    @Override
                    public void onSuccess(OAuthModel result) {
                        Log.v(TAG, "refresh success.");
                        accessToken = result.accessToken;
                        AuthStorage.getInstance().saveTokens(result);

                        // The subscribe is sent again only if the session is already SUCCESS, with
                        // needRetry false. A second auth error therefore logs out instead of
                        // calling refresh again.
                        if (isLoggedIn()) {
                            subscribe(result.accessToken, false);
                        }
                    }

                    @Override
                    public void onException(String code, String message) {
                        Log.v(TAG, "refresh failed, " + code + " " + message);
                        // The string error code is turned into an int so isAuthError can classify
                        // it.
                        int statusCode = AuthModelFactory.parseIntOrZero(code);
                        // An auth-class error ends the session. Any other error marks the user
                        // OFFLINE and leaves loginStatus unchanged.
                        if (isAuthError(statusCode)) {
                            logout();
                        } else {
                            // any other error is treated as being offline
                            authInfo.status = AuthInfo.AuthStatus.OFFLINE;
                        }
                    }
                };

        CallbackRequestHandler<OAuthModel> handler =
                new CallbackRequestHandler<OAuthModel>(callback) {
                };

        OAuthIService service = ServiceFactory.get(OAuthIService.class);

        service.refreshToken(AuthModelFactory.toRefreshTokenModel(
                refreshToken, this.getAppKey(), this.context), handler);

    }

    private String getAppKey() {
        return AuthExtension.appKey;
    }

    /**
     * Get the auth info of the logged in user.
     *
     * @return the auth info of login, see {@link AuthInfo}
     */
    public UserInfo getAuthInfo() {
        // openId 0 means no user is held in memory. In that case the stored user replaces
        // authInfo, or null is returned when storage also has no user with a non-zero openId.
        if (authInfo.getOpenId() == 0) {
            synchronized (this) {
                // fall back to the stored auth info
                UserInfo userInfo = AuthStorage.getInstance().loadUser();

                if (userInfo != null && userInfo.openId != 0) {
                    authInfo = userInfo;
                } else {
                    return null;
                }
            }
        }
        return authInfo;
    }

    /**
     * Broadcast login or logout.
     */
    public void broadcastAction(String action) {
        // LocalBroadcastManager delivers the intent only to receivers registered in this app's
        // process.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(action);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Posts the success to the main thread; a null callback is skipped without error.
     */
    private <T> void notifySuccess(final T result, final Callback<T> callback) {
        if (callback != null) {
            AsyncUtils.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    /**
     * Every failure path in this class reports through this method, so callbacks always run on the
     * main thread; a null callback is ignored.
     */
    private void notifyFailure(final String code, final String message, final Callback callback) {
        if (callback != null) {
            AsyncUtils.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    callback.onException(code, message);
                }
            });
        }
    }

    /**
     * Restore the session from the stored credentials.
     */
    public void autoLogin(long userId) {
        Log.v(TAG, "auth login start ...");

        // Unlike the other login methods, a pending login makes this return silently, because
        // there is no callback to notify.
        if (loginStatus == LoginStatus.LOGINING) {
            Log.v(TAG, "auth login running");
            return;
        }

        synchronized (this) {
            // A zero userId, no stored or in-memory user, or a user whose openId differs from
            // userId all end in logout.
            if (userId == 0) {
                logout();
                return;
            }

            // This may load the user from storage into authInfo as a side effect.
            UserInfo info = getAuthInfo();
            if (info == null || info.openId != userId) {
                logout();
                return;
            }

            String token = loadAccessToken();
            if (TextUtils.isEmpty(token)) {
                Log.v(TAG, "auto login failed, token is empty");
                logout();
                return;
            }

            // Marked SUCCESS before the subscribe reply arrives, so isLoggedIn and getAccessToken
            // work at once. needRetry true lets one auth error trigger refresh.
            loginStatus = LoginStatus.SUCCESS;
            subscribe(token, true);
        }
    }

    private void subscribe(final String accessToken, final boolean needRetry) {
        Reply reply = new Reply<Response2>() {

            @Override
            public void on(Response2 response) {
                handleResponse(response);
            }

            private void handleResponse(Response2 response) {
                // OK puts the user ONLINE; errors are split below by isAuthError.
                if (response.getStatus() == Constants.Status.OK) {
                    Log.v(TAG, "subscribe success.");
                    loginStatus = LoginStatus.SUCCESS;
                    authInfo.status = AuthInfo.AuthStatus.ONLINE;
                } else {
                    if (isAuthError(response.getStatus().code)) {
                        Log.v(TAG, "subscribe failed.");

                        /*
                         * assume that the token expired
                         * and try to refresh it
                         */
                        if (needRetry) {
                            // refresh subscribes again with needRetry false, so this retry happens
                            // at most once per autoLogin.
                            refresh();
                        } else {
                            String code = String.valueOf(response.getStatus().code);
                            String message = response.getBody() == null
                                        ? "UNKNOWN_ERR"
                                        : new String(response.getBody());
                            Log.v(TAG, "subscribe failed, "+code+" "+message);
                            logout();
                        }
                    } else {
                        Log.d(TAG, "subscribe success offline.");
                        loginStatus = LoginStatus.SUCCESS;
                        authInfo.status = AuthInfo.AuthStatus.OFFLINE;
                    }
                }
            }
        };
        sendSubscribe(accessToken, reply);
    }

    private void subscribeForLogin(final String accessToken, final Callback<AuthInfo> authCallback) {
        Reply reply = new Reply<Response2>() {

            @Override
            public void on(Response2 response) {
                handleResponse(response);
            }

            private void handleResponse(Response2 response) {
                // Unlike subscribe, any non-OK status here fails the login, with no offline
                // fallback.
                if (response.getStatus() == Constants.Status.OK) {
                    Log.v(TAG, "login subscribe success.");
                    loginStatus = LoginStatus.SUCCESS;
                    authInfo.status = AuthInfo.AuthStatus.ONLINE;

                    // The LOGIN broadcast is sent before the callback is queued on the main
                    // thread.
                    broadcastAction("com.alibaba.wukong.auth.LOGIN");

                    notifySuccess(authInfo, authCallback);
                } else {
                    String code = String.valueOf(response.getStatus().code);
                    String message = response.getBody() == null
                        ? "UNKNOWN_ERR"
                        : new String(response.getBody());
                    Log.v(TAG, "login subscribe failed, "+code+" "+message);

                    // logout runs while loginStatus is still LOGINING, so no LOGOUT broadcast is
                    // sent. It then sets FAILED before the failure reaches the caller.
                    logout();

                    notifyFailure(code, message, authCallback);
                }
            }
        };
        sendSubscribe(accessToken, reply);
    }

    private void sendSubscribe(final String accessToken, final Reply<Response2> reply) {
        Request2.RequestBuilder builder = Request2.builder("/subscribe");
        // The server checks the access token sent in the "token" header.
        builder.addHeader("token", accessToken); // set token for checking
        Request2 request = builder.build();

        LWP.askOnce(request, reply);
    }

    public String getDeviceId() {
        return DeviceIdUtil.getDeviceId(this.context);
    }

    public String getAccessToken() {
        // Returns null unless loginStatus is SUCCESS, even when a token is stored.
        return isLoggedIn() ? loadAccessToken() : null;
    }

    private String loadAccessToken() {
        // An empty cache is filled from storage once; later calls return the cached value without
        // reading storage. It returns null when no tokens are stored.
        if (TextUtils.isEmpty(this.accessToken)) {
            OAuthModel result =  AuthStorage.getInstance().loadTokens();
            if (result != null) {
                this.accessToken = result.accessToken;
                return this.accessToken;
            } else {
                return null;
            }
        }

        return this.accessToken;
    }

    /**
     * Set nickname manually.
     *
     * @param nickname The nickname
     */
    public void setNickname(String nickname) {
        // A null or empty nickname is ignored. Otherwise the in-memory user and the stored user
        // are both updated.
        if (!TextUtils.isEmpty(nickname)) {
            authInfo.nickname = nickname;
            AuthStorage.getInstance().updateNickname(nickname);
        }
    }

    private boolean isAuthError(int statusCode) {
        // Example: 110500 and 101004 are auth errors, while 101003 is not. The local PARAMETER_ERR
        // code 101002 also counts as an auth error here.
        return Constants.Status.UNAUTHORIZED.code == statusCode
                || statusCode >= 110000
                || statusCode == 101002
                || statusCode == 101004;
    }
}
