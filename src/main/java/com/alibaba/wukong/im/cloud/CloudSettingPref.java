/*
 * Persists cloud settings per signed-in user in an Android SharedPreferences file, storing each
 * setting as a JSON string and a sync version as a long. Each public method that touches storage
 * first calls getPreferences, which picks the file from the injected IMContext's open id and
 * domain id and caches the handle. It then reads or writes under one static read-write lock.
 * saveSetting and saveSettings encode CloudObjects to JSON and pass them to saveValue, and
 * loadSetting and loadAllSettings parse them back. sIMContext must be set by static injection
 * before any such call, and while the open id is 0 nothing is read or written.
 */
package com.alibaba.wukong.im.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wukong.im.CloudSettingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import com.alibaba.wukong.im.context.IMContext;

public class CloudSettingPref {

    private static final String TAG = "CloudSetting";

    /**
     * Key of the long value that saveVersion and loadVersion share. It lives in the same file as
     * the setting JSON strings.
     */
    private static final String VERSION_KEY = "cloud_setting_version";

    /**
     * Field names of the JSON object each setting is stored as. Saving and both load paths must
     * use the same names, or stored settings stop parsing.
     */
    private static final String MODULE_NAME_KEY = "moduleName";
    private static final String KEY_FIELD = "key";
    private static final String VALUE_KEY = "value";
    private static final String EFFECT_SCOPE_KEY = "effectScope";

    /**
     * Prefix of the per-user file name built in openPreferences.
     */
    private static final String PREF_NAME_PREFIX = "cloud_setting_pre_";
    /**
     * Set by CloudSettingPref$$StaticInjection and read on every openPreferences call for the open
     * id and domain id.
     */
    @Inject
    protected static IMContext sIMContext;

    //缓存
    private static SharedPreferences cachedPreferences;
    /**
     * Name the cached handle was opened with. It is compared on each open to detect a change of
     * user or domain.
     */
    private static String cachedPrefName;
    /**
     * Shared by every reader and writer of the file: writes hold the write lock across edit and
     * commit, and reads hold the read lock.
     */
    private static ReadWriteLock cacheLock = new ReentrantReadWriteLock();

