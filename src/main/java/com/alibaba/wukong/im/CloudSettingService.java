/*
 * Writes and reads cloud settings. Each setting is stored as a string under a module name and a
 * key. Every update checks its arguments, packs them into a CloudObject, and runs an RpcTask on
 * the IMContext executor that sends the object through CloudSettingRpc. Only when that call
 * succeeds does it save the setting, and the version the server returned, through
 * CloudSettingPref. Queries never contact the server: they read the locally saved copy and convert
 * its string to the requested type. The overloads without a module argument use the safe package
 * name of the injected Context as the module.
 */
package com.alibaba.wukong.im;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.cloud.CloudObject;
import com.alibaba.wukong.im.cloud.CloudSettingPref;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONException;
import org.json.JSONObject;

import com.alibaba.wukong.im.cloud.CloudSettingRpc;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.RpcTask;

public class CloudSettingService {

    /**
     * Injected under the name wukongim. It is used for every CloudSettingPref read and write and
     * to derive the default module name.
     */
    @Inject
    @Named("wukongim")
    protected Context mContext;

    @Inject
    protected IMContext mIMContext;

    /**
     * All three fields are filled by field injection after construction, so every method depends
     * on injection having run first.
     */
    @Inject
    protected CloudSettingRpc mCloudSettingRpc;

    /**
     * Scope attached to each update. The numbers are what toValue returns and what fromValue looks
     * for.
     */
    public enum EffectScopeType {

        ALL(0),

        CLIENT(1),

        SERVER(2),

        UNKNOWN(127);

        private int value;

        private EffectScopeType(int value) {
            this.value = value;
        }

        public int toValue() {
            return value;
        }

        /**
         * Searches the constants in declaration order. Any number other than 0, 1, 2 or 127, for
         * example 5, gives UNKNOWN rather than null or an exception.
         */
        public static EffectScopeType fromValue(int value) {
            for (EffectScopeType ent : EffectScopeType.values()) {
                if (ent.toValue() == value) {
                    return ent;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * Update cloud configuration (type String) Common entry
     */
    public void updateStringCloudSetting(String key, String value, EffectScopeType effectScope, final Callback<Long> callback) {
        // Delegates using the package-derived module name, so a setting written here is read back
        // by the query overloads that take only a key.
        updateStringCloudSetting(CloudSettingPref.getSafePackageName(mContext), key, value, effectScope, callback);
    }

    /**
     * Update cloud configuration (type String)
     */
    public void updateStringCloudSetting(final String module, final String key,
                                         final String value, final EffectScopeType effectScope, final Callback<Long> callback) {
        // TextUtils.isEmpty counts both null and "" as empty, so an empty value is rejected here.
        // The typed overloads below check only module and key. The error is reported with code
        // 101002 when a callback is given; without one, the call simply returns.
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  module、key or value is empty");
            }
            return;
        }
        // The object is final so the anonymous task can capture it. It is converted to the wire
        // model only when onExecuteRpc runs on the executor.
        final CloudObject cloudSettingObject = new CloudObject();
        cloudSettingObject.moduleName = module;
        cloudSettingObject.key = key;
        cloudSettingObject.settingValue = value;
        cloudSettingObject.effectScope = effectScope;

        new RpcTask<Void, Long>(callback, false, true, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void input, Callback<Long> rpcCallback) {
                mCloudSettingRpc.updateCloudSetting(CloudObject.convertToCloudSettingModel(mIMContext, cloudSettingObject), rpcCallback);
            }

            @Override
            public RpcResult onAfterRpc(RpcResult result) {
                // Local state changes only after the server accepts the update. The setting is
                // saved first, then the returned Long is stored as the settings version. A failed
                // result is returned untouched and nothing is saved.
                if (result.success) {
                    CloudSettingPref.saveSetting(mContext, cloudSettingObject);
                    CloudSettingPref.saveVersion(mContext, ((Long) result.result).longValue());
                }

                return result;
            }

        }.start();
    }

    /**
     * Update cloud configuration (type int) Common entry
     */
    public void updateIntegerCloudSetting(String key, String value, EffectScopeType effectScope, final Callback<Long> callback) {
        // Integer.valueOf parses the text on the caller's thread, before any check, so a
        // non-numeric value such as "abc" throws NumberFormatException here instead of reaching
        // the callback.
        updateIntegerCloudSetting(CloudSettingPref.getSafePackageName(mContext), key, Integer.valueOf(value), effectScope, callback);
    }

