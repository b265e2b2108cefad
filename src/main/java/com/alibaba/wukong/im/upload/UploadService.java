/*
 * Starts file uploads and keeps one running task per key, built from the request id, a content
 * signature and the absolute path. The asynchronous path looks up or creates a DbBackedUploadTask
 * under a lock on uploadingTasks, seeds it from a saved UploadDB row when one exists, and starts
 * it on the IMContext executor. Later callers with the same key only add their listener. A task
 * hands its finishing work back through post, which frees the key before running that work. The
 * synchronous path builds a SimpleUploadTask with no sharing and no saved state.
 */
package com.alibaba.wukong.im.upload;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import unnamed.DataUtils;
import unnamed.DbBackedUploadTask;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.SimpleUploadTask;
import unnamed.UploadListener;
import unnamed.UploadTimeout;
import unnamed.UploaderExtra;

@Singleton
public class UploadService implements DbBackedUploadTask.TaskDispatcher {

    /**
     * Every error callback in this class reports this id, even when the caller passed its own
     * request id.
     */
    public static final String DEFAULT_REQUEST_ID = "000000";
    public static final String DEFAULT_ERROR_MESSAGE =
            "default error, such as parameter, out of size limitation, invalid file and so on";
    public static final int ERROR_CODE = -1;

    private static final String DEFAULT_EXTRA_VALUE = null;
    /**
     * The signature hashes 50 * 1024 = 51,200 characters; shorter files get a fixed signature
     * instead.
     */
    private final static int SIGNATURE_BUFFER_SIZE = 50 * 1024;

    @Inject
    protected IMContext mIMContext;
    @Inject
    protected UploadDB mUploadDB;

    /**
     * Guarded by synchronizing on the map itself; a key is added when its task is created and
     * removed in post.
     */
    private final Map<String, DbBackedUploadTask> uploadingTasks = new HashMap<String, DbBackedUploadTask>();

    protected UploadService() {
    }

    public void uploadFile(String filePath, final UploadListener observer) {
        uploadFileWithId(DEFAULT_REQUEST_ID, filePath, observer);
    }

    public void uploadFile(File file, final UploadListener observer) {
        uploadFileWithId(DEFAULT_REQUEST_ID, file, observer);
    }

    /**
     * A null path reports an error only when an observer is given.
     */
    public void uploadFileWithId(String requestId, String filePath, final UploadListener observer) {
        if (filePath == null) {
            if (observer != null) {
                observer.onError(DEFAULT_REQUEST_ID, ERROR_CODE, DEFAULT_ERROR_MESSAGE);
            }
        } else {
            uploadFileWithId(requestId, new File(filePath), observer);
        }
    }

    /**
     * With a null observer, nothing starts, even for a valid file; a null or nonexistent file
     * yields an error callback.
     */
    public void uploadFileWithId(String requestId, File file, final UploadListener observer) {
        if (observer != null) {
            if (file == null || !file.exists()) {
                observer.onError(DEFAULT_REQUEST_ID, ERROR_CODE, DEFAULT_ERROR_MESSAGE);
            } else {
                final String fPath = file.getAbsolutePath();
                final String key = buildKey(requestId, fPath);
                DbBackedUploadTask task = null;
                // Lookup and insert share one lock, so two calls with the same key cannot both
                // create a task; the start runs on the executor, not on the calling thread.
                synchronized (uploadingTasks) {
                    task = uploadingTasks.get(key);
                    if (task == null) {
                        task = createUploadTask(key, requestId, fPath);
                        uploadingTasks.put(key, task);
                        final DbBackedUploadTask finalTask = task;
                        mIMContext.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                finalTask.start();
                            }
                        });
                    }
                }
                // Runs for every caller, first or later, so each listener for the key is
                // registered on the same task.
                task.onResult(observer);
            }
        }
    }

    public UploadTimeout uploadFileSync(String filePath, final UploadListener observer) {
        UploadTimeout ret = null;
        if (filePath == null) {
            if (observer != null) {
                observer.onError(DEFAULT_REQUEST_ID, ERROR_CODE, DEFAULT_ERROR_MESSAGE);
            }
        } else {
            ret = uploadFileSync(new File(filePath), observer);
        }
        return ret;
    }

    /**
     * Checks only for a null file, not whether it exists, and runs start on the calling thread;
     * returns null when the observer or the file is null.
     */
    public UploadTimeout uploadFileSync(File file, final UploadListener observer) {
        UploadTimeout ret = null;
        if (observer != null) {
            if (file == null) {
                observer.onError(DEFAULT_REQUEST_ID, ERROR_CODE, DEFAULT_ERROR_MESSAGE);
            } else {
                final String fPath = file.getAbsolutePath();
                final UploaderExtra extra = createUploadExtra(fPath);
                final SimpleUploadTask task = new SimpleUploadTask(DEFAULT_REQUEST_ID, extra);
                task.onResult(observer);
                task.start();
                ret = task.getTimeout();
            }
        }
        return ret;
    }

    /**
     * A saved row with non-empty status lets the task resume from that JSON; otherwise a fresh
     * extra is built from the path.
     */
    private DbBackedUploadTask createUploadTask(String key, String requestId, String adjustedFilePath) {
        String dataText = null;
        final UploadDBEntry object = mUploadDB.queryByUploadId(key);
        if (object != null) {
            dataText = object.status;
        }
        UploaderExtra extra = null;
        if (TextUtils.isEmpty(dataText)) {
            extra = createUploadExtra(adjustedFilePath);
        } else {
            extra = DbBackedUploadTask.fromJson(dataText);
        }
        return new DbBackedUploadTask(requestId, key, extra, this, mUploadDB);
    }

    /**
     * The MIME type comes from the path's extension: "/sdcard/a.jpg" gives "jpg" and then
     * "image/jpeg", while an unknown extension leaves it null. The token is set to null.
     */
    private UploaderExtra createUploadExtra(String adjustedFilePath) {
        UploaderExtra extra = new UploaderExtra();
        extra.setFilePath(adjustedFilePath);
        extra.setToken(DEFAULT_EXTRA_VALUE);
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(adjustedFilePath);
        extra.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension));
        extra.setMediaId(true);
        return extra;
    }

    /**
     * Called by a task through TaskDispatcher; because the key is removed first, a new upload of
     * the same file after this point creates a fresh task.
     */
    @Override
    public void post(String key, Runnable postCommand) {
        synchronized (uploadingTasks) {
            uploadingTasks.remove(key);
        }
        mIMContext.getExecutor().execute(postCommand);
    }

    /**
     * Returns the MD5 of the first 51,200 characters. A file shorter than that, an unreadable
     * file, or a read error gives "FileSignature" instead.
     */
    public static String computeFileSignature(String file) {
        final File f = new File(file);
        if (f.length() < SIGNATURE_BUFFER_SIZE || !f.canRead()) {
            return "FileSignature";
        }
        String value = "FileSignature";
        BufferedReader br = null;
        try {
            char[] tempString = new char[SIGNATURE_BUFFER_SIZE];
            br = new BufferedReader(new FileReader(f));
            br.read(tempString, 0, SIGNATURE_BUFFER_SIZE);
            br.close();
            value = DataUtils.md5(new String(tempString));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * For a small file, buildKey("000000", "/sdcard/a.txt") yields
     * "000000:FileSignature:/sdcard/a.txt".
     */
    public static String buildKey(String requestId, String path) {
        return buildKey(requestId, computeFileSignature(path), path);
    }

    public static String buildKey(String requestId, String signature, String path) {
        return requestId + ":" + signature + ":" + path;
    }
}
