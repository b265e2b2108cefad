package com.alibaba.doraemon;

import static com.alibaba.doraemon.DoraemonCoreTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.doraemon.audio.OnPlayListener;
import com.alibaba.doraemon.audio.OnRecordListener;
import com.alibaba.doraemon.audio.SampleConverter;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.doraemon.image.RequestListener;
import com.alibaba.doraemon.impl.image.MagicianDrawable;
import com.alibaba.doraemon.request.Request;
import com.alibaba.doraemon.request.Response;
import com.alibaba.doraemon.request.ResponseReceiver;
import com.sun.net.httpserver.HttpExchange;
import com.sytefen.util.SingleAudioMagician;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.WebpImageDecoder;

@RunWith(RobolectricTestRunner.class)
public class DoraemonMediaTest {
    private HttpServer mServer;
    private String mBase;
    private final AtomicInteger mHits = new AtomicInteger();
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
    private final CountDownLatch mSlow = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        Doraemon.sContext = null;
        Doraemon.init(RuntimeEnvironment.getApplication());
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mHits.incrementAndGet();
                if (exchange.getRequestURI().getPath().startsWith("/slow")) {
                    try {
                        mSlow.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                byte[] body = mFiles.get(exchange.getRequestURI().getPath());
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                if (body != null) {
                    out.write(body);
                }
                out.close();
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /** Loads url through REQUEST and waits for the receiver; returns {response, body bytes}. */
    private Object[] load(String url) throws Exception {
        final Object[] result = new Object[2];
        ((Request) Doraemon.getArtifact("REQUEST")).setRequestUrl(url).setResponseReceiver(new ResponseReceiver() {
            @Override
            public void onRequestFinsh(Request request, Response response) {
                byte[] body = null;
                if (response.getResponseBody() != null) {
                    body = new byte[response.getResponseBody().length()];
                    response.getResponseBody().toBytes();
                    try {
                        response.getResponseBody().read(body, 0, body.length);
                    } catch (IOException e) {
                        body = null;
                    }
                }
                result[1] = body;
                result[0] = response;
            }
        }).start();
        return await(new Callable<Object[]>() {
            @Override
            public Object[] call() {
                return result[0] == null ? null : result;
            }
        });
    }

    @Test
    public void cancellingAGroupCancelsItsRunningRequest() throws Exception {
        mFiles.put("/slow.bin", "late".getBytes());
        mFiles.put("/a.bin", "hello".getBytes());
        final List<Response> delivered = Collections.synchronizedList(new ArrayList<Response>());
        Request running = (Request) Doraemon.getArtifact("REQUEST");
        running.setRequestUrl(mBase + "/slow.bin").setResponseReceiver(new ResponseReceiver() {
            @Override
            public void onRequestFinsh(Request request, Response response) {
                delivered.add(response);
            }
        });
        running.addReqest2Group("page");
        running.start();
        assertNotNull(await(new Callable<Object>() {
            @Override
            public Object call() {
                return mHits.get() == 1 ? mHits : null;
            }
        }));
        Request other = (Request) Doraemon.getArtifact("REQUEST");
        other.addReqest2Group("page");
        other.cancelGroupRequest(true); // the page goes away
        mSlow.countDown();
        assertArrayEquals("hello".getBytes(), (byte[]) load(mBase + "/a.bin")[1]);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delivered.isEmpty());
    }

    @Test
    public void urlsAndLocalFilesLoadThroughRequestAndUrlsAreCached() throws Exception {
        mFiles.put("/a.bin", "hello".getBytes());
        Object[] first = load(mBase + "/a.bin");
        assertTrue(((Response) first[0]).isSuccess());
        assertEquals(200, ((Response) first[0]).getStatusCode());
        assertEquals("application/octet-stream", ((Response) first[0]).getResponseHeader("Content-type"));
        assertArrayEquals("hello".getBytes(), (byte[]) first[1]);

        Object[] second = load(mBase + "/a.bin");
        assertArrayEquals("hello".getBytes(), (byte[]) second[1]);
        assertEquals(1, mHits.get());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) load(file.getPath())[1]);
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) load("file://" + file.getPath())[1]);
    }

    @Test
    public void notFoundUnreachableAndMissingFilesReachTheErrorPath() throws Exception {
        Response notFound = (Response) load(mBase + "/none")[0];
        assertFalse(notFound.isSuccess());
        assertEquals(404, notFound.getStatusCode());

        mServer.stop(0);
        Response unreachable = (Response) load(mBase + "/a.bin")[0];
        assertFalse(unreachable.isSuccess());
        assertEquals(0, unreachable.getStatusCode());
        assertNotNull(unreachable.getErrorDescription());

        assertFalse(((Response) load("/no/such/file.amr")[0]).isSuccess());
    }

    private static byte[] image(Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(format, 100, out);
        return out.toByteArray();
    }

    /** Waits until the drawable shown (or the background) is a bound MagicianDrawable. */
    private static MagicianDrawable bound(final View view, final boolean background) throws Exception {
        return await(new Callable<MagicianDrawable>() {
            @Override
            public MagicianDrawable call() {
                Drawable d = background ? view.getBackground() : ((ImageView) view).getDrawable();
                return d instanceof MagicianDrawable && ((MagicianDrawable) d).getByteCount() > 0 ? (MagicianDrawable) d : null;
            }
        });
    }

    @Test
    public void imagesBindFromUrlMemoryAndLocalWebpAndPreDownloadFillsTheCache() throws Exception {
        mFiles.put("/p.png", image(Bitmap.CompressFormat.PNG));
        mFiles.put("/q.png", image(Bitmap.CompressFormat.PNG));
        File webp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "s.webp");
        FileOutputStream out = new FileOutputStream(webp);
        out.write(image(Bitmap.CompressFormat.WEBP));
        out.close();
        ImageMagician magician = (ImageMagician) Doraemon.getArtifact("IMAGE");
        magician.setDecoder(RuntimeEnvironment.getApplication(), new WebpImageDecoder());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ImageView first = new ImageView(activity);
        magician.setImageDrawable(first, mBase + "/p.png", null);
        assertEquals(mBase + "/p.png", bound(first, false).getBindedUrl());
        assertEquals(4 * 3 * 4, bound(first, false).getByteCount());
        ImageView second = new ImageView(activity);
        magician.setImageDrawable(second, mBase + "/p.png", null);
        assertTrue(second.getDrawable() instanceof MagicianDrawable);
        assertEquals(1, mHits.get());

        View sendView = new View(activity);
        magician.setImageBackground(sendView, webp.getPath(), null);
        assertNotNull(bound(sendView, true));

        magician.preDownloadImage(null, mBase + "/q.png");
        assertArrayEquals(mFiles.get("/q.png"), await(new Callable<byte[]>() {
            @Override
            public byte[] call() {
                return ((ImageMagician) Doraemon.getArtifact("IMAGE")).getImageDiskCache(null, mBase + "/q.png");
            }
        }));
    }

    @Test
    public void aMissingImageReachesTheRequestListener() throws Exception {
        final String[] error = new String[1];
        ImageMagician magician = (ImageMagician) Doraemon.getArtifact("IMAGE");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        magician.setRequestListener(activity, new RequestListener() {
            @Override
            public void onRequestStateListener(View view, int requestState) {
            }

            @Override
            public void onProgressListener(View view, int progress) {
            }

            @Override
            public void onRequestErrorListener(View view, String description) {
                error[0] = String.valueOf(description);
            }
        });
        ImageView view = new ImageView(activity);
        magician.setImageDrawable(view, mBase + "/gone.png", null);
        assertNotNull(await(new Callable<String>() {
            @Override
            public String call() {
                return error[0];
            }
        }));
        assertFalse(view.getDrawable() instanceof MagicianDrawable);
    }

    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());

    private OnPlayListener playListener() {
        return new OnPlayListener() {
            @Override
            public void onPlayStateListener(String url, int state) {
                mEvents.add("state " + state);
            }

            @Override
            public void onPlayErrorListener(String url, int error) {
                mEvents.add("error " + error);
            }

            @Override
            public void onProgressListener(String url, int position, int duration) {
                if (!mEvents.contains("progress")) {
                    mEvents.add("progress");
                }
            }
        };
    }

    private Callable<String> event(final String name) {
        return new Callable<String>() {
            @Override
            public String call() {
                return mEvents.contains(name) ? name : null;
            }
        };
    }

    private File file(String name, byte[] content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    @Test
    public void voicesPlayFromFilesAndUrlsWithStatesProgressAndSeek() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        mFiles.put("/v.amr", "#!AMR\n".getBytes());
        String local = file("local.amr", "#!AMR\n".getBytes()).getPath();
        SingleAudioMagician player = SingleAudioMagician.getInstance((AudioMagician) Doraemon.getArtifact("AUDIO"));
        final List<String> states = new ArrayList<String>();
        player.setStateListener(new SingleAudioMagician.AudioStateListener() {
            @Override
            public void onStateChanged(String path, int audioState) {
                states.add(path + " " + audioState);
            }
        });

        player.play(local, playListener());
        assertNotNull(await(event("progress")));
        player.pauseCurrent();
        player.resumeCurrent();
        player.seekTo(local, 900, playListener());
        assertNotNull(await(event("state 6")));
        assertEquals("[state 1, progress, state 3, state 5, state 6]", mEvents.toString());
        assertEquals("[" + local + " 1, " + local + " 3, " + local + " 5, " + local + " 6]", states.toString());

        mEvents.clear();
        player.play(mBase + "/v.amr", playListener());
        assertNotNull(await(event("state 1")));
        player.stopCurrent();
        mEvents.removeAll(Collections.singleton("progress"));
        assertEquals("[state 1, state 2]", mEvents.toString());
    }

    @Test
    public void badUrlsAndMissingFilesReachThePlayErrorCallback() throws Exception {
        AudioMagician audio = (AudioMagician) Doraemon.getArtifact("AUDIO");
        audio.play("/no/such/voice.amr", playListener());
        assertEquals("[error 1]", mEvents.toString());
        audio.play(mBase + "/none.amr", playListener());
        assertNotNull(await(event("error 4")));
    }

    @Test
    public void recordingSendsConvertedSamplesAndCompletesWithItsFile() throws Exception {
        AudioMagician audio = (AudioMagician) Doraemon.getArtifact("AUDIO");
        audio.setSampleConverter(new SampleConverter() {
            @Override
            public Integer convertTo(Integer sample) {
                return sample + 7;
            }
        });
        final List<Object> record = Collections.synchronizedList(new ArrayList<Object>());
        String path = audio.record(new OnRecordListener() {
            @Override
            public void onRecordStart(String id) {
                record.add("start " + id);
            }

            @Override
            public void onRecordErrorListener(int error) {
                record.add("error " + error);
            }

            @Override
            public void onRecordCompleted(String id, List<Integer> samples, long time) {
                record.add("completed " + id);
                record.add(samples);
            }

            @Override
            public void notifySampleResult(long time, List<Integer> samples) {
                if (record.size() == 1 && !samples.isEmpty()) {
                    record.add(samples.get(0));
                }
            }
        });
        assertTrue(path.endsWith(".amr"));
        assertNotNull(await(new Callable<Object>() {
            @Override
            public Object call() {
                return record.size() > 1 ? record : null;
            }
        }));
        audio.stopRecord();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("start " + path, record.get(0));
        assertEquals(7, record.get(1));
        assertEquals("completed " + path, record.get(record.size() - 2));
        assertTrue(((List<?>) record.get(record.size() - 1)).contains(7));
    }
}
