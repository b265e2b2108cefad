/*
 * Pulls a remote configuration on a background daemon thread, merges it with a Base64-encoded JSON
 * cache in persistent storage, saves the merged result and pushes the named entries to the
 * registered business modules. start() first calls onStart on every business and then
 * fetchConfig(). The thread loads the cache and posts each cached key with its positive timestamp.
 * If the response passes validation, handleResponse merges it, stores it and then applies it.
 * Otherwise the raw text, or an empty string, is passed to dispatchResponse for businesses and
 * listeners. stop() clears the businesses and sets destroyed, after which applyConfigs does
 * nothing. The synchronized methods share this instance's lock with the sync thread's calls.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @todo 配置
 */
public class ConfigManager extends BaseModule {

    /**
     * Iterated only inside synchronized methods, and addBusiness takes the same lock, so an add
     * never interleaves with a loop over this list.
     */
    private Vector<ConfigBusiness> businesses;
    /**
     * These receive only dispatchResponse calls, never config updates.
     */
    private Vector<ResponseListener> listeners;
    /**
     * Set only by stop() and never cleared, so a fetch that finishes after stop() applies nothing.
     */
    private boolean destroyed;

    public ConfigManager(AppRuntime aRuntime) {

        super(aRuntime);
        this.businesses = new Vector();
        this.listeners = new Vector();
        this.destroyed = false;
    }

