/*
 * Blocking HTTP GET calls to the sign-in service and a crash-log endpoint, plus a bridge that
 * passes sign-in data to the IM engine's auth service. Every request goes through one Apache
 * HttpClient built in the constructor, and the sign-in host is re-read by loginHost on each call,
 * so a changed host file takes effect on the next request. login2 accepts a JSON object such as
 * the one tokenLogin returns and maps its keys onto the login parameters.
 */
package unnamed;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.auth.LoginParam;
import com.alibaba.wukong.im.IMEngine;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginClient {

    private static final String TAG = LoginClient.class.getSimpleName();

    // the sign-in service is the first line of files/login.txt, as files/hosts.txt names the IM server
    private static final String LOGIN_HOST_FILE = "login.txt";
    private static final String DEFAULT_LOGIN_HOST = "https://login.service.example";
    /**
     * Path and query prefix; the mobile number is appended raw, with no URL encoding.
     */
    private final String sendSmsUrl = "/user/sendSmsCode?mobile=";
    /**
     * Format template in which %1$s takes the mobile number and %2$s the sign, both inserted
     * unencoded.
     */
    private final String tokenLoginUrl = "/user/tokenLogin?mobile=%1$s&sign=%2$s";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_OPEN_ID = "openId";
    private static final String KEY_DOMAIN = "domain";
    public static final String KEY_NEED_INIT = "needInit";
    public static final String KEY_SECRET_TOKEN = "secretToken";
    /**
     * Lazily created shared instance; because the constructor is public, other instances with
     * their own clients can still be made.
     */
    static LoginClient instance;
    HttpClient httpClient;


    public static LoginClient getInstance() {
        if (instance == null) {
            instance = new LoginClient();
        }
        return instance;
    }

    public LoginClient() {
        httpClient = createHttpClient();
    }

    /**
     * Returns the raw response body, or null after an I/O failure; the HTTP status is not checked,
     * so an error body is returned like any other.
     */
    public String sendSmsCode(String mobile) {
        final HttpGet get = new HttpGet(loginHost() + sendSmsUrl + mobile);
        final String result;
        try {
            HttpResponse response = httpClient.execute(get);
            result = EntityUtils.toString(response.getEntity());
            Logger.logDebug(TAG, result);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * The crash text is URL-encoded into the query string and the response is only logged; I/O
     * failures are printed and dropped, so callers get no result either way.
     */
    public void uploadCrashLog(String crashInfo) {
        final HttpGet get = new HttpGet("http://203.0.113.10/log?crash_info=" + Uri.encode(crashInfo));
        final String result;
        try {
            HttpResponse response = httpClient.execute(get);
            result = EntityUtils.toString(response.getEntity());
            Logger.logDebug(TAG, "upload crash log:" + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the body as JSON and returns its data object when present, otherwise the whole
     * object. Example: a body of {"data":{"openId":1}} gives {"openId":1}. Returns null on I/O or
     * JSON errors.
     */
    public JSONObject tokenLogin(String mobile, String sign) {
        final HttpGet get = new HttpGet(String.format(loginHost() + tokenLoginUrl, mobile, sign));

        try {
            HttpResponse response = httpClient.execute(get);
            final String result = EntityUtils.toString(response.getEntity());
            JSONObject jsonObject = new JSONObject(result);
            Logger.logDebug(TAG, "login result received");
            return jsonObject.has("data") ? jsonObject.getJSONObject("data") : jsonObject;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Does nothing for null data, and the callback is then never called. Missing string keys
     * become null and a missing openId becomes 0 through optLong.
     */
    public void login2(JSONObject data, Callback<AuthInfo> callback) {
        if (data != null) {
            LoginParam param = new LoginParam();
            param.secretToken = data.optString(KEY_SECRET_TOKEN, null);
            param.domain = data.optString(KEY_DOMAIN, null);
            param.openId = data.optLong(KEY_OPEN_ID);
            param.appKey = data.optString(KEY_APP_KEY, null);
            IMEngine.getIMService(AuthService.class).login(param, callback);
        }
    }

    /**
     * Reads the host file on every call; a null read or blank content falls back to
     * DEFAULT_LOGIN_HOST. The whole content is trimmed, so a trailing newline does not end up in
     * the URL.
     */
    private static String loginHost() {
        byte[] data = new FileStore(new File(ServiceLocator.getContext().getFilesDir(), LOGIN_HOST_FILE)).read();
        String host = data == null ? "" : new String(data).trim();
        return host.isEmpty() ? DEFAULT_LOGIN_HOST : host;
    }

    /**
     * Builds a pooled client with HTTP/1.1, UTF-8 content charset, plain sockets on port 80 and
     * the custom TLS factory on 443. If any step throws, a default client with stock settings is
     * returned instead.
     */
    public HttpClient createHttpClient() {
        DefaultHttpClient client;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initializes an empty key store, which is then handed to the socket
            // factory.
            trustStore.load(null, null);

            SSLSocketFactory sf = new TrustStoreSocketFactory(trustStore);
            // The strict verifier requires the certificate name to match the requested host.
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // The thread-safe connection manager lets this one client serve concurrent requests
            // from several threads.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);

            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            client = new DefaultHttpClient();
        }
        return client;
    }
}
