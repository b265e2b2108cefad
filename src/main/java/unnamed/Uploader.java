/*
 * Uploads one file to a server in fragments through request/reply calls. A pre-request opens a
 * task and returns its id, fragment size and starting index. Fragments then go out one request at
 * a time, each reply giving the next index. Once the rest fits in one fragment, a commit request
 * sends it with a CRC32 of the whole file and collects result URIs. Streaming uploads watch the
 * file for growth and hold back partial fragments until commitStream marks them committed. Task
 * id, index, fragment size and uip are shared across callbacks and exported by toExtra so create
 * can resume.
 */
package unnamed;

import android.os.FileObserver;
import android.os.SystemClock;
import android.text.TextUtils;

import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.media.MediaType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

/**
 * Holds per-upload state that reply callbacks and file observer events change, so most progress
 * fields are volatile.
 */
public class Uploader {

    /**
     * Keys of the result map passed to onCompleted and onUploaded.
     */
    public static final String UP_URI_KEY = "up-uri";
    public static final String UP_THUMB_KEY = "up-thumb";
    public static final String UP_HD_KEY = "up-hd";
    public static final String UP_MEDIA_KEY = "up-media";
    /**
     * Request paths for the pre, commit, fragment and abort steps.
     */
    private static final String PRE_PATH = "/up/pre";
    private static final String COMMIT_PATH = "/up/ci";
    private static final String FRAG_PATH = "/up/frag";
    private static final String ABORT_PATH = "/up/abt";
    /**
     * Task id sentinel meaning the server has not yet assigned a task; abort and commitStream test
     * for it to decide whether a server call is needed.
     */
    private static final String NO_UP_ID = "-1";
    /**
     * Key under which a successful abort puts the task id into the result map.
     */
    private static final String UP_ID_KEY = "upId";
    /**
     * Header names: uip carries the server value echoed on later requests, up-req and up-resp
     * carry the upload state.
     */
    static String UIP_KEY = "uip";
    static String UP_REQ_KEY = "up-req";
    static String UP_RESP_KEY = "up-resp";
    static String DOWN_REQ_KEY = "down-req";
    static String DOWN_RESP_KEY = "down-resp";
    /**
     * Taken when the uploader is built; the listener wrapper logs elapsed time from it on
     * completion.
     */
    final long startTime = SystemClock.elapsedRealtime();
    private String uploadUrl = null;
    private File file = null;
    private int totalSize = 0;
    private String mimeType = null;
    private MediaType mediaType = null;
    private volatile boolean isPrivate = false;
    private volatile boolean isStreaming = false;
    /**
     * True from the start for non-streaming uploads. For streaming it stays false until
     * commitStream flips it once, after which trailing partial fragments may be read and the
     * commit may be sent.
     */
    private volatile AtomicBoolean committed = new AtomicBoolean(false);
    private volatile boolean isHd = false;
    private volatile boolean isAvatar = false;
    private volatile boolean isMediaId = false;
    private String token = null;
    private String userAgent = null;
    /**
     * Task id sent in every state header and replaced by the id from pre, fragment and commit
     * replies.
     */
    private volatile String upId = NO_UP_ID;
    /**
     * Bytes per fragment; fragment i starts at fragSize × i, so an index is only meaningful with
     * the size it was counted in.
     */
    private volatile int fragSize = 100000;
    /**
     * Fragment index to send next, taken from each server reply; -1 until the pre reply or a
     * resume sets it.
     */
    private volatile int upIdx = -1;
    /**
     * Server value from the uip reply header, sent back by applyHeaders when positive.
     */
    private volatile long serverUip;
    /**
     * Once set, sendFragment and commit report CLIENT_INTERRUPTED instead of sending.
     */
    private volatile boolean aborted = false;
    private final String fileName;
    /**
     * Results filled by the commit or abort reply.
     */
    private final Map<String, String> resultMapping = new HashMap<String, String>();
    /**
     * The wrapped caller listener installed by setListener; fragment and commit callbacks forward
     * to it.
     */
    private StreamListener listener = null;
    FileObserver fileObserver = null;
    /**
     * Streaming-only guard that keeps one fragment request in flight; file events arriving
     * meanwhile are dropped.
     */
    AtomicBoolean sending = new AtomicBoolean(false);

