package com.alibaba.doraemon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.doraemon.cache.Cache;
import com.alibaba.doraemon.eventbus.EventButler;
import com.alibaba.doraemon.impl.eventbus.EventButlerImpl;
import com.alibaba.doraemon.impl.trace.TraceId;
import com.alibaba.doraemon.impl.trace.TraceIdReference;
import com.alibaba.doraemon.leak.LeakMonitor;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;
import com.alibaba.doraemon.navigator.Authenticator;
import com.alibaba.doraemon.navigator.IntentRewriter;
import com.alibaba.doraemon.navigator.Navigator;
import com.alibaba.doraemon.navigator.PageSwitchListener;
import com.alibaba.doraemon.threadpool.ProgressCallable;
import com.alibaba.doraemon.threadpool.Thread;
import com.alibaba.doraemon.trace.Trace;
import com.alibaba.doraemon.trace.TraceUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class DoraemonCoreTest {
    private Application mApp;
    private final List<Object> mResults = Collections.synchronizedList(new ArrayList<Object>());

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        Doraemon.sContext = null; // each test has its own Application
        Doraemon.init(mApp);
    }

    /** Runs the main looper, moving the clock on, until check returns a value (or about 5 s pass). */
    static <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            T value = check.call();
            if (value != null) {
                return value;
            }
            java.lang.Thread.sleep(50);
        }
        return null;
    }

    private Callable<Object> resultCount(final int count) {
        return new Callable<Object>() {
            @Override
            public Object call() {
                return mResults.size() >= count ? mResults : null;
            }
        };
    }

    private Callable<String> named(final String name) {
        return new Callable<String>() {
            @Override
            public String call() {
                mResults.add(name);
                return name;
            }
        };
    }

    @Test
    public void manifestArtifactsAreRegisteredWithSingletonsWhereShared() {
        assertNotSame(Doraemon.getArtifact("THREAD"), Doraemon.getArtifact("THREAD"));
        assertSame(Doraemon.getArtifact("LIFECYCLE"), Doraemon.getArtifact("LIFECYCLE"));
        Object cache = Doraemon.getArtifact("CACHE");
        assertTrue(cache instanceof Cache);
        assertSame(cache, Doraemon.getArtifact("CACHE"));
        assertNotSame(cache, Doraemon.getArtifact("IMAGECACHE"));
        assertNotNull(Doraemon.getArtifact("AUDIOCACHE"));
        assertNull(Doraemon.getArtifact("NO_SUCH"));
    }

    @Test
    public void taskResultsArePostedOnTheMainLooper() throws Exception {
        final List<java.lang.Thread> threads = new ArrayList<java.lang.Thread>();
        ((Thread) Doraemon.getArtifact("THREAD")).start(named("callable"), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                threads.add(java.lang.Thread.currentThread());
                return mResults.add("delivered " + msg.obj);
            }
        });
        ((Thread) Doraemon.getArtifact("THREAD")).start(new ProgressCallable<Integer>() {
            @Override
            public Integer call() {
                return 7;
            }

            @Override
            public boolean handleMessage(Message msg) {
                return mResults.add(msg.obj);
            }
        });
        assertNotNull(await(resultCount(3)));
        assertTrue(mResults.contains("delivered callable"));
        assertTrue(mResults.contains(7));
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }

    @Test
    public void pausedCappedGroupRunsHigherPriorityFirstAndDropsCancelledTasks() throws Exception {
        Thread low = (Thread) Doraemon.getArtifact("THREAD");
        Thread normal = (Thread) Doraemon.getArtifact("THREAD");
        Thread cancelled = (Thread) Doraemon.getArtifact("THREAD");
        low.addThread2Group("g");
        normal.addThread2Group("g");
        cancelled.addThread2Group("g");
        low.setPriority(Priority.LOW);
        low.setGroupConcurrents(1);
        low.pauseGroupThread();
        low.start(named("low"), null);
        normal.start(named("normal"), null);
        cancelled.start(named("cancelled"), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return mResults.add("delivered");
            }
        });
        cancelled.cancel(true);
        assertTrue(cancelled.isCancelled());
        java.lang.Thread.sleep(100);
        assertTrue(mResults.isEmpty());

        low.resumeGroupThread();
        assertNotNull(await(resultCount(2)));
        java.lang.Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mResults.size());
        assertEquals("normal", mResults.get(0));
    }

    @Test
    public void lifecycleListenersAndEventButlerFollowTheActivity() throws Exception {
        ((LifecycleMonitor) Doraemon.getArtifact("LIFECYCLE")).registerActivityLifecycleCallbacks(
                new ActivityLifecycleCallbacksCompat() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        mResults.add("created");
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        mResults.add("resumed");
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        mResults.add("destroyed");
                    }
                });
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("[created, resumed]", mResults.toString());
        mResults.clear();

        EventButler butler = new EventButlerImpl();
        Runnable event = butler.newCallback(new Runnable() {
            @Override
            public void run() {
                mResults.add("event");
            }
        }, Runnable.class, controller.get());
        Handler handler = butler.newHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return mResults.add("message " + msg.what);
            }
        }, controller.get(), Looper.getMainLooper());
        event.run();
        handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[event, message 1]", mResults.toString());

        controller.pause().stop();
        event.run();
        assertEquals(2, mResults.size());
        controller.start().resume();
        assertEquals("[event, message 1, resumed, event]", mResults.toString());

        controller.pause().stop().destroy();
        event.run();
        handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[event, message 1, resumed, event, destroyed]", mResults.toString());
    }

    @Test
    public void diskCacheSurvivesANewCacheOnTheSameDirectory() {
        Cache cache = (Cache) Doraemon.getArtifact("CACHE");
        assertTrue(cache.write("http://a/1", new byte[]{1, 2, 3}, "{\"k\":\"v\"}".getBytes()));
        assertTrue(cache.write("http://a/2", new byte[]{4}, null));
        assertTrue(cache.write("http://a/3", new byte[]{5}, null));
        assertTrue(cache.write("http://a/2", new byte[]{6, 7}, null));
        assertTrue(cache.remove("http://a/3"));
        assertFalse(cache.remove("http://a/missing"));
        cache.close();

        Doraemon.sContext = null;
        Doraemon.init(mApp);
        Cache reopened = (Cache) Doraemon.getArtifact("CACHE");
        assertNotSame(cache, reopened);
        assertArrayEquals(new byte[]{1, 2, 3}, reopened.read("http://a/1").getCacheData());
        assertEquals("{\"k\":\"v\"}", new String(reopened.read("http://a/1").getCacheDescription()));
        assertArrayEquals(new byte[]{6, 7}, reopened.read("http://a/2").getCacheData());
        assertNull(reopened.read("http://a/2").getCacheDescription());
        assertNull(reopened.read("http://a/3"));
        assertEquals(5, reopened.getCacheSize() - "{\"k\":\"v\"}".length());
        assertTrue(reopened.clear());
        assertNull(reopened.read("http://a/1"));
    }

    @Test
    public void traceIdFollowsTasksAndLinesReachTheCompressedFile() throws Exception {
        final Trace trace = (Trace) Doraemon.getArtifact("TRACE");
        trace.addTrace2Group("chat");
        trace.startTrace("chat");
        trace.info("message sent", "uid-1");
        final String id = trace.getTraceId();
        assertNotNull(id);
        final TraceIdReference ref = TraceId.getTraceIdRef(id);
        String carried = await(new Callable<String>() {
            @Override
            public String call() throws Exception {
                final CountDownLatch done = new CountDownLatch(1);
                final AtomicReference<String> seen = new AtomicReference<String>();
                ((Thread) Doraemon.getArtifact("THREAD")).start(new Runnable() {
                    @Override
                    public void run() {
                        seen.set(TraceId.getThreadTraceId());
                        done.countDown();
                    }
                });
                done.await();
                return id.equals(seen.get()) ? id : null;
            }
        });
        assertEquals(id, carried);

        final AtomicReference<String> uploaded = new AtomicReference<String>();
        final TraceUploader uploader = new TraceUploader() {
            @Override
            public void uploadFile(String groupName, int level, File file) {
                try {
                    InputStream in = new GZIPInputStream(new FileInputStream(file));
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    uploaded.set(groupName + ": " + out.toString("UTF-8"));
                } catch (Exception e) {
                    uploaded.set(e.toString());
                }
            }
        };
        String log = await(new Callable<String>() {
            @Override
            public String call() throws Exception {
                trace.upload(new Date(), Log.INFO, uploader);
                java.lang.Thread.sleep(50);
                String text = uploaded.get();
                return text != null && text.contains("message sent") ? text : null;
            }
        });
        assertNotNull(log);
        assertTrue(log.startsWith("chat: ") && log.contains(id) && log.contains("uid-1"));
        trace.endTrace();
        assertNotNull("the ended trace's reference is let go", await(new Callable<Object>() {
            @Override
            public Object call() {
                return TraceId.getTraceIdRef(id) == ref ? null : id;
            }
        }));
    }

    @Test
    public void aLeakedActivityIsReportedInANotification() {
        ((LeakMonitor) Doraemon.getArtifact("LEAK")).startMonitor();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop().destroy();
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertNull(shadowOf(nm).getNotification(20001));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotNull(shadowOf(nm).getNotification(20001));
        assertNotNull(controller.get()); // the leak: the activity is still held here
        ((LeakMonitor) Doraemon.getArtifact("LEAK")).stopMonitor();
    }

    @Test
    public void aUrlIsRoutedToItsActivityAfterLoginWhenAsked() {
        ComponentName chat = new ComponentName(mApp.getPackageName(), "com.sytefen.ChatActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("halo");
        filter.addDataAuthority("chat", null);
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(chat, filter);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();

        Navigator navigator = (Navigator) Doraemon.getArtifact("NAVIGATOR");
        navigator.setPageSwitchListener(new PageSwitchListener() {
            @Override
            public void onPageSwitch(String url) {
                mResults.add(url);
            }
        });
        navigator.setLoginProcesser(new Authenticator() {
            @Override
            public boolean isLogin() {
                return false;
            }

            @Override
            public void login(Context context) {
                mResults.add("login");
            }
        });
        assertTrue(navigator.from(from).to("halo://chat/1", null, new IntentRewriter() {
            @Override
            public Intent onIntentRewrite(Intent intent) {
                return intent.putExtra("rewritten", true);
            }
        }));
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(chat, started.getComponent());
        assertTrue(started.getBooleanExtra("rewritten", false));

        navigator.from(from).to("halo://chat/2?Navlogin=true");
        assertNull(shadowOf(from).getNextStartedActivity());
        navigator.loginFinshAndForward();
        assertEquals("halo://chat/2?Navlogin=true", shadowOf(from).getNextStartedActivity().getDataString());
        assertEquals("[halo://chat/1, login, halo://chat/2?Navlogin=true]", mResults.toString());
    }
}