    /**
     * Update cloud configuration (type Integer)
     */
    public void updateIntegerCloudSetting(final String module, final String key,
                                          final Integer value, final EffectScopeType effectScope, final Callback<Long> callback) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  module、key or value is empty");
            }
            return;
        }
        final CloudObject cloudSettingObject = new CloudObject();
        cloudSettingObject.moduleName = module;
        cloudSettingObject.key = key;
        // The number is stored as decimal text; for example, 42 becomes "42", which
        // queryIntegerCloudSetting parses back.
        cloudSettingObject.settingValue = Integer.toString(value.intValue());
        cloudSettingObject.effectScope = effectScope;

        new RpcTask<Void, Long>(callback, false, true, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void input, Callback<Long> rpcCallback) {
                mCloudSettingRpc.updateCloudSetting(CloudObject.convertToCloudSettingModel(mIMContext, cloudSettingObject), rpcCallback);
            }

            @Override
            public RpcResult onAfterRpc(RpcResult result) {
                if (result.success) {
                    CloudSettingPref.saveSetting(mContext, cloudSettingObject);
                    CloudSettingPref.saveVersion(mContext, ((Long) result.result).longValue());
                }

                return result;
            }

        }.start();
    }

    /**
     * Update cloud configuration (type Long) Common entry
     */
    public void updateLongCloudSetting(String key, String value, EffectScopeType effectScope, final Callback<Long> callback) {
        // Long.valueOf parses on the caller's thread, so text that is not a number, or is beyond
        // the long range such as "9223372036854775808", throws NumberFormatException here.
        updateLongCloudSetting(CloudSettingPref.getSafePackageName(mContext), key, Long.valueOf(value), effectScope, callback);
    }

    /**
     * Update cloud configuration (type Long)
     */
    public void updateLongCloudSetting(final String module, final String key,
                                       final Long value, final EffectScopeType effectScope, final Callback<Long> callback) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  module、key or value is empty");
            }
            return;
        }
        final CloudObject cloudSettingObject = new CloudObject();
        cloudSettingObject.moduleName = module;
        cloudSettingObject.key = key;
        // Stored as decimal text, for example -7 becomes "-7", which queryLongCloudSetting parses
        // back with Long.parseLong.
        cloudSettingObject.settingValue = Long.toString(value);
        cloudSettingObject.effectScope = effectScope;

        new RpcTask<Void, Long>(callback, false, true, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void input, Callback<Long> rpcCallback) {
                mCloudSettingRpc.updateCloudSetting(CloudObject.convertToCloudSettingModel(mIMContext, cloudSettingObject), rpcCallback);
            }

            @Override
            public RpcResult onAfterRpc(RpcResult result) {
                if (result.success) {
                    CloudSettingPref.saveSetting(mContext, cloudSettingObject);
                    CloudSettingPref.saveVersion(mContext, ((Long) result.result).longValue());
                }

                return result;
            }

        }.start();
    }

    /**
     * Update cloud configuration (type JSON) Common entry
     */
    public void updateJSONObjectCloudSetting(String key, JSONObject value, EffectScopeType effectScope, final Callback<Long> callback) {
        updateJSONObjectCloudSetting(CloudSettingPref.getSafePackageName(mContext), key, value, effectScope, callback);
    }

    /**
     * Update cloud configuration (type JsonObject)
     */
    public void updateJSONObjectCloudSetting(final String module, final String key,
                                             final JSONObject value, final EffectScopeType effectScope, final Callback<Long> callback) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR:  module、key or value is empty");
            }
            return;
        }
        final CloudObject cloudSettingObject = new CloudObject();
        cloudSettingObject.moduleName = module;
        cloudSettingObject.key = key;
        // The object is saved as its JSONObject.toString text, which queryJSONObjectCloudSetting
        // parses back into a JSONObject.
        cloudSettingObject.settingValue = value.toString();
        cloudSettingObject.effectScope = effectScope;

        new RpcTask<Void, Long>(callback, false, true, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void input, Callback<Long> rpcCallback) {
                mCloudSettingRpc.updateCloudSetting(CloudObject.convertToCloudSettingModel(mIMContext, cloudSettingObject), rpcCallback);
            }

            @Override
            public RpcResult onAfterRpc(RpcResult result) {
                if (result.success) {
                    CloudSettingPref.saveSetting(mContext, cloudSettingObject);
                    CloudSettingPref.saveVersion(mContext, ((Long) result.result).longValue());
                }

                return result;
            }

        }.start();

    }

    /**
     * Query cloud configuration (type String) Common entry
     */
    public void queryStringCloudSetting(String key, final Callback<String> callback) {
        queryStringCloudSetting(CloudSettingPref.getSafePackageName(mContext), key, callback);
    }

    /**
     * Query cloud configuration (type String)
     */
    public void queryStringCloudSetting(final String module, final String key, final Callback<String> callback) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR: module or key is empty");
            }

            return;
        }

        // Runs on the same executor as the updates, but onExecuteRpc only reads CloudSettingPref.
        // No request is sent through CloudSettingRpc.
        new RpcTask<Void, String>(callback, false, false, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void input, Callback<String> rpcCallback) {
                // The value returned is whatever the last successful update saved locally for this
                // module and key.
                CloudObject cloudSettingObject = CloudSettingPref.loadSetting(mContext, module, key);
                if (cloudSettingObject != null) {
                    rpcCallback.onSuccess(cloudSettingObject.settingValue);
                } else {
                    //not exist
                    rpcCallback.onSuccess(null);
                }
            }

        }.start();

    }

    /**
     * Query cloud configuration (type int) Common entry
     */
    public void queryIntegerCloudSetting(String key, final Callback<Integer> callback) {
        queryIntegerCloudSetting(CloudSettingPref.getSafePackageName(mContext), key, callback);
    }

    /**
     * Query cloud configuration (type Integer)
     */
    public void queryIntegerCloudSetting(final String module, final String key, final Callback<Integer> callback) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR: module or key is empty");
            }

            return;
        }

        new RpcTask<Void, Integer>(callback, false, false, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void input, Callback<Integer> rpcCallback) {
                CloudObject cloudSettingObject = CloudSettingPref.loadSetting(mContext, module, key);
                if (cloudSettingObject != null) {
                    // The stored text must be decimal int text; for example, "42" gives 42.
                    Integer value = Integer.parseInt(cloudSettingObject.settingValue);
                    rpcCallback.onSuccess(value);
                } else {
                    //not exist
                    rpcCallback.onSuccess(null);
                }
            }

        }.start();

    }

    /**
     * Query cloud configuration (type Long) Common entry
     */
    public void queryLongCloudSetting(String key, final Callback<Long> callback) {
        queryLongCloudSetting(CloudSettingPref.getSafePackageName(mContext), key, callback);
    }

    /**
     * Query cloud configuration (type Long)
     */
    public void queryLongCloudSetting(final String module, final String key, final Callback<Long> callback) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR: module or key is empty");
            }

            return;
        }

        new RpcTask<Void, Long>(callback, false, false, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void input, Callback<Long> rpcCallback) {
                CloudObject cloudSettingObject = CloudSettingPref.loadSetting(mContext, module, key);
                if (cloudSettingObject != null) {
                    // The stored text must be decimal long text; for example, "1500" gives 1500L.
                    Long value = Long.parseLong(cloudSettingObject.settingValue);
                    rpcCallback.onSuccess(value);
                } else {
                    //not exist
                    rpcCallback.onSuccess(null);
                }
            }

        }.start();
    }

    /**
     * Query cloud configuration (type JSON) Common entry
     */
    public void queryJSONObjectCloudSetting(String key, final Callback<JSONObject> callback) {
        queryJSONObjectCloudSetting(CloudSettingPref.getSafePackageName(mContext), key, callback);
    }

    /**
     * Query cloud configuration (type JsonObject)
     */
    public void queryJSONObjectCloudSetting(final String module, final String key, final Callback<JSONObject> callback) {
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.onException("101002", "PARAMETER_ERR: module or key is empty");
            }

            return;
        }

        new RpcTask<Void, JSONObject>(callback, false, false, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void input, Callback<JSONObject> rpcCallback) {
                CloudObject cloudSettingObject = CloudSettingPref.loadSetting(mContext, module, key);
                if (cloudSettingObject != null) {
                    JSONObject value = null;
                    try {
                        // A stored value that is not a JSON object, such as a plain string saved
                        // by updateStringCloudSetting, throws JSONException here. It is reported
                        // through onException with code 101002 and the parser's message, and
                        // onSuccess is skipped.
                        value = new JSONObject(cloudSettingObject.settingValue);
                    } catch (JSONException e) {
                        rpcCallback.onException("101002", "" + e.getMessage());
                        return;
                    }
                    rpcCallback.onSuccess(value);
                } else {
                    //not exist
                    rpcCallback.onSuccess(null);
                }
            }

        }.start();
    }
}
