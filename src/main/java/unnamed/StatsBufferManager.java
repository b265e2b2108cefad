/*
 * Collects statistics into two buffers, one for realtime and one for delayed upload, each pairing
 * the current session record with a run of length-prefixed trace records. Session data goes to
 * both buffers and replaces the previous session, while trace data goes to one; when a trace would
 * overflow its buffer, the contents are compressed, Base64-encoded and saved through the runtime's
 * Sender under a level-tagged key, and the upload trigger fires. flushBuffers saves both buffers
 * on demand. Manager methods lock the manager and buffer methods lock the buffer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.usertrack.android.utils.NDKUtils;

public class StatsBufferManager extends BaseModule {

    private SessionBuffer realtimeBuffer = null;
    private SessionBuffer delayBuffer = null;

    public StatsBufferManager(AppRuntime aRuntime) {
        super(aRuntime);
        realtimeBuffer = new SessionBuffer(false);
        delayBuffer = new SessionBuffer(true);
    }

    /**
     * Does nothing when session data is disabled or TaskMonitor returns an empty string; Java
     * always supports UTF-8, so the catch is not expected to run.
     */
    synchronized void saveSessionData() {
        if (runtime.getSysConfig().isSessionDataEnabled()) {
            String sessionData = runtime.getTaskMonitor().getSessionData();
            if (!StringUtils.isEmpty(sessionData)) {
                Logger3.info(1, "SessionData", sessionData);
                try {
                    writeBuffers(sessionData.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both buffers get the same session bytes, so each saved package carries the session its
     * traces belong to.
     */
    synchronized void writeBuffers(byte[] data) {
        realtimeBuffer.appendSession(data);
        delayBuffer.appendSession(data);
    }

    /**
     * A buffer with no session or no traces saves nothing here.
     */
    public synchronized void flushBuffers(int level) {
        realtimeBuffer.flush(level);
        delayBuffer.flush(level);
    }

    /**
     * appendTrace returns true only when the record overflowed the buffer, so an upload is
     * requested once per filled buffer rather than once per record.
     */
    synchronized void appendToRealtime(byte[] data) {
        boolean lResult = realtimeBuffer.appendTrace(data);
        if (lResult) {
            runtime.getUploadTrigger().triggerUpload();
        }
    }

    /**
     * Same as appendToRealtime for the delayed buffer, whose saved keys end in _delay.
     */
    synchronized void appendToDelayed(byte[] data) {
        boolean lResult = delayBuffer.appendTrace(data);
        if (lResult) {
            runtime.getUploadTrigger().triggerUpload();
        }
    }

    /**
     * traceStream holds records made of a 2-byte length and the payload, sessionStream holds the
     * latest session bytes, packageCount counts records since traceStream was last emptied, and
     * header supplies the 12 reserved bytes of each package header.
     */
    class SessionBuffer {

        private ByteArrayOutputStream traceStream = new ByteArrayOutputStream(3072);
        private ByteArrayOutputStream sessionStream = new ByteArrayOutputStream(2048);
        private int compressMode = 5146;
        private final byte[] header = new byte[12];
        private boolean delayed = false;
        private Random random = new Random();
        private int packageCount = 0;

        public SessionBuffer(boolean isDelayed) {
            delayed = isDelayed;
        }

        /**
         * Returns true when the bytes were stored; null or empty input stores nothing. When the
         * old session has pending traces, traces are cleared even if the save produced nothing;
         * with no traces, the old session is simply overwritten.
         */
        synchronized boolean appendSession(byte[] data) {
            boolean writeFlag = false;
            if ((data != null) && (data.length > 0)) {
                if (this.sessionStream.size() > 0) {
                    if (traceStream.size() > 0) {
                        // save pending traces before the session data is replaced
                        saveToStorage(5);
                        this.sessionStream.reset();
                        try {
                            this.sessionStream.write(data);
                            writeFlag = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            runtime.getExceptionReporter().onException(e);
                        }
                        traceStream.reset();
                    } else {
                        this.sessionStream.reset();
                        try {
                            this.sessionStream.write(data);
                            writeFlag = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            runtime.getExceptionReporter().onException(e);
                        }
                    }
                } else {
                    try {
                        this.sessionStream.write(data);
                        writeFlag = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        runtime.getExceptionReporter().onException(e);
                    }
                }
            }
            return writeFlag;
        }

        /**
         * Traces are cleared only after a successful save, so a failed compression keeps them for
         * the next attempt; the session stays for the traces that follow.
         */
        public synchronized void flush(int level) {
            if (saveToStorage(level)) {
                traceStream.reset();
                Logger3.info(2, "Flush", "Success");
            }
        }

        /**
         * Returns true when the record did not fit; the record is appended anyway. Example: size
         * 3000 and a 70-byte record give 70+4+3000=3074 > 3072, so the old contents are saved at
         * level 5 and cleared, then 72 bytes are written. If that save fails, nothing is cleared
         * and the stream grows past 3072.
         */
        synchronized boolean appendTrace(byte[] data) {
            boolean lIsFillFull = false;
            if ((data != null) && (data.length > 0)) {
                // The cast keeps only the low 16 bits of lengths above 32767.
                short length = (short) data.length;
                if ((length + 4 + traceStream.size()) > 3072) {
                    if (saveToStorage(5)) {
                        traceStream.reset();
                    }
                    lIsFillFull = true;
                }
                byte[] shortBytes = ByteUtils.shortToBytes(length);
                // packageCount restarts whenever the stream is empty, so it counts the records of
                // the next package.
                if (traceStream.size() == 0) {
                    packageCount = 0;
                }
                traceStream.write(shortBytes, 0, 2);
                traceStream.write(data, 0, data.length);
                packageCount++;
            }
            return lIsFillFull;
        }

        /**
         * Clamps the level into 0..9 (12 becomes 9, -3 becomes 0) and adds the current time and a
         * random non-negative number, so two saves in one millisecond differ unless the random
         * values collide.
         */
        private String buildSaveKey(int pLevel) {
            if (pLevel < 0) pLevel = 0;
            return String.format("Res_%s_%s_%s", (Integer)((pLevel > 9) ? 9 : pLevel), System.currentTimeMillis(), random.nextInt(Integer.MAX_VALUE));
        }

        /**
         * Returns whether Sender.save was called, which needs a non-empty package and non-empty
         * Base64 text.
         */
        private boolean saveToStorage(int level) {
            boolean z = false;
            byte[] resultBytes = buildPackage(false);
            String base64PackageStr;
            String lSaveKey;
            if ((resultBytes != null) && (resultBytes.length > 0)) {
                base64PackageStr = Base64Util.encode(resultBytes);
                if (!StringUtils.isEmpty(base64PackageStr)) {
                    lSaveKey = buildSaveKey(level);
                    if (delayed) {
                        lSaveKey = lSaveKey + "_delay";
                    }
                    runtime.getSender().save(lSaveKey, base64PackageStr);
                    z = true;
                }
            }
            return z;
        }

        /**
         * Returns null when either stream is empty, compression yields nothing, or any step
         * throws. The raw block is the 2-byte session length, the session bytes and the trace
         * bytes; the result is a 22-byte header followed by the compressed bytes.
         */
        private synchronized byte[] buildPackage(boolean isUsedImage) {
            ByteArrayOutputStream baos = null;
            byte[] resultBytes = null;
            short sessionBufferSize = (short) sessionStream.size();
            short tracesBufferSize = (short) traceStream.size();
            if ((sessionBufferSize > 0) && (tracesBufferSize > 0)) {
                try {
                    baos = new ByteArrayOutputStream();
                    byte[] intBytes = ByteUtils.shortToBytes(sessionBufferSize);
                    baos.write(intBytes);
                    byte[] bSessionBuffer = sessionStream.toByteArray();
                    baos.write(bSessionBuffer);
                    byte[] bTracesBuffer = traceStream.toByteArray();
                    baos.write(bTracesBuffer);
                    // Uncompressed length of the raw block, e.g. a 100-byte session and 500 bytes
                    // of traces give 100+500+2=602, passed with compressMode as the count of bytes
                    // to compress.
                    short bCompressedSize = (short)(sessionBufferSize + tracesBufferSize + 2);
                    byte[] bCompressedPackage = null;
                    try {
                        bCompressedPackage = NDKUtils.Compress(baos.toByteArray(), 0, bCompressedSize, compressMode);
                    } catch (Throwable e) {
                        // native compression unavailable: no package is built
                    }
                    if (bCompressedPackage != null) {
                        // header: flag, compressed size, raw size, trace count, reserved bytes
                        baos.reset();
                        intBytes = IntBytesUtils.intToBytes(0);
                        baos.write(intBytes);
                        short cSize = (short) bCompressedPackage.length;
                        byte[] shortBytes = ByteUtils.shortToBytes(cSize);
                        baos.write(shortBytes);
                        shortBytes = ByteUtils.shortToBytes(bCompressedSize);
                        baos.write(shortBytes);
                        shortBytes = ByteUtils.shortToBytes((short) packageCount);
                        baos.write(shortBytes);
                        baos.write(this.header);
                        baos.write(bCompressedPackage);
                        resultBytes = baos.toByteArray();
                    }
                } catch (Exception e) {
                } finally {
                    if (baos != null) {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return resultBytes;
        }

    }
}
