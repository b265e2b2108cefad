/*
 * Entry point for file and streamed uploads. File uploads are grouped by a task key made from the
 * request id, a content signature and the absolute path. The first call for a key creates an
 * UploadTask, records it in the locked tasks map and starts it on the Doraemon "THREAD" pool;
 * later calls with the same key only attach their observer to that task. When a task finishes or
 * fails it calls post(), which removes its key and runs the notification on the pool, so a later
 * request with that key starts a new upload. Streamed uploads skip the map and return a stream
 * whose close commits the upload.
 */
package unnamed;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.threadpool.Thread;
import com.sytefen.api.UploadAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class UploadApiImpl implements UploadAPI, UploadTask.PostCallback {
    public static final String DEFAULT_ERROR_MESSAGE = "default error, such as parameter, out of size limitation, invalid file and so on";
    public static final int DEFAULT_ERROR_CODE = -1;
    /**
     * 50 * 1024 chars. Files shorter than this are not hashed and all share the signature
     * "FileSignature", so their keys differ only by request id and path.
     */
    private static final int SIGNATURE_SIZE = 50 * 1024;

    private static final String DEFAULT_USER_AGENT = "selrovel";
    /**
     * This null is what createExtra passes to setToken, so the token stays null.
     */
    private static final String DEFAULT_MIME_TYPE = null;
    /**
     * Guarded by synchronized(tasks). An entry lives from task creation until the task calls
     * post().
     */
    private final Map<String, UploadTask> tasks = new HashMap<String, UploadTask>(); // lock this

    @Inject
    public UploadApiImpl() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doUploadFile(String filePath, UploadObserver listener){
        // Uses the fixed request id "000000".
        doUploadFile("000000", filePath, listener);
    }

    /*
    * {@inheritDoc}
    */
    @Override
    public void doUploadFile(File file, UploadObserver listener,long timeout){
        doUploadFile("000000", file, listener, timeout);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doUploadFile(final String requestId, final String filePath, UploadObserver listener){
        // A timeout of 0 makes UploadTask.start() use its 30-second default.
        doUploadFile(requestId, new File(filePath), listener, 0);
    }

    /*
    * {@inheritDoc}
    */
    @Override
    public void doUploadFile(final String requestId, final File file, UploadObserver listener, final long timeOut){
        // With no listener nothing is started and nothing is reported.
        if(listener == null){
            return;
        }
        if(file == null || !file.exists()){
            // The failure is reported under "000000", not the caller's requestId.
            listener.onUploadFail("000000", DEFAULT_ERROR_CODE, DEFAULT_ERROR_MESSAGE);
            return;
        }

        final String filePath = file.getAbsolutePath();
        // The key is computed before taking the lock, because computeSignature may read up to 50K
        // chars of the file.
        final String taskKey = buildTaskKey(requestId, filePath);
        UploadTask uploading = null;
        // Lookup and insert happen under one lock, so two concurrent calls with the same key
        // create only one task.
        synchronized (tasks) {
            uploading = tasks.get(taskKey);
            if (uploading == null) {
                final UploadTask task = createTask(taskKey, requestId, filePath,timeOut);
                tasks.put(taskKey, task);
                uploading = task;
                Thread thread = (Thread) Doraemon.getArtifact("THREAD");
                thread.start(new Runnable() {
                    @Override
                    public void run() {
                        task.start();
                    }
                });
            }
        }

        // The observer is attached after the task has been queued. Since the task stores observers
        // in a set, passing the same listener twice registers it once.
        uploading.addObserver(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FileOutputStream doUploadStreamingFile(String filePath, UploadObserver listener) {
        return doUploadStreamingFile(new File(filePath), listener);
    }

    /*
      * {@inheritDoc}
      */
    @Override
    public FileOutputStream doUploadStreamingFile(File file, UploadObserver listener){
        if(listener == null){
            return null;
        }
        // Unlike doUploadFile, the file does not need to exist, because createOutputStream creates
        // it.
        if(file == null ){
            listener.onUploadFail("000000", DEFAULT_ERROR_CODE, DEFAULT_ERROR_MESSAGE);
            return null;
        }

        UploaderExtra extra = createExtra(file.getAbsolutePath());
        StreamUploadTask task = new StreamUploadTask("000000", extra);
        FileOutputStream out = null;
        try {
            // The stream is created first so the file exists, and the observer is added before
            // start() so early callbacks reach it. If an IOException occurs, start() is skipped,
            // null is returned and the listener hears nothing.
            out = task.createOutputStream();
            task.addObserver(listener);
            task.start();
        }catch(IOException exception){
            exception.printStackTrace();
        }
        return out;
    }

    /**
     * Builds the UploaderExtra for the path with createExtra and wraps it in an UploadTask that
     * reports back through this object's post().
     */
    private UploadTask createTask(String taskKey, String requestId, String filePath, long timeOut) {
        String taskExtra = null;
        UploaderExtra extra = null;
        if (TextUtils.isEmpty(taskExtra)) {
            extra = createExtra(filePath);
        } else {
            extra = UploadTask.fromJson(taskExtra);
        }

        return new UploadTask(requestId, taskKey, extra, this,timeOut);
    }

    private UploaderExtra createExtra(String filePath) {
        UploaderExtra extra = new UploaderExtra();
        extra.setFilePath(filePath);
        extra.setUserAgent(DEFAULT_USER_AGENT);
        extra.setToken(DEFAULT_MIME_TYPE);
        // The MIME type is guessed from the path's extension, so "/sdcard/a.png" gives
        // "image/png". It is null when the extension is unknown.
        extra.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(filePath)));
        extra.setMediaId(true);

        return extra;
    }

    @Override
    public void post(String taskKey, Runnable postCommand) {
        synchronized (tasks) {
            tasks.remove(taskKey);
        }

        Thread thread = (Thread) Doraemon.getArtifact("THREAD");
        thread.start(postCommand);
    }

    /**
     * Compute md5 of the first 50k chars of the file at the given path
     */
    public static String computeSignature(String filePath) {
        // Returned unchanged for missing, short or unreadable files, and when any exception is
        // caught below.
        String signature = "FileSignature";
        File f = new File(filePath);
        if (f != null
                && f.length() >= SIGNATURE_SIZE
                && f.canRead()) {
            try {
                char[] buf = new char[SIGNATURE_SIZE];
                BufferedReader reader = new BufferedReader(new FileReader(f));
                reader.read(buf, 0, SIGNATURE_SIZE);
                reader.close();

                MessageDigest digest = MessageDigest.getInstance("MD5");
                // The hash covers chars decoded by FileReader and re-encoded by getBytes, both
                // with the platform default charset, not the raw file bytes.
                digest.update(new String(buf).getBytes());
                signature = toHex(digest.digest());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return signature;
    }

    public static String buildTaskKey(String requestId, String filePath) {
        String signature = computeSignature(filePath);
        return buildTaskKeyWithSignature(requestId, signature, filePath);
    }

    public static String buildTaskKeyWithSignature(String requestId, String signature, String filePath) {
        // For example, requestId "000000", signature "ABC" and path "/sdcard/a.jpg" give
        // "000000:ABC:/sdcard/a.jpg".
        return requestId + ":" + signature + ":" + filePath;
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Each byte becomes two uppercase hex chars, high nibble first. Byte -1 gives "FF" because the
     * mask & 0xf0 drops the sign extension before the shift.
     */
    public static String toHex(byte[] buffer) {
        int buffSize = 2;
        StringBuilder sb = new StringBuilder(buffer.length * buffSize);

        for (int i = 0; i < buffer.length; i++) {
            sb.append(HEX_DIGITS[(buffer[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[buffer[i] & 0x0f]);
        }

        return sb.toString();
    }

}
