/*
 * Mutable holder for one upload result. taskId, upIdx and upFrag come from the &-separated
 * response string, and the four media strings come from the JSON body, as filled by
 * UploadUtils.parseUploadResponse.
 */
package unnamed;

public class UploadResponse {
    private String taskId;
    private int upIdx;
    /**
     * Stays 0 when the response string has only two parts.
     */
    private int upFrag;

    private String uri;
    private String thumb;
    private String hd;
    private String mediaId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
}
