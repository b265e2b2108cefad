/*
 * Runs one upload with a single listener and no persistence. start() creates the uploader with a
 * fixed stream listener that forwards success, error and progress straight to the current
 * observer. It also wraps the uploader in an UploadTimeout, which getTimeout() returns once
 * start() has run.
 */
package unnamed;

import java.util.Map;

public class SimpleUploadTask extends UploadRequest {
    private UploadListener observer = null;
    private UploadTimeout timeout = null;

    public SimpleUploadTask(String uuid, UploaderExtra uploaderExtra) {
        super(uuid, uploaderExtra);
    }

    // Be notified when upload is complete. At most one listener is supported.
    @Override
    public void onResult(UploadListener listener) {
        // Replaces any earlier listener, so only the latest call is notified.
        this.observer = listener;
    }

    @Override
    public void onError(UploadListener listener) {
        // Clears the observer whatever listener is passed, so later callbacks are dropped.
        this.observer = null;
    }

    @Override
    public void start() {
        Uploader mUploader = Uploader.create("lws://lws.selrovel.com",
                TIMEOUT_MS,
                true,
                this.uploadInfo, listener);
        timeout = new UploadTimeout(mUploader, listener);
    }

    /**
     * Null until start() has run.
     */
    public UploadTimeout getTimeout() {
        return timeout;
    }

    private final Uploader.StreamListener listener = new Uploader.StreamListener() {
        @Override
        public void onCompleted(Map<String, String> resMapping) {
            // The media id is read from the "up-uri" entry of the response map.
            String mediaId = resMapping.get("up-uri");
            if (observer != null) {
                observer.onSuccess(requestId, mediaId);
            }
        }

        @Override
        public void onError(UploaderExtra uploaderExtra, UploadErrors.UploadError errorStatus) {
            if (observer != null) {
                // A null error status is reported as code -1 with a generic message.
                observer.onError(requestId, (errorStatus == null) ? -1 : errorStatus.getCode(), (errorStatus == null) ?
                        "default error, such as parameter, out of size limitation, invalid file and so on" :
                        errorStatus.getReason());
            }
        }

        @Override
        public void onProgress(UploaderExtra uploaderExtra, int totalBytes, int bytesTransferred) {
            if (observer != null) {
                observer.onProgress(requestId, totalBytes, bytesTransferred,
                        totalBytes > 0 ? (int) ((long) bytesTransferred * 100 / totalBytes) : 0);
            }
        }
    };
}