    static Logger2 log;


    /**
     * The server-side name is "a" plus everything from the first dot of the local name, e.g.
     * "clip.part.mp4" gives "a.part.mp4", and the media type is looked up from that name. An
     * unknown type, or a name with no dot making substring throw, fails construction.
     */
    public Uploader(String uploadUrl, File file, String mimeType, boolean isStreamming) {
        this.uploadUrl = uploadUrl;
        this.file = file;
        this.fileName = "a"
                + this.file.getName().substring(this.file.getName().indexOf("."));
        this.mediaType = UploadUtils.mediaTypeOf(fileName);
        if (this.mediaType == null) {
            throw new IllegalArgumentException("Unsupported file: " + fileName);
        }
        this.mimeType = mimeType;
        isStreaming = isStreamming;
        // Non-streaming files are already complete, so they count as committed at once.
        committed.set(!isStreaming);
    }

    /**
     * Sends the pre-request that opens or resumes the task; the state header carries the current
     * upId and upIdx, which are -1 on a fresh upload or the resume values from create.
     */
    public void start(final long timeout) {
        Request2 request = Request2.create(PRE_PATH);
        String upReqHead = buildStateHeader();
        String flags = buildFlagsHeader(false);
        request.setHeader(UP_REQ_KEY, upReqHead + (flags == null ? "" : ";" + flags));
        applyHeaders(request);
        try {
            // Recorded before the request so progress has a total even before the first fragment
            // reply.
            totalSize = (int) file.length();
            LWP.ask(request, new UploadReply<FragmentListener>(createListener(timeout)) {
                @Override
                public void on(Object x0) {
                    handleResult((Response2) x0);
                }

                @Override
                public void handleResult(Response2 response) {
                    switch (response.getStatus()) {
                        case OK:
                            UploadResponse upResponse = UploadUtils.parseUploadResponse(
                                    response.getHeader(UP_RESP_KEY), response.getBody());
                            // The reply sets the task id, fragment size and starting index that
                            // every later request builds on.
                            Uploader.this.upId = upResponse.getTaskId();
                            Uploader.this.adjustFragSize(upResponse.getUpFrag());
                            Uploader.this.upIdx = upResponse.getUpIdx();
                            String tmp = response.getHeader(UIP_KEY);
                            if (tmp != null) {
                                Uploader.this.serverUip = Long.valueOf(tmp);
                            }
                            // Streaming uploads not yet committed wait for file modifications
                            // instead of sending now; otherwise the fragment loop starts at the
                            // server's index.
                            if (isStreaming && !committed.get()) {
                                watchFile(timeout, file.getAbsolutePath());
                            } else {
                                sendFragment(timeout, createListener(timeout));
                            }
                            break;
                        default:
                            super.handleResult(response);
                            break;
                    }
                }
            });
        } catch (Exception e1) {
            // Reports through the installed listener, so setListener must have run before start.
            listener.onError(toExtra(), UploadErrors.UNKNOWN_ERROR);
        }
    }

    /**
     * Keeps the server's fragment size unless the file would need more than ten fragments at that
     * size; then it uses a tenth of the file, capped at 50000 bytes. E.g. a 2,000,000-byte file
     * with 100000 from the server gives ratio 20 and a tenth of 200000, capped to 50000; a
     * 500000-byte file gives ratio 5 and keeps 100000.
     */
    private void adjustFragSize(int fromServer) {
        if ((file.length() / fromServer) > 10) {
            fragSize = (int) (file.length() / 10);
            if (fragSize > 50000) {
                fragSize = 50000;
            }
        } else {
            this.fragSize = fromServer;
        }
    }

