package unnamed;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.doraemon.Doraemon;
import com.selrovel.protocol.Bootstrap;
import com.selrovel.protocol.android.LWP;
import com.sytefen.api.UploadAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.ImServer;
import stub.server.UploadHandlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Media upload over LWP (Uploader: /up/pre, /up/frag, /up/ci, /up/abt) against the server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    ImServer server;
    Application app;
    final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

    @Before
    public void connect() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("port", "0");
        server = new ImServer(settings);
        int port = server.start();
        app = RuntimeEnvironment.getApplication();
        write(new File(app.getFilesDir(), "hosts.txt"), ("tcp://127.0.0.1:" + port + "\n").getBytes("UTF-8"));
        write(new File(app.getFilesDir(), "media.txt"), UploadHandlers.mediaUrl().getBytes("UTF-8"));
        Doraemon.sContext = null; // each test has its own Application
        Doraemon.init(app);
        LWP.initialize(app);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() throws Exception {
        new File(app.getFilesDir(), "media.txt").delete();
        Bootstrap.instance().onDestroy();
        RequestRouter.clear();
        server.stop();
    }

    static void write(File file, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file, true);
        out.write(bytes);
        out.close();
    }

    File media(String name, int size) throws Exception {
        File file = new File(app.getCacheDir(), name);
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        file.delete();
        write(file, bytes);
        return file;
    }

    /** The bytes at the url of a media id, which the media.txt setting points at the stand-in. */
    static byte[] download(String mediaId) throws Exception {
        String url = MediaUris.toUrl(mediaId);
        assertTrue(url, url.startsWith(UploadHandlers.mediaUrl()));
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            downloaded.write(buffer, 0, n);
        }
        in.close();
        return downloaded.toByteArray();
    }

    /** Tells the end of an upload as "ok:&lt;media id&gt;" or "fail:&lt;code&gt;"; progress runs the given step once. */
    UploadAPI.UploadObserver observer(final Runnable onFirstProgress) {
        return new UploadAPI.UploadObserver() {
            Runnable step = onFirstProgress;

            public void updateUploadProgress(String requestId, long totalSize, long uploadSize, int progress) {
                if (step != null) {
                    step.run();
                    step = null;
                }
            }

            public void onUploadFinished(String requestId, String mediaId) {
                results.add("ok:" + mediaId);
            }

            public void onUploadFail(String requestId, int errorCode, String errorDesc) {
                results.add("fail:" + errorCode);
            }
        };
    }

    @Test
    public void uploadedFileIsServedAtItsMediaUrl() throws Exception {
        File photo = media("photo.jpg", 30000); // 4 fragments of 8192 bytes
        new UploadApiImpl().doUploadFile(photo, observer(null), 30000L);
        String result = results.poll(20, TimeUnit.SECONDS);
        assertTrue(result, result.startsWith("ok:@"));

        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(result.substring(3)));
    }

    @Test
    public void fileChangedDuringUploadFailsTheChecksum() throws Exception {
        final File photo = media("changed.jpg", 30000);
        new UploadApiImpl().doUploadFile(photo, observer(new Runnable() {
            public void run() { // the first fragment is on the server: change its first byte
                try {
                    RandomAccessFile file = new RandomAccessFile(photo, "rw");
                    int first = file.read();
                    file.seek(0);
                    file.write(first + 1);
                    file.close();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }), 30000L);
        assertEquals("fail:" + UploadErrors.UPLOAD_SERVER_ERROR.getCode(), results.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void recordingIsUploadedWhileWrittenAndCommittedWhenItEnds() throws Exception {
        File voice = media("voice.amr", 0);
        UploaderExtra extra = new UploaderExtra();
        extra.setFilePath(voice.getAbsolutePath());
        extra.setMediaId(true);
        final BlockingQueue<Integer> sent = new LinkedBlockingQueue<Integer>();
        SimpleUploadTask task = new SimpleUploadTask("000000", extra);
        task.onResult(new UploadListener() {
            public void onProgress(String requestId, int total, int transferred, int percent) {
                sent.add(transferred);
            }

            public void onError(String requestId, int code, String error) {
                results.add("fail:" + code);
            }

            public void onSuccess(String requestId, String mediaId) {
                results.add("ok:" + mediaId);
            }
        });
        task.start();
        byte[] recorded = new byte[2048];
        for (int i = 0; i < 40 && sent.poll(200, TimeUnit.MILLISECONDS) == null; i++) {
            new Random(i).nextBytes(recorded);
            write(voice, recorded); // a full fragment is sent while the recording goes on
        }
        assertTrue(voice.length() < 40 * 2048);
        write(voice, recorded);
        task.getTimeout().startTimeout(); // the recording ends
        String result = results.poll(20, TimeUnit.SECONDS);
        assertTrue(result, result.startsWith("ok:@"));
        assertArrayEquals(Files.readAllBytes(voice.toPath()), download(result.substring(3)));
    }

    @Test
    public void abortStopsTheUploadAndTellsTheServer() throws Exception {
        File photo = media("aborted.jpg", 30000);
        UploaderExtra extra = new UploaderExtra();
        extra.setFilePath(photo.getAbsolutePath());
        final AtomicReference<Uploader> uploader = new AtomicReference<Uploader>();
        final Uploader.UploadCallback aborted = new Uploader.UploadCallback() {
            public void onUploaded(Map<String, String> resultMapping) {
                results.add("aborted:" + resultMapping.get("upId"));
            }

            public void onSuccess() {
            }

            public void onError(UploadErrors.UploadError errorStatus) {
                results.add("abort failed:" + errorStatus.getCode());
            }
        };
        uploader.set(Uploader.create("lws://lws.selrovel.com", 30000L, false, extra, new Uploader.StreamListener() {
            public void onCompleted(Map<String, String> resMapping) {
                results.add("ok");
            }

            public void onProgress(UploaderExtra progress, int total, int offset) {
                while (uploader.get() == null) {
                    Thread.yield();
                }
                uploader.get().abort(30000L, aborted); // after the first fragment
            }

            public void onError(UploaderExtra progress, UploadErrors.UploadError message) {
                results.add("fail:" + message.getCode() + ":" + progress.getUpId());
            }
        }));
        String[] ends = {results.poll(20, TimeUnit.SECONDS), results.poll(20, TimeUnit.SECONDS)};
        Arrays.sort(ends); // the upload fails at once, the server's answer to /up/abt comes later
        String failed = ends[1];
        assertEquals("fail:" + UploadErrors.CLIENT_INTERRUPTED.getCode(), failed.substring(0, failed.lastIndexOf(':')));
        assertEquals("aborted:" + failed.substring(failed.lastIndexOf(':') + 1), ends[0]);

        extra.setFilePath(media("early.jpg", 30000).getAbsolutePath()); // aborted before the server names the upload
        Uploader.create("lws://lws.selrovel.com", 30000L, false, extra, new Uploader.StreamListener() {
            public void onCompleted(Map<String, String> resMapping) {
                results.add("ok");
            }

            public void onProgress(UploaderExtra progress, int total, int offset) {
            }

            public void onError(UploaderExtra progress, UploadErrors.UploadError message) {
                results.add("fail:" + message.getCode());
            }
        }).abort(30000L, aborted);
        assertEquals("aborted:null", results.poll(20, TimeUnit.SECONDS));
        assertEquals("fail:" + UploadErrors.CLIENT_INTERRUPTED.getCode(), results.poll(20, TimeUnit.SECONDS));
    }
}
