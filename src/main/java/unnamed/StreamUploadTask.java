/*
 * Runs a streamed upload. The caller writes the file through the stream from createOutputStream,
 * and closing that stream commits the upload that start() opened. A single shared listener
 * receives progress, completion and error events from the Uploader and forwards them to the one
 * observer field. A null error becomes UploadApiImpl's default code and message. start() must run
 * before the stream is closed, or the close commits nothing.
 */
package unnamed;

import com.sytefen.api.UploadAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

class StreamUploadTask extends UploadTaskBase {
    private final Uploader.StreamListener callback = new Uploader.StreamListener() {

        @Override
        public void onProgress(UploaderExtra extra, int total, int progress) {
            if (observer != null) {
                // The percentage uses long math so progress * 100 cannot overflow int; for
                // example, progress 100 of total 400 gives 25.
                observer.updateUploadProgress(requestId, total, progress, (int) (progress * 100L / total));
            }
        }


        @Override
        public void onCompleted(final Map<String, String> resMapping) {
            // The media id is read from the uploader's result map under "up-uri" and is null if
            // that key is missing.
            String mediaId = resMapping.get(KEY_UP_URI);
            if (observer != null) {
                observer.onUploadFinished(requestId, mediaId);
            }
        }

        @Override
        public void onError(UploaderExtra extra, UploadErrors.UploadError errorStatus) {
            if (observer != null) {
                observer.onUploadFail(requestId, errorStatus == null ? UploadApiImpl.DEFAULT_ERROR_CODE
                                : errorStatus.getCode(),
                        errorStatus == null ? UploadApiImpl.DEFAULT_ERROR_MESSAGE : errorStatus
                                .getReason());
            }

        }
    };
    /**
     * Set only by start(); it stays null until start() runs.
     */
    private Uploader request = null;
    /**
     * Holds at most one observer. addObserver replaces it, and removeObserver clears it whatever
     * listener is passed.
     */
    private UploadAPI.UploadObserver observer = null;

    public StreamUploadTask(String requestID, UploaderExtra extra) {
        super(requestID, extra);
    }


    @Override
    public void start() {
        // Opens the streamed upload with the shared 30-second default timeout and the same
        // callback used for progress and results.
        request = Uploader.create(UPLOAD_URL, DEFAULT_TIMEOUT, true, extra, callback);
    }

    @Override
    public void addObserver(UploadAPI.UploadObserver listener) {
        observer = listener;
    }

    @Override
    public void removeObserver(UploadAPI.UploadObserver listener) {
        observer = null;
    }

    /**
     * Commits the stream rather than aborting it. It does nothing if start() has not yet set
     * request.
     */
    private void cancelRequest() {
        if (request != null) {
            request.commitStream(DEFAULT_TIMEOUT, callback);
        }
    }

    public FileOutputStream createOutputStream() throws IOException {
        File file = new File(extra.getFilePath());
        // The file at extra's path is created if missing. FileOutputStream then opens it in
        // non-append mode, which truncates existing content.
        if (!file.exists()) {
            file.createNewFile();
        }

        return new UploadOutputStream(file); // 输出完成后callback会自动hook掉
    }

    // hook close method
    class UploadOutputStream extends FileOutputStream {
        public UploadOutputStream(File file) throws FileNotFoundException {
            super(file);
        }

        @Override
        public void close() throws IOException {
            // The file is closed first, so every written byte is on disk before the uploader is
            // told to commit.
            super.close();
            cancelRequest();
        }
    }
}
