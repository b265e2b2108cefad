/*
 * A non-streamed upload shared by every caller whose request has the same task key. Observers are
 * gathered in a set. start() opens the Uploader and sends progress straight to each observer from
 * the uploader callback. Completion and failure go to the PostCallback together with the task key.
 * The owner then drops the key and runs the notification, which informs each observer and clears
 * the set.
 */
package unnamed;

import android.text.TextUtils;

import com.sytefen.api.UploadAPI;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class UploadTask extends UploadTaskBase {

    @SuppressWarnings("unused")
    private final String taskKey;
    private final Set<UploadAPI.UploadObserver> observers = new HashSet<UploadAPI.UploadObserver>(); // post to each one
    private final PostCallback postCallback;

    /**
     * 0 means not set; start() then replaces it with 30 000 ms.
     */
    private long timeOut ;

    public UploadTask(String requestID,String taskKey, UploaderExtra extra, PostCallback callback,long timeOut) {
        super(requestID, extra);
        this.taskKey = taskKey;
        this.postCallback = callback;
        this.timeOut = timeOut;
    }


    public void addObserver(UploadAPI.UploadObserver listener) {
        observers.add(listener);
    }

    @Override
    public void removeObserver(UploadAPI.UploadObserver listener) {
        observers.remove(listener);
    }

    @Override
    public void start() {
        if(timeOut == 0){
            /**
             * 超时的默认值设置为30s
             */
            timeOut = 30 * 1000;
        }
        Uploader.create(UPLOAD_URL, timeOut, false, extra, new Uploader.StreamListener() {
            @Override
            public void onProgress(UploaderExtra extra, int total, int progress) {
                if (isValidExtra(extra)) {
                    String taskExtra = UploadTaskBase.toJson(extra);
                    if (!TextUtils.isEmpty(taskKey) && !TextUtils.isEmpty(taskExtra)) {
                    }
                }

                for (UploadAPI.UploadObserver listener : observers) {
                    if (listener != null) {
                        // Same percentage formula as the streamed task; for example, progress 3 of
                        // total 12 gives 25.
                        listener.updateUploadProgress(requestId, total, progress, (int) (progress * 100L / total));
                    }
                }
            }


            @Override
            public void onCompleted(final Map<String, String> resMapping) {
                // The notification is deferred through postCallback, so the task key is released
                // before observers run.
                postCallback.post(taskKey, new Runnable() {
                    @Override
                    public void run() {
                        String mediaId = resMapping.get(KEY_UP_URI);
                        for (UploadAPI.UploadObserver listener : observers) {
                            if (listener != null) {
                                listener.onUploadFinished(requestId, mediaId);
                            }
                        }

                        // The set is cleared after notifying, so each observer hears a final
                        // result at most once from this task.
                        observers.clear();
                    }
                });
            }

            @Override
            public void onError(UploaderExtra extra, final UploadErrors.UploadError msg) {
                postCallback.post(taskKey, new Runnable() {
                    @Override
                    public void run() {
                        for (UploadAPI.UploadObserver listener : observers) {
                            if (listener != null) {
                                listener.onUploadFail(requestId, msg.getCode(), msg.getReason());
                            }
                        }

                        // Failure is also final, so the observers are dropped the same way as on
                        // completion.
                        observers.clear();
                    }
                });

                if (isValidExtra(extra)) {
                    String taskExtra = UploadTaskBase.toJson(extra);
                    if (!TextUtils.isEmpty(taskKey) && !TextUtils.isEmpty(taskExtra)) {
                    }
                }
            }
        });
    }

    /**
     * Gets the finished task's key and the notification to run; the implementer decides on which
     * thread it runs.
     */
    public static interface PostCallback {
        void post(String taskKey, Runnable postCommand);
    }
}
