/*
 * Callback contract for upload progress, failure, and the resulting media id.
 */
package unnamed;

public interface UploadListener {
    void onProgress(String requestId, int total, int transferred, int percent);
    void onError(String requestId, int code, String error);
    void onSuccess(String requestId, String mediaId);
}
