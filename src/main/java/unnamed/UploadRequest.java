/*
 * Base for one upload request, holding a request id and the upload settings. Subclasses provide
 * start and report back through onResult and onError, each given an UploadListener. The static
 * toJson and fromJson methods turn UploaderExtra settings into a JSON string and back, using the
 * key constants declared here.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UploadRequest {
    protected final String requestId;
    protected final UploaderExtra uploadInfo;
    /**
     * Thirty seconds, in milliseconds.
     */
    public static final int TIMEOUT_MS = 30000;
    protected static final String BASE_URI = "lws://media.example";
    /**
     * JSON property names shared by toJson and fromJson; renaming one means strings written
     * earlier no longer read back into that field.
     */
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
    protected static final String KEY_UP_URI = "up-uri";
    protected static final String KEY_IS_MEDIA_ID = "ismediaid";

    public UploadRequest(String requestID, UploaderExtra uploadInfo) {
        this.requestId = requestID;
        this.uploadInfo = uploadInfo;
    }

    /**
     * Checks the UploaderExtra passed in, not the uploadInfo field; it needs a non-null object
     * with a non-empty file path.
     */
    public boolean isValid(UploaderExtra uploadInfo) {
        return uploadInfo != null
                && !TextUtils.isEmpty(uploadInfo.getFilePath());
    }

    public abstract void start();

    public abstract void onResult(UploadListener listener);

    public abstract void onError(UploadListener listener);

    /**
     * Returns null for null input or when a JSONException occurs. The string fields are written
     * only when non-empty. The media-id flag, index, fragment, uip and private flag are always
     * written. Params are nested as an object under "params", so a token "t" and one param k=v
     * give {"token":"t",...,"params":{"k":"v"}}.
     */
    public static String toJson(UploaderExtra uploadInfo) {
        if (uploadInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                String ua = uploadInfo.getUserAgent();
                if (!TextUtils.isEmpty(ua)) {
                    jsonObject.put(KEY_USER_AGENT, ua);
                }
                String token = uploadInfo.getToken();
                if (!TextUtils.isEmpty(token)) {
                    jsonObject.put(KEY_TOKEN, token);
                }
                String filePath = uploadInfo.getFilePath();
                if (!TextUtils.isEmpty(filePath)) {
                    jsonObject.put(KEY_FILE_PATH, filePath);
                }
                String upId = uploadInfo.getUpId();
                if (!TextUtils.isEmpty(upId)) {
                    jsonObject.put(KEY_UP_ID, upId);
                }
                jsonObject.put(KEY_IS_MEDIA_ID,uploadInfo.isMediaId());
                jsonObject.put(KEY_UP_ID_X, uploadInfo.getUpIdx());
                jsonObject.put(KEY_UP_FRAG, uploadInfo.getUpFrag());
                // Holds the MIME type despite the variable's name, and is written under
                // "mime_type".
                String upUri = uploadInfo.getMimeType();
                if (upUri != null && upUri.length() > 0) {
                    jsonObject.put(KEY_MIME_TYPE, upUri);
                }
                jsonObject.put(KEY_U_IP, uploadInfo.getUip());
                jsonObject.put(KEY_IS_PRIVATE, uploadInfo.isPrivate());
                Map<String, String> params = uploadInfo.getParams();
                if (params != null && !params.isEmpty()) {
                    JSONObject jsonParams = new JSONObject();
                    Set<Map.Entry<String, String>> entries = params.entrySet();
                    for (Map.Entry<String, String> entry : entries) {
                        jsonParams.put(entry.getKey(), entry.getValue());
                    }
                    jsonObject.put(KEY_PARAMS, jsonParams);
                }
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns null for null or empty input or malformed JSON. Missing string fields become "",
     * except the token, which stays null. Missing numbers become 0 and a missing private flag
     * becomes false. The media-id flag defaults to true, so "{}" gives a media-id upload with no
     * token.
     */
    public static UploaderExtra fromJson(String json) {
        if (json != null && json.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                UploaderExtra uploadInfo = new UploaderExtra();
                uploadInfo.setToken(jsonObject.optString(KEY_TOKEN, null));
                uploadInfo.setFilePath(jsonObject.optString(KEY_FILE_PATH));
                uploadInfo.setUpId(jsonObject.optString(KEY_UP_ID));
                uploadInfo.setUpIdx(jsonObject.optInt(KEY_UP_ID_X));
                uploadInfo.setUpFrag(jsonObject.optInt(KEY_UP_FRAG));
                uploadInfo.setUip(jsonObject.optLong(KEY_U_IP));
                uploadInfo.setMimeType(jsonObject.optString(KEY_MIME_TYPE));
                uploadInfo.setPrivate(jsonObject.optBoolean(KEY_IS_PRIVATE));
                uploadInfo.setMediaId(jsonObject.optBoolean(KEY_IS_MEDIA_ID,true));
                // A "params" value that is not a JSON object is ignored, and every param value is
                // read back as a string.
                JSONObject jsonParams = jsonObject.optJSONObject(KEY_PARAMS);
                if (jsonParams != null) {
                    Iterator<?> iterator = jsonParams.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        uploadInfo.putParam(key, jsonParams.optString(key));
                    }
                }
                return uploadInfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
