/*
 * Persists the OAuth tokens and the signed-in user's basic info in a private SharedPreferences
 * file, each as a JSON object encrypted with CryptoHelper before it is stored. One shared instance
 * is used, and init must be called with a Context before any save, clear or updateNickname call;
 * until then the load methods and getValue return null and setValue does nothing. The encryption
 * key is built once per process from device build fields plus a random salt, which is stored
 * through setValue in the same file.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.wukong.idl.auth.models.OAuthModel;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for persisting auth tokens and user info to SharedPreferences
 */
public class AuthStorage {

    private static final String PREFERENCES_NAME = "au_preferences";
    /**
     * Keys in the preferences file: tk holds the encrypted token JSON, u the encrypted user JSON.
     */
    private static final String TOKEN_KEY = "tk";
    private static final String USER_KEY = "u";
    /**
     * Keys used inside the token JSON, not in the preferences file itself.
     */
    private static final String ACCESS_TOKEN_KEY = "atk";
    private static final String REFRESH_TOKEN_KEY = "rtk";

    /**
     * Keys used inside the user JSON.
     */
    private static final String ID_KEY = "id";
    private static final String DOMAIN_KEY = "dm";
    private static final String NICKNAME_KEY = "nk";

    /**
     * Null until init runs.
     */
    private SharedPreferences preferences;

    private AuthStorage() {

    }

    /**
     * The holder class is initialized once by the JVM on first access, so every caller gets the
     * same instance.
     */
    public static AuthStorage getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Opens the file private to this app; calling init again binds to the same named file.
     */
    public void init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME,
                context.MODE_PRIVATE);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void saveTokens(OAuthModel oAuthModel) {
        SharedPreferences.Editor editor = preferences.edit();
        try {
            JSONObject jsonObject = new JSONObject();
            // A null model still writes an encrypted empty object, which loadTokens would parse
            // into a model whose two tokens are empty strings.
            if (oAuthModel != null) {
                jsonObject.put(ACCESS_TOKEN_KEY, oAuthModel.accessToken);
                jsonObject.put(REFRESH_TOKEN_KEY, oAuthModel.refreshToken);
            }
            String s = jsonObject.toString();
            // On a JSONException nothing is put, so the old stored value stays, yet the editor is
            // still applied below.
            editor.putString(TOKEN_KEY, CryptoHelper.encrypt(getDeviceKey(), s));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // apply writes asynchronously and exists from API 9; older systems fall back to the
        // blocking commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public OAuthModel loadTokens() {
        if (preferences == null) {
            return null;
        }

        String s = preferences.getString(TOKEN_KEY, null);
        // Returns null when nothing is stored, and also when the decrypted text is empty.
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        s = CryptoHelper.decrypt(getDeviceKey(), s);
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        // The model is created only after the JSON parses, so malformed text is logged and null is
        // returned.
        OAuthModel oAuthModel = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            oAuthModel = new OAuthModel();
            oAuthModel.accessToken = jsonObject.optString(ACCESS_TOKEN_KEY);
            oAuthModel.refreshToken = jsonObject.optString(REFRESH_TOKEN_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return oAuthModel;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void saveUser(UserInfo user) {
        SharedPreferences.Editor editor = preferences.edit();
        try {
            JSONObject jsonObject = new JSONObject();
            if (user != null) {
                jsonObject.put(ID_KEY, user.openId);
                jsonObject.put(DOMAIN_KEY, user.domain);
                jsonObject.put(NICKNAME_KEY, user.nickname);
            }
            String s = jsonObject.toString();
            editor.putString(USER_KEY, CryptoHelper.encrypt(getDeviceKey(), s));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public UserInfo loadUser() {
        if (preferences == null) {
            return null;
        }

        String s = preferences.getString(USER_KEY, null);
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        s = CryptoHelper.decrypt(getDeviceKey(), s);
        if (TextUtils.isEmpty(s)) {
            return null;
        }

        UserInfo user = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            // cmd, mobile and status are never saved, so a loaded user has cmd and mobile null and
            // status OFFLINE.
            user = new UserInfo();
            // optLong turns a missing or non-numeric id into 0, and missing strings load as empty
            // text, not null; e.g. a user saved with a null nickname loads with nickname ""
            // because JSONObject.put with a null value leaves the key out.
            user.openId = jsonObject.optLong(ID_KEY);
            user.domain = jsonObject.optString(DOMAIN_KEY);
            user.nickname = jsonObject.optString(NICKNAME_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return user;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void clear() {
        // Removes only the token and user entries; the salt stored under "t" is kept, so the
        // device key it feeds does not change.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(TOKEN_KEY);
        editor.remove(USER_KEY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void updateNickname(String nickname) {
        // An empty nickname or a missing or undecryptable user entry leaves storage untouched;
        // other user fields are kept because the stored JSON is edited in place and re-encrypted.
        if (preferences == null || TextUtils.isEmpty(nickname)) {
            return;
        }

        String s = preferences.getString(USER_KEY, null);
        if (TextUtils.isEmpty(s)) {
            return;
        }

        s = CryptoHelper.decrypt(getDeviceKey(), s);
        if (TextUtils.isEmpty(s)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(s);
            jsonObject.put(NICKNAME_KEY, nickname);
            s = jsonObject.toString();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(USER_KEY, CryptoHelper.encrypt(getDeviceKey(), s));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a raw, unencrypted entry; returns null before init or when the key is absent.
     */
    public String getValue(String key) {
        if (preferences != null) {
            return preferences.getString(key, null);
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void setValue(String key, String value) {
        // Writes a raw entry without encryption and does nothing before init.
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    private String getDeviceKey() {
        return DeviceKeyHolder.getDeviceKey();
    }

    static class SingletonHolder {
        public static AuthStorage instance = new AuthStorage();
    }

    static class DeviceKeyHolder {
        private static String cachedKey;

        /**
         * Builds the key once and caches it for the process: model, build id, CPU ABI and hardware
         * joined with "/", followed by the salt, e.g. "M/ID/abi/hw/517". synchronized keeps two
         * threads from creating two different salts at the same time.
         */
        public static synchronized String getDeviceKey() {
            if (!TextUtils.isEmpty(cachedKey)) {
                return cachedKey;
            }

            StringBuilder sb = new StringBuilder();
            sb.append(Build.MODEL)
                    .append("/")
                    .append(Build.ID)
                    .append("/")
                    .append(Build.CPU_ABI)
                    .append("/")
                    .append(Build.HARDWARE)
                    .append("/")
                    .append(getOrCreateSalt());

            cachedKey = sb.toString();
            return cachedKey;
        }

        private static String getOrCreateSalt() {
            String salt = AuthStorage.getInstance().getValue("t");
            if (TextUtils.isEmpty(salt)) {
                // The salt is a random number from 0 to 999 kept as text under "t", so the key
                // stays the same across runs as long as the build fields do not change.
                salt = Integer.toString(new SecureRandom().nextInt(1000));
                AuthStorage.getInstance().setValue("t", salt);
            }
            return salt;
        }
    }
}