    /**
     * value是JSONOBject结构
     */
    private static boolean saveValue(Context context, String moduleName, String key, String value) {
        SharedPreferences cloudSettingPref = getPreferences(context);
        if (cloudSettingPref == null) {
            Log.d(TAG, "cloudSettingPref is invalid");
            return false;
        }
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(key)) {
            Log.d(TAG, "param error: key is null");
            return false;
        }
        // The stored key is moduleName followed directly by key, so module "chat" with key "mute"
        // gives "chatmute". loadValue builds it the same way.
        String keyInPref = moduleName + key;
        cacheLock.writeLock().lock();
        SharedPreferences.Editor editor = cloudSettingPref.edit();
        editor.putString(keyInPref, value);
        // commit writes to disk synchronously while the write lock is still held.
        editor.commit();
        cacheLock.writeLock().unlock();
        return true;
    }

    /**
     * Returns the stored JSON string, or "" when no file is open, an argument is empty, or nothing
     * is stored. Callers therefore test the result with TextUtils.isEmpty.
     */
    private static String loadValue(Context context, String moduleName, String key) {
        SharedPreferences cloudSettingPref = getPreferences(context);
        if (cloudSettingPref == null) {
            Log.d(TAG, "cloudSettingPref is invalid");
            return "";
        }
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(key)) {
            Log.d(TAG, "param error: key is null");
            return "";
        }
        String keyInPref = moduleName + key;
        cacheLock.readLock().lock();
        String configValue = cloudSettingPref.getString(keyInPref, "");
        cacheLock.readLock().unlock();
        return configValue;
    }


    /**
     * Encodes the setting with the four JSON field names and stores it under its module and key.
     * effectScope must be non-null. Returns false for null input or a JSON error.
     */
    public static boolean saveSetting(Context context, CloudObject cloudSetting) {
        if (cloudSetting == null) {
            Log.d(TAG, "merge cloudSetting is empty");
            return false;
        }
        boolean ret = false;
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(MODULE_NAME_KEY, cloudSetting.moduleName);
            jObject.put(KEY_FIELD, cloudSetting.key);
            jObject.put(VALUE_KEY, cloudSetting.settingValue);
            jObject.put(EFFECT_SCOPE_KEY, cloudSetting.effectScope.toValue());

            saveValue(context, cloudSetting.moduleName, cloudSetting.key, jObject.toString());
            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Stores the settings in list order, each with its own commit, so a later setting with the
     * same module and key overwrites an earlier one. A JSON error stops the loop and returns
     * false, leaving the earlier settings already saved.
     */
    public static boolean saveSettings(Context context, List<CloudObject> cloudSettings) {
        if (cloudSettings == null || cloudSettings.isEmpty()) {
            Log.d(TAG, "bulkMerge cloudSetting is empty");
            return false;
        }

        try {
            for (CloudObject cloudSetting : cloudSettings) {
                JSONObject jObject = new JSONObject();
                jObject.put(MODULE_NAME_KEY, cloudSetting.moduleName);
                jObject.put(KEY_FIELD, cloudSetting.key);
                jObject.put(VALUE_KEY, cloudSetting.settingValue);
                jObject.put(EFFECT_SCOPE_KEY, cloudSetting.effectScope.toValue());
                saveValue(context, cloudSetting.moduleName, cloudSetting.key, jObject.toString());
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reverses saveSetting. Returns null for empty arguments, when nothing is stored, or when the
     * JSON lacks a field or fails to parse.
     */
    public static CloudObject loadSetting(Context context, String moduleName, String key) {
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(key)) {
            Log.d(TAG, "param error: key is null");
            return null;
        }
        String jString = loadValue(context, moduleName, key);
        if (TextUtils.isEmpty(jString)) {
            return null;
        }
        CloudObject cloudSetting = null;
        try {
            JSONObject jObject = new JSONObject(jString);
            cloudSetting = new CloudObject();
            cloudSetting.moduleName = jObject.getString(MODULE_NAME_KEY);
            cloudSetting.key = jObject.getString(KEY_FIELD);
            cloudSetting.settingValue = jObject.getString(VALUE_KEY);
            // The scope is stored as the int from toValue and mapped back through fromValue.
            cloudSetting.effectScope = CloudSettingService.EffectScopeType.fromValue(jObject.getInt(EFFECT_SCOPE_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
            cloudSetting = null;
        }
        return cloudSetting;
    }

    /**
     * Parses every String entry of the current user's file into a CloudObject. Entries that fail
     * to parse are skipped, so the list can be shorter than the entry count. Returns null only
     * when no file is open; otherwise it returns a list, which may be empty.
     */
    public static List<CloudObject> loadAllSettings(Context context) {
        SharedPreferences cloudSettingPref = getPreferences(context);
        if (cloudSettingPref == null) {
            Log.d(TAG, "cloudSettingPref is invalid");
            return null;
        }

        List<CloudObject> cloudSettingList = new ArrayList<CloudObject>();
        // The read lock is held across getAll and the whole parse loop.
        cacheLock.readLock().lock();
        Map<String, ?> prefMap = cloudSettingPref.getAll();
        for (Map.Entry<String, ?> entry : prefMap.entrySet()) {
            // the stored version is a long, not a setting
            if (!(entry.getValue() instanceof String)) {
                continue;
            }
            try {
                JSONObject jObject = new JSONObject((String) entry.getValue());
                CloudObject cloudSettingObject = new CloudObject();
                cloudSettingObject.moduleName = jObject.getString(MODULE_NAME_KEY);
                cloudSettingObject.key = jObject.getString(KEY_FIELD);
                cloudSettingObject.settingValue = jObject.getString(VALUE_KEY);
                cloudSettingObject.effectScope = CloudSettingService.EffectScopeType.fromValue(jObject.getInt(EFFECT_SCOPE_KEY));
                cloudSettingList.add(cloudSettingObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cacheLock.readLock().unlock();
        return cloudSettingList;
    }

    /**
     * Returns false only when no file is open for the current user.
     */
    public static boolean saveVersion(Context context, long version) {
        SharedPreferences cloudSettingPref = getPreferences(context);
        if (cloudSettingPref == null) {
            Log.d(TAG, "cloudSettingPref is invalid");
            return false;
        }
        cacheLock.writeLock().lock();
        SharedPreferences.Editor editor = cloudSettingPref.edit();
        editor.putLong(VERSION_KEY, version);
        editor.commit();
        cacheLock.writeLock().unlock();
        return true;
    }

    /**
     * Returns 0 both when no file is open and when no version was ever saved.
     */
    public static long loadVersion(Context context) {
        SharedPreferences cloudSettingPref = getPreferences(context);
        if (cloudSettingPref == null) {
            Log.d(TAG, "cloudSettingPref is invalid");
            return 0;
        }
        cacheLock.readLock().lock();
        long version = cloudSettingPref.getLong(VERSION_KEY, 0);
        cacheLock.readLock().unlock();
        return version;
    }

    private static SharedPreferences getPreferences(Context context) {
        return openPreferences(context);
    }

    /**
     * Synchronized so the two cache fields change together. The file name is the prefix, then the
     * open id, then the domain id, so open id 42 gives "cloud_setting_pre_42" followed by the
     * domain id. The cached handle is reused while that name is unchanged and reopened when the
     * user or domain changes.
     */
    private static synchronized SharedPreferences openPreferences(Context context) {
        long openId = sIMContext.getOpenId();
        if (0 != openId) {
            String prefName = PREF_NAME_PREFIX + openId + sIMContext.getDomainId();
            if (null == cachedPreferences || !prefName.equals(cachedPrefName)) {
                cachedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                cachedPrefName = prefName;
            }
        } else {
            // Open id 0 clears the handle, so no file is used until a user is set. The null handle
            // forces a reopen on the next call with a nonzero id.
            cachedPreferences = null;
        }
        return cachedPreferences;
    }

    /**
     * Replaces dots with underscores, so "com.example.app" becomes "com_example_app". A null or
     * empty name is returned as is.
     */
    public static String getSafePackageName(Context context) {
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            packageName = packageName.replace('.', '_');
        }
        return packageName;
    }
}
