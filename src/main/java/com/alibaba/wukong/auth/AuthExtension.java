/*
 * Supplies the settings the LWP protocol layer asks of an Extension: server URIs picked by
 * AuthService.mEnv, public keys from CertificateStore, a vhost and session registration hooks. The
 * constructor reads the app key and trace token from manifest metadata and URL-encodes them. Each
 * registration request carries the access token and device id from AuthService, a user-agent
 * string, the app key, the trace token, the cloud version read through AdapterManager and a module
 * version string built from AuthService.moduleVersion. Token refresh is handed back to
 * AuthService.
 */
package com.alibaba.wukong.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.wukong.AuthConstants;
import com.selrovel.protocol.android.Extension;
import com.selrovel.protocol.android.LWPService;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.CertificateStore;
import unnamed.Request2;
import unnamed.Response2;
import unnamed.RegistrationFactory;

/**
 * user extension - provide extension needed by LWP
 */
public class AuthExtension implements Extension {
    static class Config {

        private Config() {

        }

        /**
         * Both arrays are indexed by Environment.getValue(), so ONLINE (0) takes the first entry
         * and SANDBOX (1) the second.
         */
        private static final String[] VIP_SERVER_URL = {
                "http://wkvip.selrovel.com/lws?os=android",
                "http://wkvip.selrovel.com/lws?sandbox=true&os=android"
        };
        private static final String[] DEFAULT_SERVER_URL = {
                "lws://wkalfa.selrovel.com:443", "lws://wkalfa-sandbox.selrovel.com:443"
        };

        public static String getVipServer(AuthConstants.Environment env) {
            return VIP_SERVER_URL[env.getValue()];
        }

        public static String getDefaultServerUrl(AuthConstants.Environment env) {
            return DEFAULT_SERVER_URL[env.getValue()];
        }
    }

    protected Context mContext;
    /**
     * Static, so it is shared by every AuthExtension, and each construction writes it again.
     */
    public static String appKey;
    private String traceToken;
    private String version;

    public AuthExtension(Context context) {
        mContext = context;
        initData();
    }

    /**
     * Looks up the key wk.appKey in application metadata first, then appKey on the LWPService
     * component; the trace token comes only from application metadata.
     */
    private void initData() {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle appMetaData = appInfo.metaData;
            if (null != appMetaData) {
                appKey = appMetaData.getString("wk.appKey");
            }

            // fall back to the appKey declared on the LWPService
            if (TextUtils.isEmpty(appKey)) {
                ComponentName service = new ComponentName(mContext, LWPService.class);
                PackageManager pm = mContext.getPackageManager();
                // Throws if the service is not declared in the manifest; the catch below only
                // prints the trace, so the app key stays empty and the trace token is not read.
                ServiceInfo pmserviceInfo = pm.getServiceInfo(service,
                        PackageManager.GET_META_DATA);
                Bundle metaData = pmserviceInfo.metaData;
                if (null != metaData) {
                    appKey = metaData.getString("appKey");
                }
            }

            if (null != appKey) {
                // Encoded because the value is appended as-is into the query string of
                // vipServerUri.
                appKey = URLEncoder.encode(appKey, "UTF-8");
            }

            if (null != appMetaData) {
                traceToken = appMetaData.getString("wk.traceToken");
            }
            if (null != traceToken) {
                traceToken = URLEncoder.encode(traceToken, "UTF-8");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String getTraceToken() {
        return traceToken;
    }

    protected String getSetVersion() {
        SettingAdapter adapter = AdapterManager.getAdapter(AdapterManager.CLOUD_VERSION);
        // Null when no adapter was injected under CLOUD_VERSION.
        return adapter == null ? null : adapter.get();
    }

    /**
     * Built once and cached: with moduleVersion holding au=4 it yields "au:4", entries are
     * comma-joined in HashMap iteration order, and versions set after the first call are not
     * included.
     */
    protected synchronized String getVersion() {
        if (version == null) {
            StringBuilder sb = new StringBuilder();
            Map<String, Integer> map = AuthService.getInstance().moduleVersion;
            boolean first = true;
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                if (first)
                    first = false;
                else
                    sb.append(",");
                sb.append(entry.getKey()).append(":").append(entry.getValue());
            }
            version = sb.toString();
        }
        return version;
    }

    @Override
    public URI fixedServerURI() {
        return null;
    }

    @Override
    public URI vipServerUri() {
        // The base URLs already hold a query, so parameters are joined with &; for ONLINE and
        // version au:4 this appends &ver=au:4&appkey= plus the encoded key, and a null key becomes
        // the text null.
        return URI.create(Config.getVipServer(AuthService.mEnv) + "&ver=" + getVersion()
                + "&appkey=" + getAppKey());
    }

    @Override
    public URI defaultServerURI() {
        return URI.create(Config.getDefaultServerUrl(AuthService.mEnv));
    }

    @Override
    public final String refreshTokenUri() {
        return "/r/OAuthI/refreshToken";
    }

    @Override
    public String getVhost() {
        return "WK";
    }

    @Override
    public final Map<String, byte[]> pubkeys() {
        return CertificateStore.getAllCertificates();
    }

    @Override
    public final RegistrationFactory.SessionHooks registration() {
        return reg();
    }

    /**
     * A new hook object is made on each call; request() reads the token and device id each time it
     * builds a request, so it picks up a token obtained by a later login.
     */
    private RegistrationFactory.SessionHooks reg() {
        return new RegistrationFactory.SessionHooks() {

            @Override
            public Request2.RequestBuilder request() {
                Request2.RequestBuilder builder = Request2.builder("/reg");
                builder.addCachedHeader("token", AuthService.getInstance().getAccessToken(), true);
                builder.addCachedHeader("ua", getUserAgent(), true);
                builder.addCachedHeader("did", AuthService.getInstance().getDeviceId(), true);
                builder.addCachedHeader("app-key", getAppKey(), true);
                builder.addCachedHeader("trace", getTraceToken(), true);
                builder.addCachedHeader("set-ver", getSetVersion(), true);
                builder.addCachedHeader("wv", getVersion(), true);

                return builder;
            }

            @Override
            public void apply(Response2 response) {
            }

            @Override
            public List<String> noAuthUrls() {
                // The refresh path comes from refreshTokenUri, so this list and that method cannot
                // drift apart.
                return Arrays.asList(refreshTokenUri(), "/r/OAuthI/login", "/r/OAuthI/sendLoginSms");
            }

            @Override
            public void refreshToken() {
                // AuthService ignores this until init has created its provider.
                AuthService.getInstance().refreshToken();
            }
        };
    }

    /**
     * Built lazily once per process from the device model, OS release and default locale, e.g.
     * android (Pixel;13;en_US), so a later locale change is not reflected.
     */
    private static String USER_AGENT = null;

    private String getUserAgent() {
        if (USER_AGENT == null) {
            USER_AGENT = "android (" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";"
                    + Locale.getDefault().toString() + ")";
        }
        return USER_AGENT;
    }

}
