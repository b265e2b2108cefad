/*
 * Runs one upload and keeps its state in the upload table under the task key. start() gives the
 * uploader a stream listener that handles three outcomes. On progress, it serializes the upload
 * extra to JSON, inserts the row the first time and updates it after that. On completion, it
 * deletes the row; on error, it rewrites the row with the upload id. Success and error notices are
 * queued on the dispatcher under the same key, and the observer set is emptied after either runs.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.wukong.im.upload.UploadDB;
import com.alibaba.wukong.im.upload.UploadDBEntry;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// handle upload, write task to database
public class DbBackedUploadTask extends UploadRequest {

    /**
     * Listeners to notify, held in a HashSet, so registering the same listener twice keeps only
     * one entry. Emptied once the success or error runnable has notified them.
     */
    private final Set<UploadListener> observers = new HashSet<UploadListener>();
    protected boolean firstEntryWritten = false;  // 标记上传进度是初次更新还是覆盖更新
    private final String key;
    /**
     * Receives the success and error runnables, posted with the task key as category; progress
     * callbacks do not go through it.
     */
    private final TaskDispatcher channel;
    protected UploadDB uploadDB;

    public interface TaskDispatcher {
        public void post(String category, Runnable runnable);
    }

    public DbBackedUploadTask(String uuid, String key, UploaderExtra uploaderExtra, TaskDispatcher channel, UploadDB uploadDB) {
        super(uuid, uploaderExtra);
        this.uploadDB = uploadDB;
        this.key = key;
        this.channel = channel;
    }

    @Override
    public void onResult(UploadListener listener) {
        // Adds the listener to the set that receives progress, success and error callbacks.
        observers.add(listener);
    }

    @Override
    public void onError(UploadListener listener) {
        // Removes the listener from the set, which stops every later callback to it, progress
        // included.
        observers.remove(listener);
    }

    @Override
    public void start() {
        // Passes false as the third argument, where the simple task passes true; all database and
        // listener handling sits in the anonymous listener below.
        Uploader.create("lws://lws.selrovel.com",
                TIMEOUT_MS,
                false,
                this.uploadInfo, new Uploader.StreamListener() {
                    @Override
                    public void onCompleted(final Map<String, String> resMapping) {
                        channel.post(key, new Runnable() {
                            @Override
                            public void run() {
                                // The media id is read from the response entry "up-uri" and is
                                // null when the map has no such entry.
                                String mediaId = resMapping.get("up-uri");
                                for (UploadListener mListener : observers) {
                                    if (mListener != null) {
                                        mListener.onSuccess(requestId, mediaId);
                                    }
                                }
                                // Cleared after notifying, so listeners registered before
                                // completion are not called again by a later event.
                                observers.clear();
                            }
                        });
                        // Runs on the callback thread right after posting, not inside the
                        // runnable, so the row can be gone before listeners hear of success.
                        uploadDB.deleteByUploadId(key);
                    }

                    @Override
                    public void onProgress(UploaderExtra uploaderExtra, int totalBytes, int bytesTransferred) {
                        if (isValid(uploaderExtra)) {
                            String value = UploadRequest.toJson(uploaderExtra);
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                UploadDBEntry entry = new UploadDBEntry(key, value, System.currentTimeMillis());
                                // The first valid progress event inserts the row and sets the
                                // flag; each later one updates the same key. Three progress events
                                // give one insert followed by two updates.
                                if (firstEntryWritten) {
                                    uploadDB.updateEntry(entry);
                                } else {
                                    uploadDB.insertEntry(entry);
                                    firstEntryWritten = true;
                                }
                            }
                        }

                        // Progress goes to listeners directly on the uploader's callback thread,
                        // not through the dispatcher.
                        for (UploadListener mListener : observers) {
                            if (mListener != null) {
                                mListener.onProgress(requestId, totalBytes, bytesTransferred,
                                        (totalBytes > 0 ? (int) ((long) bytesTransferred * 100 / totalBytes) : 0));
                            }
                        }
                    }

                    @Override
                    public void onError(UploaderExtra uploaderExtra, final UploadErrors.UploadError msg) {
                        channel.post(key, new Runnable() {
                            @Override
                            public void run() {
                                for (UploadListener mListener : observers) {
                                    if (mListener != null) {
                                        mListener.onError(requestId, msg.getCode(), msg.getReason());
                                    }
                                }
                                observers.clear();
                            }
                        });

                        if (isValid(uploaderExtra)) {
                            if (uploadInfo != null) {
                                // Copies the upload id from this task's own upload info onto the
                                // extra before it is saved, when that info exists.
                                uploaderExtra.setUpId(uploadInfo.getUpId());
                            }
                            String value = UploadRequest.toJson(uploaderExtra);
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                UploadDBEntry entry = new UploadDBEntry(key, value, System.currentTimeMillis());
                                // Always an update here, whether or not a progress row was
                                // inserted earlier; firstEntryWritten is not consulted.
                                uploadDB.updateEntry(entry);
                            }
                        }

                    }
                });
    }
}
