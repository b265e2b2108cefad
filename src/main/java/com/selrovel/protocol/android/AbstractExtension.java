/*
 * Supplies the base connection settings of the Extension contract: server addresses, public keys,
 * vhost and the session registration hooks, while subclasses provide uid, token and app version.
 * The app key is read once from the application's manifest meta-data at construction. That key,
 * the subclass token and a cached user-agent string then go into the headers of every registration
 * request.
 */
package com.selrovel.protocol.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.DeviceInfo;
import unnamed.CertificateStore;
import unnamed.RegistrationFactory;
import unnamed.Request2;
import unnamed.Response2;

public abstract class AbstractExtension implements Extension {

    private String appKey;

    /**
     * context must be assigned before getMetaData runs because getMetaData reads it; appKey stays
     * null when the meta-data entry or the package info is missing.
     */
    public AbstractExtension(Context context) {
        this.context = context;
        appKey = getMetaData("lwp.app.key");
    }

    @Override
    public URI defaultServerURI() {
        return null;
    }

    @Override
    public URI vipServerUri() {
        // The address is built on each call so the current uid() is used; a null appKey or uid is
        // formatted into the query as the text "null".
        return URI.create(String.format("http://vip.service.example/lws?sdk=%s&vhost=%s&os=android&uid=%s", "1.0.0", appKey, uid()));
    }

    @Override
    public URI fixedServerURI() {
        return null;
    }

    @Override
    public Map<String, byte[]> pubkeys() {
        return CertificateStore.getAllCertificates();
    }

    @Override
    public String getVhost() {
        String vhost = DeviceInfo.getVhost();
        // A null vhost and an empty vhost from DeviceInfo both fall back to the fixed default
        // "WK".
        if (vhost == null || "".equals(vhost)) {
            vhost = "WK";
        }
        return vhost;
    }

    @Override
    public RegistrationFactory.SessionHooks registration() {
        return new RegistrationFactory.SessionHooks() {
            @Override
            public Request2.RequestBuilder request() {
                // The token and user agent are read on each request() call, so the subclass's
                // current token goes into every registration; the sdk-ver header repeats the
                // constant used in vipServerUri.
                Request2.RequestBuilder builder = Request2.builder("/reg");
                builder.addCachedHeader("token", AbstractExtension.this.token(), true);
                builder.addCachedHeader("ua", AbstractExtension.this.getUserAgent(), true);
                builder.addCachedHeader("app-key", AbstractExtension.this.appKey, true);
                builder.addCachedHeader("sdk-ver", "1.0.0", true);
                return builder;
            }

            @Override
            public List<String> noAuthUrls() {
                return Collections.emptyList();
            }

			@Override
			public void refreshToken() {}

			@Override
			public void apply(Response2 obj) {
			}
        };
    }
    
    @Override
    public String refreshTokenUri(){
    	return null;
    }

    private Context context;
    private static String USER_AGENT;

    private String getUserAgent() {
        // The string is cached in a static field, so it is built once per process from the first
        // caller's appVersion(); for example, app version 2.3 on model M running release 13 in
        // locale en_US gives "android 2.3 (1.0.0;M;13;en_US)".
        if (USER_AGENT == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("android ").append(appVersion());
            sb.append(" (");
            sb.append("1.0.0").append(";");
            sb.append(Build.MODEL).append(";");
            sb.append(Build.VERSION.RELEASE).append(";");
            sb.append(Locale.getDefault().toString()).append(")");
            USER_AGENT = sb.toString();
        }
        return USER_AGENT;
    }

    public abstract String uid();

    public abstract String token();

    public abstract String appVersion();

    private String getMetaData(String name) {
        String metaData = null;
        try {
            Bundle metadata = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

            // An application without any meta-data yields a null Bundle, so the lookup also
            // returns null in that case.
            if (metadata != null) {
                metaData = metadata.getString(name);
            }

        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return metaData;
    }
}