    /**
     * Finishes the upload: the request carries the state header, the full commit flags and the
     * whole-file CRC32, with the fragment at upIdx as body, which sendFragment arranges to be the
     * last one.
     */
    public void commit(final long timeout, final CommitListener listener) {
        if (aborted) {
            listener.onError(UploadErrors.CLIENT_INTERRUPTED);
            return;
        }
        final Request2 request = Request2.create(COMMIT_PATH);
        String upReqHead = buildStateHeader();
        String flags = buildFlagsHeader(true);
        String crc32 = crcHeader();
        request.setHeader(UP_REQ_KEY,
                upReqHead + (flags == null ? "" : ";" + flags) + ";" + crc32);
        applyHeaders(request);
        byte[] dst;
        try {
            // Null when upIdx is past the end, in which case the request goes without a body.
            dst = readFragment(this.upIdx);
        } catch (IOException e) {
            listener.onError(UploadErrors.UNKNOWN_ERROR);
            return;
        }
        if (dst != null) {
            request.setBody(dst);
        }
        LWP.ask(request, new UploadReply<CommitListener>(listener) {
            @Override
            public void on(Object x0) {
                handleResult((Response2) x0);
            }

            public void processResponse(Response2 response) throws IOException {
                String upResp = response.getHeader(UP_RESP_KEY);
                UploadResponse upResponse = UploadUtils.parseUploadResponse(upResp, response.getBody());
                String progressUpId = upResponse.getTaskId();
                // A different task id means the server started a new task, so sending resumes from
                // the returned index instead of finishing.
                if (!upId.equals(progressUpId)) {
                    Uploader.this.upId = progressUpId;
                    Uploader.this.upIdx = upResponse.getUpIdx();
                    String tmp = response.getHeader(UIP_KEY);
                    if (tmp != null) {
                        Uploader.this.serverUip = Long.valueOf(tmp);
                    }
                    sendFragment(timeout, createListener(timeout));
                    return;
                }
                // first set the results then the listener
                if (upResponse.getUri() != null) {
                    resultMapping.put(UP_URI_KEY, upResponse.getUri());
                }
                if (upResponse.getThumb() != null) {
                    resultMapping.put(UP_THUMB_KEY, upResponse.getThumb());
                }
                if (upResponse.getHd() != null) {
                    resultMapping.put(UP_HD_KEY, upResponse.getHd());
                }
                // A media id, when present, overrides both the URI and thumbnail entries.
                if (upResponse.getMediaId() != null) {
                    resultMapping.put(UP_URI_KEY, upResponse.getMediaId());
                    resultMapping.put(UP_THUMB_KEY, upResponse.getMediaId());
                }
                callback.onSuccess();
            }

            @Override
            public void handleResult(Response2 response) {
                switch (response.getStatus()) {
                    case OK:
                        try {
                            processResponse(response);
                        } catch (IOException e) {
                            e.printStackTrace();
                            listener.onError(UploadErrors.FILE_READ_ERROR);
                        }
                        break;
                    default:
                        // Resets the index so a later attempt reads from the first fragment.
                        Uploader.this.upIdx = 0;
                        listener.onError(UploadErrors.UPLOAD_SERVER_ERROR);
                        break;
                }
            }
        });
    }

