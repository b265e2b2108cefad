/*
 * Mutable data holder passed between the caller and Uploader. Uploader.create reads the path, mime
 * type, flags, task id, index, fragment size, uip, token and user agent from it to set up or
 * resume an upload. Uploader.toExtra fills a new one with current progress for each listener
 * callback, so the caller can keep the latest one and hand it back to create to continue.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class UploaderExtra {
    private String userAgent;
    private String token;
    private String filePath;
    private String upId;
    /**
     * upIdx and upFrag belong together: create uses a saved index only when upFrag is positive,
     * since the byte offset is upIdx * upFrag.
     */
    private int upIdx;
    private int upFrag;
    /**
     * Copied into a new uploader by create only when it is positive.
     */
    private long uip;
    private String mimeType;
    private boolean isPrivate = false;
    private boolean isAvatar = false;
    private boolean isHd = false;
    /**
     * Of the four flags, toExtra copies back only isMediaId. In snapshots the other three stay
     * false.
     */
    private boolean isMediaId = false;

    /**
     * Free-form key/value pairs, separate from the upload fields.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUpId() {
        return upId;
    }

    public void setUpId(String upId) {
        this.upId = upId;
    }

    public int getUpIdx() {
        return upIdx;
    }

    public void setUpIdx(int upIdx) {
        this.upIdx = upIdx;
    }

    public int getUpFrag() {
        return upFrag;
    }

    public void setUpFrag(int upFrag) {
        this.upFrag = upFrag;
    }

    public long getUip() {
        return uip;
    }

    public void setUip(long uip) {
        this.uip = uip;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public boolean isAvatar() {
        return isAvatar;
    }

    public void setAvatar(boolean avatar) {
        isAvatar = avatar;
    }

    public boolean isHd() {
        return isHd;
    }

    public void setHd(boolean hd) {
        isHd = hd;
    }

    public boolean isMediaId() {
        return isMediaId;
    }

    public void setMediaId(boolean mediaId) {
        isMediaId = mediaId;
    }

    /**
     * Returns the value the key held before, or null if it had none.
     */
    public String putParam(String key, String value) {
        return params.put(key, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Lists every field and the params map on one line.
     */
    @Override
    public String toString() {
        return "UploaderExtra{" +
                "userAgent='" + userAgent + '\'' +
                ", token='" + token + '\'' +
                ", filePath='" + filePath + '\'' +
                ", upId='" + upId + '\'' +
                ", upIdx=" + upIdx +
                ", upFrag=" + upFrag +
                ", uip=" + uip +
                ", mimeType='" + mimeType + '\'' +
                ", isPrivate=" + isPrivate +
                ", isAvatar=" + isAvatar +
                ", isHd=" + isHd +
                ", isMediaId" + isMediaId +
                ", paras=" + params +
                '}';
    }
}
