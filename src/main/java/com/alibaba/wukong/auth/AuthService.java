package com.alibaba.wukong.auth;

import android.content.Context;
import android.util.Log;

import com.alibaba.wukong.AuthConstants;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.ConnectionListener;
import com.alibaba.wukong.auth.impl.DefaultAuthProvider;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.LWPService;
import com.selrovel.protocol.android.NetworkListener;

import java.util.HashMap;
import java.util.Map;

import unnamed.KickOutReceiver;

/**
 * Authorization service
 */
public final class AuthService {

    private static final String TAG = "AuthService";

    /**
     * Registered under module "au" during init, so it appears as "au:4" in the version string sent
     * to the server.
     */
    public static final int	VERSION_INT	= 4;
	public static final String	VERSION		= "2.0.8.2";

	private static final String	VERSION_MODULE	= "au";
	/**
	 * Entries added after AuthExtension first builds its version string are not reported.
	 */
	Map<String, Integer> moduleVersion = new HashMap<String, Integer>();

	/**
	 * Static and read each time AuthExtension builds a server URI, so a change only affects
	 * lookups made after it.
	 */
	static AuthConstants.Environment mEnv = AuthConstants.Environment.ONLINE;

	/**
     * need to call init first,only call once
     */
	public synchronized void init(Context context) {
	    if (null == authProvider) {
	        doInit(context, true, null);
	        Log.d(TAG, "init success.");
	    }
	}

	public synchronized void init(Context context, Class<? extends LWPService> serviceClass) {
	    if (null == authProvider) {
	        doInit(context, false, serviceClass);
	        Log.d(TAG, "init success with service.");
	    }
	}

    /**
     * The version is registered first so it is in the map before anything builds the version
     * string. The provider must exist before the kickout receiver, which is given it. The
     * application context is used because it outlives the context that was passed in.
     */
    private void doInit(Context context, boolean defaultService, Class<? extends LWPService> serviceClass) {
        setVersion(VERSION_MODULE, VERSION_INT);
        Context mApplicationContext = context.getApplicationContext();
        this.authProvider = new DefaultAuthProvider(mApplicationContext);
        if (defaultService) {
            LWP.initialize(mApplicationContext);
        } else {
            LWP.initialize(mApplicationContext, serviceClass);
        }
        LWP.subscribe("/push/kickout", new KickOutReceiver(this.authProvider));

    }

    /**
     * get an instance of auth
     */
    public static AuthService getInstance() {
        // The holder class is initialized on the first call, which creates the single instance
        // lazily and thread-safely.
        return InstanceHolder.sInstance;
    }

    /**
     * login with account information
     * 
     * @param param indicate auth param
     * @param callback callback
     */
    public void login(LoginParam param, Callback<AuthInfo> callback) {
        checkInitialize();
        authProvider.loginWithToken(param, callback);
    }

    /**
     * logout,only for current user
     */
    public void logout() {
        checkInitialize();
        authProvider.logout();
        LWP.logout();
    }

    /**
     * check whether user is login
     * 
     * @return whether user has logined
     */
    public boolean isLogin() {
        checkInitialize();
        return authProvider.isLoggedIn();
    }

    /**
     * get latest auth info
     */
    public AuthInfo latestAuthInfo() {
        checkInitialize();
        return authProvider.getAuthInfo();
    }

    /**
     * for internal use,provide for other module to refresh token
     */
    void refreshToken() {
        if (null != authProvider) {
            authProvider.refresh();
        }
    }

    /**
     * for internal use,provide for other module to get the current user deviceId
     * 
     * @return deviceId
     */
    String getDeviceId() {
        return null == authProvider ? null : authProvider.getDeviceId();
    }

    /**
     * for internal use,provide for other module to get the current user accessToken
     * 
     * @return accessToken
     */
    String getAccessToken() {
        return null == authProvider ? null : authProvider.getAccessToken();
    }

    /**
     * auto login by open id
     */
    public void autoLogin(long openId) {
        checkInitialize();
        authProvider.autoLogin(openId);
    }

    /**
     * register with account information
     * 
     * @param param indicate auth param
     * @param callback callback
     */
    public void register(AuthParam param, Callback<AuthInfo> callback) {
        checkInitialize();
        authProvider.loginOrRegister(param, true, callback);
    }

    /**
     * login with account information
     * 
     * @param param indicate authParam
     * @param callback callback
     */
    public void login(AuthParam param, Callback<AuthInfo> callback) {
        checkInitialize();
        authProvider.loginOrRegister(param, false, callback);
    }

    /**
     * send login SMS,this method is needed when user login by sms
     * 
     * @param param indicate sms param
     * @param callback callback
     */
    public void sendLoginSms(SmsParam param, Callback<Void> callback) {
        checkInitialize();
        authProvider.sendSms(param, callback);
    }

    /**
     * login by sms code
     * 
     * @param param indicate sms param
     * @param callback callback
     */
    public void loginBySms(SmsParam param, Callback<AuthInfo> callback) {
        checkInitialize();
        authProvider.loginBySms(param, callback);
    }

    /**
     * set nickname of current user
     * 
     * @param nickname current user nickname
     */
    public void setNickname(String nickname) {
        if (null != authProvider) {
            authProvider.setNickname(nickname);
        }
    }

    /**
     * whether use sand box mode
     *
     * @param env environment
     */
    public void setEnvironment(AuthConstants.Environment env) {
        // Passing null here makes later server URI lookups throw.
        mEnv = env;
    }

    /**
     * use setVersion for version description
     */
    public void setVersion(String module, int version) {
        // A null module is ignored. Setting the same module again replaces its earlier version.
        if (null != module)
            moduleVersion.put(module, Integer.valueOf(version));
    }

    /**
     * Each call adds another network listener. Only connect and disconnect events are forwarded,
     * and the disconnect exception is replaced by an empty string.
     */
    public void registerConnectionListener(final ConnectionListener listener) {
        LWP.addNetworkListener(new NetworkListener() {

            @Override
            public void onNetworkUnavailable() {
            }

            @Override
            public void onConnectFailed(Exception e) {
            }

            @Override
            public void onConnected() {
                listener.onConnected();
            }

            @Override
            public void onDisconnected(Exception e) {
                listener.onDisconnected("");
            }
        });
    }

    private void checkInitialize() {
        if (null == authProvider) {
            throw new IllegalStateException("init should be invoked first!");
        }
    }

    /**
     * Null until init runs. checkInitialize relies on this to detect that init was not called.
     */
    private DefaultAuthProvider authProvider;

    static class InstanceHolder {
        public static AuthService sInstance = new AuthService();

        private InstanceHolder() {
        }
    }

    private AuthService() {

    }

}
