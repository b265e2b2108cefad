package com.selrovel.protocol;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.LWPService;
import com.selrovel.protocol.android.NetworkListener;
import com.selrovel.protocol.android.Receive;
import com.selrovel.protocol.android.Reply;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.log.FileLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.ImServer;
import stub.server.ServerConnection;
import unnamed.BundleCodec;
import unnamed.Callback2;
import unnamed.Request2;
import unnamed.RequestRouter;
import unnamed.Response2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The LWP client, started as the app starts it, against the server stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class LwpTest {
    @Rule
    public final TestName name = new TestName();
    ImServer server;
    final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    final BlockingQueue<Request2> received = new LinkedBlockingQueue<Request2>();

    @Before
    public void connect() throws Exception {
        Properties settings = ImServer.settings();
        settings.setProperty("port", "0");
        server = new ImServer(settings);
        int port = server.start();
        server.register("/test/echo", new ImServer.Handler() {
            @Override
            public Response2 handle(ServerConnection connection, Request2 request) {
                return Response2.builder(request, Constants.Status.OK).setBody(request.getBody()).build();
            }
        });
        server.register("/test/silent", new ImServer.Handler() {
            @Override
            public Response2 handle(ServerConnection connection, Request2 request) {
                received.add(request);
                return null;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        FileOutputStream hosts = new FileOutputStream(new File(app.getFilesDir(), "hosts.txt"));
        String scheme = name.getMethodName().contains("Wtls") ? "lws" : "tcp";
        hosts.write((scheme + "://127.0.0.1:" + port + "\n").getBytes("UTF-8"));
        hosts.close();

        LWP.initialize(app);
        LWP.addNetworkListener(new NetworkListener() {
            public void onConnected() {
                events.add("connected");
            }

            public void onDisconnected(Exception cause) {
                events.add("disconnected");
            }

            public void onConnectFailed(Exception cause) {
                events.add("failed");
            }

            public void onNetworkUnavailable() {
                events.add("unavailable");
            }
        });
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        // connected is told only once "/reg" is answered 200
        assertEquals("connected", events.poll(10, TimeUnit.SECONDS));

        Request2 subscribe = Request2.create("/subscribe");
        subscribe.setHeader("token", server.issueToken("alice"));
        assertEquals(Constants.Status.OK, ask(subscribe, false).getStatus());
        // a bound login is told as connected again
        assertEquals("connected", events.poll(10, TimeUnit.SECONDS));
    }

    @After
    public void close() throws Exception {
        Bootstrap.instance().onDestroy();
        RequestRouter.clear();
        server.stop();
    }

    static Response2 ask(Request2 request, boolean once) throws InterruptedException {
        final BlockingQueue<Response2> replies = new LinkedBlockingQueue<Response2>();
        Reply<Response2> reply = new Reply<Response2>() {
            @Override
            public void on(Response2 response) {
                replies.add(response);
            }
        };
        if (once) {
            LWP.askOnce(request, reply);
        } else {
            LWP.ask(request, reply);
        }
        return replies.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void askGetsItsReply() throws Exception {
        Request2 request = Request2.create("/test/echo");
        request.setBody("ping".getBytes("UTF-8"));
        Response2 response = ask(request, false);
        assertEquals(Constants.Status.OK, response.getStatus());
        assertEquals("ping", new String(response.getBody(), "UTF-8"));
    }

    @Test
    public void anAskThroughTheAidlHostReachesTheHostsService() throws Exception {
        final BlockingQueue<Bundle> sent = new LinkedBlockingQueue<Bundle>();
        IAidlService.Stub host = new IAidlService.Stub() {
            public void send(Bundle bundle) {
                sent.add(bundle);
            }

            public void logout() {
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        ComponentName hostName = new ComponentName("com.selrovel.host", "Host"); // another app serves the action
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(hostName);
        shadowOf(app.getPackageManager()).addIntentFilterForService(hostName, new IntentFilter(IAidlService.class.getName()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IAidlService.class.getName()).setPackage(hostName.getPackageName()), hostName, host);
        LWP.initialize(app, LWPService.class);
        try {
            Request2 request = Request2.create("/test/echo");
            LWP.ask(request, null);
            Robolectric.buildService(LWPService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(request.getId(), ((Request2) BundleCodec.decode(sent.poll(5, TimeUnit.SECONDS))).getId());
        } finally {
            LWP.aidl = false;
        }
    }

    @Test
    public void askOverWtlsGetsItsReply() throws Exception {
        askGetsItsReply();
    }

    @Test
    public void tickPingsTheServer() throws Exception {
        server.register("/!", new ImServer.Handler() {
            @Override
            public Response2 handle(ServerConnection connection, Request2 request) {
                received.add(request);
                return ImServer.ok(request);
            }
        });
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Bootstrap.TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", received.poll(10, TimeUnit.SECONDS).getId());
    }

    @Test
    public void logCommandPushIsExecuted() throws Exception {
        Request2 push = Request2.create("/push/lwp");
        push.setHeader("cmd", "log");
        push.setBody("setLevel WARN".getBytes("UTF-8"));
        server.push("alice", push);
        for (int i = 0; i < 100 && Config.FILE_LOG_LEVEL != FileLogger.Level.WARN; i++) {
            Thread.sleep(100);
        }
        assertEquals(FileLogger.Level.WARN, Config.FILE_LOG_LEVEL);
        Config.FILE_LOG_LEVEL = FileLogger.Level.INFO;
    }

    @Test
    public void pushIsRoutedToItsReceiver() throws Exception {
        final BlockingQueue<Request2> pushes = new LinkedBlockingQueue<Request2>();
        LWP.subscribe("/s/.*", new Receive<Request2, Response2>() {
            @Override
            public void apply(Request2 request, Callback2<Response2> callback) {
                pushes.add(request);
                callback.apply(Response2.builder(request, Constants.Status.OK).build());
            }
        });
        Request2 push = Request2.create("/s/msg");
        push.setBody("hello".getBytes("UTF-8"));
        server.push("alice", push);
        assertEquals("hello", new String(pushes.poll(10, TimeUnit.SECONDS).getBody(), "UTF-8"));
    }

    @Test
    public void unansweredRequestTimesOut() throws Exception {
        final BlockingQueue<Response2> replies = new LinkedBlockingQueue<Response2>();
        LWP.ask(Request2.create("/test/silent", 300), new Reply<Response2>() {
            @Override
            public void on(Response2 response) {
                replies.add(response);
            }
        });
        assertNotNull(received.poll(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Constants.Status.REQUEST_TIMEOUT, replies.poll(10, TimeUnit.SECONDS).getStatus());
    }

    @Test
    public void droppedConnectionBreaksRequestAndReconnects() throws Exception {
        final BlockingQueue<Response2> replies = new LinkedBlockingQueue<Response2>();
        LWP.askOnce(Request2.create("/test/silent"), new Reply<Response2>() {
            @Override
            public void on(Response2 response) {
                replies.add(response);
            }
        });
        assertNotNull(received.poll(10, TimeUnit.SECONDS));
        Thread.sleep(200); // the writer marks the request as sent just after writing it
        server.dropConnections();
        assertEquals(Constants.Status.NETWORK_BROKEN, replies.poll(10, TimeUnit.SECONDS).getStatus());
        assertEquals("disconnected", events.poll(10, TimeUnit.SECONDS));

        String event = null;
        for (int i = 0; i < 50 && event == null; i++) { // let the reconnect delay pass
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            event = events.poll(200, TimeUnit.MILLISECONDS);
        }
        assertEquals("connected", event);
        // the stand-in lost the login with the old connection: the new one answers what needs none
        assertEquals(Constants.Status.OK, ask(Request2.create("/!"), false).getStatus());
    }
}