    /**
     * Null is ignored, but duplicates are kept, so the same listener added twice is notified
     * twice.
     */
    public synchronized void addListener(ResponseListener listener) {

        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    public synchronized void addBusiness(ConfigBusiness aBusiness) {

        if (aBusiness != null) {
            this.businesses.add(aBusiness);
        }
    }

    /**
     * @todo 获取配置属性
     */
    public void fetchConfig() {

        // Stays null if reading the system config throws, and then no fetch is started.
        String configurationUrl = null;

        try {
            configurationUrl = runtime.getSysConfig().getConfigurationUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!StringUtils.isEmpty(configurationUrl)) {
            // The request runs off the caller's thread, and as a daemon it does not keep the
            // process alive. start() holds the lock only while it launches the thread.
            ConfigSyncThread syncConfigurationThread = new ConfigSyncThread(configurationUrl);
            syncConfigurationThread.setName("SyncConfigurationThread");
            syncConfigurationThread.setDaemon(true);
            syncConfigurationThread.start();
        }
    }

    /**
     * @todo 启动
     */
    public synchronized void start() {

        // onStart runs before the fetch, so every business is started before any update can reach
        // it.
        for (ConfigBusiness business : this.businesses) {
            business.onStart();
        }

        fetchConfig();
    }

    /**
     * @todo 停止
     */
    public synchronized void stop() {

        for (ConfigBusiness business : this.businesses) {
            business.onStop();
        }

        // Once the list is cleared, a later dispatchResponse reaches only the listeners.
        this.businesses.clear();
        this.destroyed = true;
    }

    /**
     * @todo 应用配置
     *
     * @param aConfigurations
     */
    private synchronized void applyConfigs(JSONObject aConfigurations) {

        if (!this.destroyed && aConfigurations != null && this.businesses != null) {
            for (ConfigBusiness configurationBusiness : this.businesses) {

                if (configurationBusiness != null) {

                    List<String> configurationNameList = configurationBusiness.getConfigNames();

                    // Names missing from the JSON make get() throw, so they are skipped. Stored
                    // entries are JSONObjects, so toText yields their JSON text. For example, with
                    // cache {"a":{"t":5,"content":"x"}} and names ["a","b"], only
                    // onConfigUpdate("a", "{...}") is called.
                    if (configurationNameList != null && configurationNameList.size() > 0) {
                        for (String configurationName : configurationNameList) {
                            Object o;
                            try {
                                o = aConfigurations.get(configurationName);
                            } catch (JSONException e) {
                                continue;
                            }

                            String value = StringUtils.toText(o);
                            if (!StringUtils.isEmpty(value)) {
                                configurationBusiness.onConfigUpdate(configurationName, value);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @todo 分发监听
     *
     * @param aResponse
     */
    private synchronized void dispatchResponse(String aResponse) {

        // Businesses are notified before the extra listeners.
        for (ConfigBusiness business : this.businesses) {
            business.onResponse(aResponse);
        }

        for (ResponseListener business : this.listeners) {
            business.onResponse(aResponse);
        }
    }

    /**
     * @todo 从缓存中获取配置
     * @param pBusinessName 业务名称
     * @return {@link JSONObject} 配置
     */
    public synchronized JSONObject getBusinessConfig(String pBusinessName) {

        // Reads the stored cache on every call rather than holding it in memory. The result is
        // null when the key is missing or its value is not an object.
        JSONObject lGrayRelaseConfig = null;

        if(pBusinessName != null) {
            JSONObject lServerConfig = loadServerConfig();
            if(lServerConfig != null) {
                try {
                    lGrayRelaseConfig = lServerConfig.getJSONObject(pBusinessName);
                } catch(JSONException e) {}
            }
        }

        return lGrayRelaseConfig;
    }

    /**
     * @todo 缓存删除配置
     *
     * @param pBusinessName 业务名字
     */
    public synchronized void removeBusinessConfig(String pBusinessName) {

        if(pBusinessName != null) {

            JSONObject lServerConfig = loadServerConfig();

            if(lServerConfig != null) {
                try {
                    // Removing a missing key changes nothing, but the cache is still rewritten.
                    lServerConfig.remove(pBusinessName);
                    storeConfig(lServerConfig);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @todo 处理返回内容
     *
     * @param aResponseData
     * @param localData
     */
    private void handleResponse(final String aResponseData, JSONObject localData) {

        try {
            JSONObject jResult = new JSONObject(aResponseData);
            if (jResult != null) {
                JSONObject jData = null;

                // A missing or empty data field leaves jData null, and it is then replaced by an
                // empty object.
                if (jResult.has("data")) {
                    String vData = jResult.getString("data");
                    if(!StringUtils.isEmpty(vData)) {
                        jData = jResult.getJSONObject("data");
                    }
                }

                if(jData == null) {
                    jData = new JSONObject();
                }

                // A non-empty "t" is stored under a fixed key with timestamp 0. Because
                // buildUpConfig keeps only t > 0, this entry is never reported back to the server.
                if (jResult.has("t")) {
                    String tValue = jResult.getString("t");
                    if(!StringUtils.isEmpty(tValue)) {
                        JSONObject lJson = new JSONObject();
                        lJson.put("content", tValue);
                        lJson.put("t", 0);
                        jData.put("B01N1", lJson);
                    }
                }

                // The merged data is stored before businesses are notified, so a business that
                // reads the cache during onConfigUpdate sees the new data.
                JSONObject mergedData = mergeConfigs(jData, localData);

                storeConfig(mergedData);

                applyConfigs(mergedData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @todo 合并返回数据
     *
     * @param jData
     * @param localData
     * @return {@link JSONObject}
     */
    private JSONObject mergeConfigs(JSONObject jData, JSONObject localData) {

        // Builds a fresh object from the server entries only, so local keys absent from the
        // response are dropped. Entries that are not objects or lack "content" are dropped too.
        // When content equals the marker string, t and content come from the local entry. For
        // example, server {"a":{"t":7,"content":"v"},"b":{"t":3,"content":<marker>}} with local
        // {"b":{"t":2,"content":"old"}} gives
        // {"a":{"t":7,"content":"v"},"b":{"t":2,"content":"old"}}. Any exception, such as a
        // missing local entry or a non-numeric t, discards everything and returns an empty object.
        JSONObject mergedData;

        try {
            mergedData = new JSONObject();
            Iterator<String> kiter = jData.keys(); // key enum

            while (kiter.hasNext()) {
                String bizK = kiter.next();
                JSONObject serverV = jData.optJSONObject(bizK);

                if (serverV != null && serverV.has("content")) {

                    JSONObject bizm = new JSONObject();

                    if ("gc_304".equals(serverV.optString("content"))) {

                        JSONObject localV = localData.optJSONObject(bizK);

                        bizm.put("t", localV.getLong("t"));
                        bizm.put("content", localV.get("content"));
                    } else {
                        bizm.put("t", serverV.getLong("t"));
                        bizm.put("content", serverV.get("content"));
                    }

                    mergedData.put(bizK, bizm);
                }
            }
            Logger3.info(2, "mergeServerConfig", mergedData.toString());
        } catch (Exception e) {
            mergedData = new JSONObject();
        }

        return mergedData;
    }

    /**
     * @todo 存储 mergedData
     *
     * @param mergedData
     */
    private synchronized void storeConfig(JSONObject mergedData) {

        // The JSON text is saved as Base64 of its default-charset bytes, and loadServerConfig
        // reverses this the same way. If no storage exists, nothing is written.
        String storeData = mergedData.toString();
        PersistentConfig persistentConfig = runtime.getStorageProvider().getCommonConfig();

        if(persistentConfig != null) {

            final String base64Value = Base64Util.encode(storeData.getBytes());
            persistentConfig.putString("UTConfCache", base64Value);
            persistentConfig.commit();
            Logger3.info(2, "storeConfig", storeData);
        }
    }

    /**
     * @todo 加载服务器配置
     *
     * @return {@link JSONObject}
     */
    private synchronized JSONObject loadServerConfig() {

        // Returns an empty object, never null, when the cache is absent, fails to decode or fails
        // to parse, so callers' null checks always pass.
        JSONObject object;

        try {

            String serverConfig = null;
            String xmlServerConfig = null;
            PersistentConfig persistentConfig = runtime.getStorageProvider().getCommonConfig();

            if(persistentConfig != null) {
                xmlServerConfig = persistentConfig.getString("UTConfCache");
            }

            if(!StringUtils.isEmpty(xmlServerConfig)) {
                byte[] xmlServerConfigByte = Base64Util.decode(xmlServerConfig);

                if (xmlServerConfigByte != null && xmlServerConfigByte.length > 0) {
                    serverConfig = new String(xmlServerConfigByte);
                    Logger3.info(2, "loadServerConfig", serverConfig);
                }
            }

            if(serverConfig == null) {
                object = new JSONObject();
            } else {
                object = new JSONObject(serverConfig);
            }

        } catch (Exception e) {
            object = new JSONObject();
        }

        return object;
    }

    /**
     * @todo 组装配置
     *
     * @param localData
     * @return
     */
    private String buildUpConfig(JSONObject localData) {

        // Keeps only t for each key whose t is greater than 0. For example,
        // {"a":{"t":5,"content":"x"},"b":{"t":0}} becomes {"a":{"t":5}}. Any exception yields an
        // empty string.
        String up;

        try {
            JSONObject upData = new JSONObject();
            Iterator<String> kiter = localData.keys(); // key enum

            while (kiter.hasNext()) {
                String bizK = kiter.next();
                JSONObject bizV = localData.optJSONObject(bizK);
                if (bizV != null && bizV.has("t") && bizV.optLong("t") > 0) {
                    JSONObject bizV2 = new JSONObject();
                    bizV2.put("t", bizV.getLong("t"));
                    upData.put(bizK, bizV2);
                }
            }

            Logger3.info(2, "prepareUpConfig", upData.toString());

            up = upData.toString();

        } catch (Exception e) {
            up = "";
        }

        return up;
    }

    /**
     * As an inner class, its calls to loadServerConfig, applyConfigs and dispatchResponse lock the
     * enclosing ConfigManager.
     */
    class ConfigSyncThread extends Thread {

        private String configUrl;

        public ConfigSyncThread(String aConfigurationUrl) {

            this.configUrl = null;
            this.configUrl = aConfigurationUrl;
        }

        @Override
        public void run() {
            String responseText;

            if (!StringUtils.isEmpty(this.configUrl)) {

                // One snapshot is used both for the timestamps sent and for the later merge, so
                // marker entries resolve against the same data that was reported.
                JSONObject localData = loadServerConfig();
                String cf = buildUpConfig(localData);
                Map<String, Object> postbody = new HashMap<String, Object>();
                postbody.put("cf", cf);

                byte[] data = HttpClient2.request(3, this.configUrl, postbody);

                responseText = "";

                if (data != null && data.length > 0) {
                    try {
                        // If decoding fails, the thread returns without dispatching anything.
                        responseText = new String(data, 0, data.length, "UTF-8");
                        Logger3.info(2, "ConfigurationData", responseText);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }

                    try {
                        // A valid response is handled and ends the run. An invalid response, or
                        // any exception thrown here, falls through to dispatch the raw text. An
                        // empty or null body dispatches "".
                        if(ResponseValidator.isValid(responseText)) {
                            handleResponse(responseText, localData);
                            return;
                        }
                    } catch(Exception e) {}
                }
                try {
                    dispatchResponse(responseText);
                    return;
                } catch (Exception e) {
                }
            }

            // Reached when the URL is empty or when the earlier dispatch threw.
            dispatchResponse("");
        }
    }
}
