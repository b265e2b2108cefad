package com.alibaba.wukong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.IMEngine;
import com.selrovel.protocol.Bootstrap;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.Accounts;
import stub.server.ImServer;
import stub.server.RpcDispatcher;
import unnamed.RequestRouter;

/** The IM SDK started as the app starts it, against the server stand-in (with its sign-in service) on loopback. */
public class ImRun {
    public final Application app = RuntimeEnvironment.getApplication();
    public final BlockingQueue<String> broadcasts = new LinkedBlockingQueue<String>();
    public ImServer server;
    public RpcDispatcher dispatcher;
    public Accounts accounts;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    public ImRun() throws Exception {
        startServer();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"LOGIN", "LOGOUT", "KICKOUT"}) {
            filter.addAction("com.alibaba.wukong.auth." + action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction().substring("com.alibaba.wukong.auth.".length()));
            }
        }, filter);
    }

    /** A new server (no tokens kept), named in files/hosts.txt and files/login.txt. */
    public void startServer() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("port", "0");
        server = new ImServer(settings);
        write("hosts.txt", "tcp://127.0.0.1:" + server.start());
        dispatcher = RpcDispatcher.install(server);
        accounts = Accounts.install(server, dispatcher, new PrintStream(log, true));
        write("login.txt", "http://127.0.0.1:" + accounts.startHttp("127.0.0.1", 0));
    }

    public void stopServer() throws Exception {
        accounts.stopHttp();
        server.stop();
    }

    /** Starts the SDK afresh, as a new process of the app does. */
    public void launch() throws Exception {
        Bootstrap.instance().onDestroy();
        RequestRouter.clear();
        set(IMEngine.class, null, "mInitialized", false);
        set(AuthService.class, AuthService.getInstance(), "authProvider", null);
        IMEngine.launch(app);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void close() throws Exception {
        Bootstrap.instance().onDestroy();
        RequestRouter.clear();
        stopServer();
    }

    /** The last SMS code that the stand-in wrote to its log for the mobile. */
    public String smsCode(String mobile) {
        Matcher matcher = Pattern.compile("SMS code for " + mobile + " is (\\d+)").matcher(log.toString());
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }

    /** Waits for the next value, running the main looper meanwhile. */
    public static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = queue.poll(50, TimeUnit.MILLISECONDS);
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("nothing came in 15 s");
    }

    private void write(String file, String line) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), file));
        out.write((line + "\n").getBytes("UTF-8"));
        out.close();
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** A callback that queues "ok", the result, or "error <code>". */
    public static class Answer<T> implements Callback<T> {
        public final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        @Override
        public void onSuccess(T result) {
            results.add(result == null ? "ok" : result);
        }

        @Override
        public void onException(String code, String reason) {
            results.add("error " + code);
        }

        @Override
        public void onProgress(T data, int progress) {
        }

        public Object get() throws InterruptedException {
            return await(results);
        }
    }
}
