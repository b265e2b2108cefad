/*
 * Base for upload tasks. It holds the request id and UploaderExtra, the upload endpoint and the
 * 30-second default timeout. It also converts an UploaderExtra to and from a flat JSON object
 * keyed by the KEY_ constants. Subclasses supply start() and observer registration. toJson leaves
 * out null or empty strings but always writes the numeric and boolean fields. fromJson fills
 * defaults for absent keys.
 */
package unnamed;

import android.text.TextUtils;

import com.sytefen.api.UploadAPI;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

abstract class UploadTaskBase {

    protected final String requestId;
    /**
     * Handed to the Uploader in subclasses, which read the file path and settings from it.
     */
    protected final UploaderExtra extra;
    protected static final String UPLOAD_URL = "lws://lws.selrovel.com";
    /**
     * 30 000 ms.
     */
    protected static final long DEFAULT_TIMEOUT = 30 * 1000;

    protected static final String KEY_USER_AGENT = "user_agent";
    protected static final String KEY_TOKEN = "token";
    protected static final String KEY_FILE_PATH = "file_path";
    protected static final String KEY_UP_ID = "up_id";
    protected static final String KEY_UP_ID_X = "up_id_x";
    protected static final String KEY_UP_FRAG = "up_frag";
    protected static final String KEY_U_IP = "u_ip";
    protected static final String KEY_MIME_TYPE = "mime_type";
    protected static final String KEY_IS_PRIVATE = "is_private";
    protected static final String KEY_PARAMS = "params";
    /**
     * This key is read from the uploader's result map to get the media id; toJson and fromJson do
     * not use it.
     */
    protected static final String KEY_UP_URI = "up-uri";
    protected static final String KEY_IS_MEDIA_ID = "ismediaid";

    protected static final String DEFAULT_APP_NAME = "selrovel";

    public UploadTaskBase(String requestID, UploaderExtra extra) {
        requestId = requestID;
        this.extra = extra;
    }

    /**
     * Valid means non-null with a non-empty file path; a missing path fails the check.
     */
    public boolean isValidExtra(UploaderExtra extra) {
        return extra != null && !TextUtils.isEmpty(extra.getFilePath());
    }

    /**
     * Returns null for a null extra or when a JSONException is caught.
     */
    public static String toJson(UploaderExtra extra) {
        String result = null;
        if (extra != null) {
            try {
                JSONObject tmp = new JSONObject();
                String userAgent = extra.getUserAgent();
                if (userAgent != null && userAgent.length() > 0) {
                    tmp.put(KEY_USER_AGENT, userAgent);
                }
                String token = extra.getToken();
                if (token != null && token.length() > 0) {
                    tmp.put(KEY_TOKEN, token);
                }
                String filePath = extra.getFilePath();
                if (filePath != null && filePath.length() > 0) {
                    tmp.put(KEY_FILE_PATH, filePath);
                }
                String upid = extra.getUpId();
                if (upid != null && upid.length() > 0) {
                    tmp.put(KEY_UP_ID, upid);
                }
                // These fields are written unconditionally, so they appear even when they hold
                // default values.
                tmp.put(KEY_IS_MEDIA_ID, extra.isMediaId());
                tmp.put(KEY_UP_ID_X, extra.getUpIdx());
                tmp.put(KEY_UP_FRAG, extra.getUpFrag());
                String mimeType = extra.getMimeType();
                if (mimeType != null && mimeType.length() > 0) {
                    tmp.put(KEY_MIME_TYPE, mimeType);
                }
                tmp.put(KEY_U_IP, extra.getUip());
                tmp.put(KEY_IS_PRIVATE, extra.isPrivate());
                Map<String, String> params = extra.getParams();
                // Params go into a nested JSON object under "params", which is left out when
                // empty.
                if (params != null && !params.isEmpty()) {
                    JSONObject paramsTmp = new JSONObject();
                    Set<Map.Entry<String, String>> entryseSet = params.entrySet();
                    for (Map.Entry<String, String> e : entryseSet) {
                        paramsTmp.put(e.getKey(), e.getValue());
                    }
                    tmp.put(KEY_PARAMS, paramsTmp);
                }
                result = tmp.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns null for null or empty input, and for malformed JSON.
     */
    public static UploaderExtra fromJson(String extra) {
        UploaderExtra result = null;
        if(extra != null && extra.length() > 0) {
            try {
                JSONObject tmp = new JSONObject(extra);
                UploaderExtra converted = new UploaderExtra();
                // When keys are absent, the user agent defaults to "selrovel", the token to null,
                // and the media-id flag to true.
                converted.setUserAgent(tmp.optString(KEY_USER_AGENT, DEFAULT_APP_NAME));
                converted.setToken(tmp.optString(KEY_TOKEN, null));
                // optString without a fallback gives "" for a missing key; optInt and optLong give
                // 0, and optBoolean gives false.
                converted.setFilePath(tmp.optString(KEY_FILE_PATH));
                converted.setUpId(tmp.optString(KEY_UP_ID));
                converted.setUpIdx(tmp.optInt(KEY_UP_ID_X));
                converted.setUpFrag(tmp.optInt(KEY_UP_FRAG));
                converted.setUip(tmp.optLong(KEY_U_IP));
                converted.setMimeType(tmp.optString(KEY_MIME_TYPE));
                converted.setPrivate(tmp.optBoolean(KEY_IS_PRIVATE));
                converted.setMediaId(tmp.optBoolean(KEY_IS_MEDIA_ID, true));
                JSONObject params = tmp.optJSONObject(KEY_PARAMS);
                if (params != null) {
                    Iterator<?> it = params.keys();
                    while (it.hasNext()) {
                        // keys() yields an untyped iterator, so each key is cast to String.
                        String key = (String)it.next();
                        // Each param value is read back as a string, so non-string values are
                        // stored in their text form.
                        converted.putParam(key, params.optString(key));
                    }
                }

                result = converted;
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    public abstract void start();

    public abstract void addObserver(UploadAPI.UploadObserver listener);

    public abstract void removeObserver(UploadAPI.UploadObserver listener);
}
