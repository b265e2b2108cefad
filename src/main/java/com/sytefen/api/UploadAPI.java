package com.sytefen.api;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Media upload of the app (photos, voice, avatar); the result is a media id.
 */
public interface UploadAPI {

    void doUploadFile(String filePath, UploadObserver listener);

    void doUploadFile(File file, UploadObserver listener, long timeout);

    void doUploadFile(String requestId, String filePath, UploadObserver listener);

    void doUploadFile(String requestId, File file, UploadObserver listener, long timeout);

    /**
     * The upload goes on while the caller writes; closing the stream ends it.
     */
    FileOutputStream doUploadStreamingFile(String filePath, UploadObserver listener);

    FileOutputStream doUploadStreamingFile(File file, UploadObserver listener);

    interface UploadObserver {

        void updateUploadProgress(String requestId, long totalSize, long uploadSize, int progress);

        void onUploadFinished(String requestId, String mediaId);

        void onUploadFail(String requestId, int errorCode, String errorDesc);
    }
}