    /**
     * Marks a streaming upload as done growing; the compareAndSet lets only the first call act. It
     * stops the file watcher, then either reopens the task if no id was ever assigned, or sends
     * the next fragment, which may now be partial.
     */
    public void commitStream(final long timeout, final StreamListener listener) {
        log.debug("[Upload] commit streaming: " + file.getName());
        if (committed.compareAndSet(false, true)) {
            setListener(listener);
            if (fileObserver != null) {
                fileObserver.stopWatching();
                fileObserver = null;
            }
            if (NO_UP_ID.equalsIgnoreCase(upId)) {
                // With committed now true, start's reply goes straight to sendFragment.
                start(timeout);
            } else {
                sendFragment(timeout, createListener(timeout));
            }

        }
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Sets aborted first so fragment and commit steps already pending stop. With no task on the
     * server the callback gets the current results at once; otherwise an abort request is sent and
     * its OK reply adds the task id under upId.
     */
    public void abort(final long timeout, final UploadCallback callback) {
        aborted = true;
        if (NO_UP_ID.equals(upId)) {
            callback.onUploaded(resultMapping); // nothing is on the server yet
        } else {
            Request2 request = Request2.create(ABORT_PATH);
            String upReqHead = buildStateHeader();

            request.setHeader(UP_REQ_KEY, upReqHead);
            applyHeaders(request);
            LWP.ask(request, new UploadReply<UploadCallback>(callback) {
                @Override
                public void on(Object x0) {
                    handleResult((Response2) x0);
                }

                public void processResponse(Response2 response) throws IOException {
                    resultMapping.put(UP_ID_KEY, upId);
                    callback.onUploaded(resultMapping);
                }

                @Override
                public void handleResult(Response2 response) {
                    switch (response.getStatus()) {
                        case OK:
                            try {
                                processResponse(response);
                            } catch (IOException e) {
                                e.printStackTrace();
                                callback.onError(UploadErrors.FILE_READ_ERROR);
                            }
                            break;
                        default:
                            callback.onError(UploadErrors.UPLOAD_SERVER_ERROR);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Returns the bytes of fragment idx, or null when there is nothing to send yet. E.g. a
     * 250000-byte file with fragSize 100000: idx 2 gives offset 200000 and a 50000-byte tail, idx
     * 3 gives offset 300000 and null.
     */
    private byte[] readFragment(int idx) throws IOException {
        int fileLength = (int) file.length();
        int offset = (fragSize * idx);
        int len = fragSize;

        byte[] dst;
        if (offset >= fileLength) {
            dst = null;
        } else {
            if (fragSize + offset > fileLength) {
                // A short tail is read only once the file is complete; for an uncommitted stream
                // it returns null to wait for more data.
                if (!isStreaming || committed.get()) {
                    len = fileLength - offset;
                } else {
                    return null;
                }
            }

            dst = new byte[len];
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            randomAccessFile.seek(offset);
            int readSize = randomAccessFile.read(dst);
            closeQuietly(randomAccessFile);
            // A short read yields null rather than a partial fragment.
            if (readSize != dst.length) {
                dst = null;
            }
        }
        return dst;
    }

    /**
     * Sends fragment upIdx, and its reply sends either the next fragment or the commit, so the
     * loop drives itself to the end; for uncommitted streams each file event restarts one step.
     */
    public void sendFragment(final long timeout, final FragmentListener listener) {
        if (aborted) {
            listener.onError(UploadErrors.CLIENT_INTERRUPTED);
            return;
        }
        // For streams, a second caller returns while a fragment is in flight; non-streaming sends
        // skip the guard, and the later releases then change nothing.
        if (isStreaming && !sending.compareAndSet(false, true)) {
            return;
        }
        byte[] dst;
        try {
            dst = readFragment(upIdx);
        } catch (IOException e) {
            listener.onError(UploadErrors.UNKNOWN_ERROR);
            sending.compareAndSet(true, false);
            return;
        }
        // Nothing complete to send: release the guard and report no progress.
        if (dst == null) {
            sending.compareAndSet(true, false);
            return; // avoid last onProgress event
        }

        // End offset of this fragment, reported as progress; e.g. idx 1 with fragSize 100000 and
        // 100000 bytes gives 200000.
        final int offset = (fragSize * upIdx) + dst.length;

        Request2 request = Request2.create(FRAG_PATH);
        request.setBody(dst);
        String upReqHead = buildStateHeader();
        String flags = buildFlagsHeader(false);
        request.setHeader(
                UP_REQ_KEY, upReqHead + (flags == null ? "" : ";" + flags)
        );
        applyHeaders(request);
        log.debug("[Upload] send frag " + upReqHead);
        LWP.ask(request, new UploadReply<FragmentListener>(listener) {
            @Override
            public void on(Object x0) {
                handleResult((Response2) x0);
            }

            public void processResponse(Response2 response) throws IOException {
                String upResp = response.getHeader(UP_RESP_KEY);
                UploadResponse upResponse = UploadUtils.parseUploadResponse(upResp, response.getBody());
                String progressUpId = upResponse.getTaskId();
                // try to update file length as best as we could
                totalSize = (int) file.length();
                upIdx = upResponse.getUpIdx();

                int curOffset = offset;
                // A changed task id is adopted with its uip, and progress is then computed from
                // the server's index instead of this fragment's end.
                if (!upId.equals(progressUpId)) {
                    // is this is the response of first fragment uploading
                    upId = progressUpId;
                    String tmp = response.getHeader(UIP_KEY);
                    if (tmp != null) {
                        serverUip = Long.valueOf(tmp);
                    }
                    curOffset = upIdx * fragSize;
                }
                listener.onProgress(totalSize, curOffset);
                sending.compareAndSet(true, false);
                // Uncommitted streams stop here; the next step comes from the file observer.
                if (committed.get()) {
                    // Commits when at most one fragment remains, since commit carries the fragment
                    // at upIdx. E.g. 250000 bytes with fragSize 100000: after idx 1 the reply
                    // gives index 2 and offset 200000, leaving 50000, so commit sends the
                    // 50000-byte tail; with 150000 left another fragment goes out.
                    if (totalSize - curOffset <= fragSize) {
                        Uploader.this.commit(timeout, new CommitListener() {
                            @Override
                            public void onSuccess() {
                                // Uses the wrapped caller listener, so completion passes through
                                // the path check in setListener.
                                Uploader.this.listener.onCompleted(resultMapping);
                            }

                            @Override
                            public void onError(UploadErrors.UploadError errorStatus) {
                                Uploader.this.listener.onError(toExtra(), errorStatus);
                            }
                        });
                    } else {
                        sendFragment(timeout, createListener(timeout));
                    }

                }
            }

            @Override
            public void handleResult(Response2 response) {
                switch (response.getStatus()) {
                    case OK:
                        try {
                            processResponse(response);
                        } catch (IOException e) {
                            e.printStackTrace();
                            listener.onError(UploadErrors.FILE_READ_ERROR);
                            sending.compareAndSet(true, false);
                        }
                        break;
                    default:
                        listener.onError(UploadErrors.UNKNOWN_ERROR);
                        sending.compareAndSet(true, false);
                        break;
                }
            }
        });
    }

    /**
     * Adapts fragment callbacks to the installed StreamListener, attaching a fresh toExtra
     * snapshot to progress and errors; the listener field is read when each callback fires.
     */
    protected FragmentListener createListener(final long timeout) {
        return new FragmentListener() {
            @Override
            public void onProgress(int total, int offset) {
                listener.onProgress(toExtra(), total, offset);
            }

            @Override
            public void onSuccess() {
                listener.onCompleted(resultMapping);
            }

            @Override
            public void onError(UploadErrors.UploadError errorStatus) {
                listener.onError(toExtra(), errorStatus);
            }
        };
    }

    /**
     * Snapshot of the resume state; create reads the same fields back to continue an interrupted
     * upload.
     */
    public UploaderExtra toExtra() {
        UploaderExtra extra = new UploaderExtra();
        extra.setFilePath(file.getPath());
        extra.setMimeType(mimeType);
        extra.setUip(serverUip);
        extra.setUpId(upId);
        extra.setUpIdx(upIdx);
        extra.setMediaId(isMediaId);
        extra.setUpFrag(fragSize);
        return extra;
    }

    /**
     * Each MODIFY event on the watched path tries to send the next fragment; the sending guard and
     * readFragment's null for a partial tail turn many events into no-ops. Other events are
     * ignored.
     */
    private void watchFile(final long timeout, String file) {
        fileObserver = new FileObserver(file) {
            @Override
            public void onEvent(int event, String path) {
                switch (event) {
                    case FileObserver.MODIFY:
                        sendFragment(timeout, createListener(timeout));
                        break;
                }
            }
        };
        fileObserver.startWatching();
    }

    /**
     * Base callback pair for the commit, abort and fragment steps.
     */
    public interface UploadListener {

        void onSuccess();

        void onError(UploadErrors.UploadError errorStatus);
    }

    /**
     * Caller-facing callbacks; progress and errors carry a toExtra snapshot for resuming.
     */
    public interface StreamListener {

        void onCompleted(Map<String, String> resMapping);

        void onProgress(UploaderExtra extra, int total, int offset);

        void onError(UploaderExtra extra, UploadErrors.UploadError messsage);
    }

    /**
     * Abort callback; onUploaded receives the result map.
     */
    public interface UploadCallback extends UploadListener {

        void onUploaded(Map<String, String> resultMapping);

        @Override
        void onError(UploadErrors.UploadError errorStatus);
    }

    public interface ResumeListener extends UploadListener {

    }

    public interface CommitListener extends UploadListener {

    }

    /**
     * Adds progress with the file total and the byte offset confirmed so far.
     */
    public interface FragmentListener extends UploadListener {

        void onProgress(int total, int offset);
    }

    /**
     * Closes the file and ignores any IOException from close.
     */
    public void closeQuietly(RandomAccessFile randomAccessFile) {
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * CRC32 of the whole file read in 16 KiB chunks; any exception yields 0, which is then sent as
     * the checksum.
     */
    private long computeCrc() {
        InputStream fi = null;
        try {
            CRC32 crc32 = new CRC32();
            fi = new FileInputStream(file);
            byte[] buf = new byte[16 * 1024];
            int gByte;
            while ((gByte = fi.read(buf)) > 0) {
                crc32.update(buf, 0, gByte);
            }
            fi.close();
            return crc32.getValue();
        } catch (Exception ex) {

        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {

                }
            }
        }

        return 0;

    }

    /**
     * Adds the uip header when the server has given a positive value, and sets the USE_SLAVER
     * attribute on every request.
     */
    private void applyHeaders(Request2 request) {
        if (request.getUrl().startsWith(PRE_PATH)) {

        }
        if (!isStreaming) {

        }
        if (serverUip > 0) {
            request.setHeader(UIP_KEY, String.valueOf(serverUip));
        }
        request.attr(RequestFlags.USE_SLAVER).set(true);
    }

    /**
     * Builds and starts an uploader from a resume snapshot, reporting failures to the listener and
     * returning null instead of throwing.
     */
    public static Uploader create(String uploadUrl, long timeout, boolean isStreaming,
                                  UploaderExtra extra, StreamListener listener) {
        if (extra == null || TextUtils.isEmpty(extra.getFilePath())) {
            listener.onError(extra, UploadErrors.UPLOAD_PARAM_EMPTY);
            return null;
        }
        File file = new File(extra.getFilePath());
        // Streams may start from an empty file since they grow; complete files must be non-empty.
        if (!file.exists() || (!isStreaming && file.length() == 0)) {
            listener.onError(extra, UploadErrors.FILE_SIZE_ZERO);
            log.debug("[Upload] Upload file not exist or length zero");
            return null;
        }
        Uploader uploader;
        try {
            uploader = new Uploader(uploadUrl, file, extra.getMimeType(), isStreaming);
        } catch (Throwable ex) {
            listener.onError(extra, UploadErrors.UNKNOWN_ERROR);
            return null;
        }
        if (extra.isAvatar()) {
            uploader.isAvatar = true;
        }
        if (extra.isHd()) {
            uploader.isHd = true;
        }
        if (extra.isPrivate()) {
            uploader.isPrivate = true;
        }
        if (extra.isMediaId()) {
            uploader.isMediaId = true;
        }

        // fill the resume info
        if (extra.getUpId() != null) {
            uploader.upId = extra.getUpId();
        }
        // The resume index is kept only with the fragment size it was counted in, since offsets
        // are index × fragSize; without a stored size the index restarts at 0.
        if (extra.getUpIdx() > 0) {
            uploader.upIdx = extra.getUpIdx();
            int prevFrag = extra.getUpFrag();
            if (prevFrag <= 0) {
                uploader.upIdx = 0;
            } else {
                // we shall use previous frag size
                uploader.fragSize = prevFrag;
            }
        }
        if (extra.getUip() > 0L) {
            uploader.serverUip = extra.getUip();
        }
        if (extra.getToken() != null) {
            uploader.token = extra.getToken();
        }
        if (extra.getUserAgent() != null) {
            uploader.userAgent = extra.getUserAgent();
        }

        final String path = file.getPath();

        // Registers the path before starting so the listener wrapper forwards the terminal
        // callback; setListener comes before start because start's failure path uses the listener.
        uploadingPaths.put(path, true);
        uploader.setListener(listener);
        uploader.start(timeout);
        return uploader;
    }

    /**
     * Wraps the caller listener so only the first terminal callback per path reaches it:
     * completion and error remove the path from uploadingPaths and forward only if it was still
     * present, so a later error is logged but not forwarded. Progress always passes through.
     */
    public void setListener(StreamListener listener) {
        this.listener = new StreamListener() {
            @Override
            public void onCompleted(Map<String, String> resMapping) {
                Boolean ok = uploadingPaths.remove(file.getPath());
                if (ok != null) {
                    listener.onCompleted(resMapping);
                    long endTime = SystemClock.elapsedRealtime();
                    log.info(String.format("[Upload] upload %s %s used %s ms",
                            totalSize, file.getName(), endTime - startTime));
                }
            }

            @Override
            public void onError(UploaderExtra extra, UploadErrors.UploadError message) {
                Boolean ok = uploadingPaths.remove(file.getPath());
                if (ok != null) {
                    listener.onError(extra, message);
                    log.warn("[Upload] " + file.getName() + ", failed, " + message);
                } else {
                    log.warn("[Upload] " + file.getName() + ", already remove, " + message);
                }
            }

            @Override
            public void onProgress(UploaderExtra extra, int total, int offset) {
                listener.onProgress(extra, total, offset);
                log.debug(String.format("[Upload] uploading %s with %s/%s",
                        file.getName(), offset, total));
            }
        };
    }

    /**
     * Paths of uploads still in progress, shared by all uploaders and used concurrently by their
     * callbacks.
     */
    private final static Map<String, Boolean> uploadingPaths
            = new ConcurrentHashMap<String, Boolean>();

    /**
     * State header "upId;upIdx;media type value", starting with "-1;-1;" on a fresh upload.
     */
    String buildStateHeader() {
        return upId + ";" + upIdx + ";" + mediaType.getValue();
    }

    /**
     * Pre and fragment requests get only the streaming flag, or an empty string so callers still
     * append the separator. Commit requests get every set flag joined by &, e.g. hd and private
     * give "flag=hd&pri", or null when none is set so the flags are left out.
     */
    String buildFlagsHeader(boolean isCommitted) {
        String flagsHeader;
        if (!isCommitted) {
            flagsHeader = isStreaming ? "flag=stm" : "";
        } else {
            StringBuilder flags = null;
            if (isAvatar || isHd || isMediaId || isPrivate || isStreaming) {
                flags = new StringBuilder();
                flags.append("flag=");
                if (isAvatar) {
                    flags.append("ava&");
                }
                if (isHd) {
                    flags.append("hd&");
                }
                if (isMediaId) {
                    flags.append("mi&");
                }
                if (isPrivate) {
                    flags.append("pri&");
                }
                if (isStreaming) {
                    flags.append("stm&");
                }
            }
            flagsHeader = flags == null ? null : flags.toString().substring(0, flags.length() - 1);
        }
        return flagsHeader;
    }

    /**
     * The CRC is the unsigned 32-bit value held in a long, written in decimal.
     */
    private String crcHeader(){
        return "crc32=" + computeCrc();
    }

    static {
        // Runs at class load, so the logger is set before the static create method or any instance
        // logs.
        log = LoggerRegistry.getActiveLogger();
    }

}
