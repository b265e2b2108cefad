package com.alibaba.wukong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.auth.SmsParam;
import com.alibaba.wukong.idl.user.models.ProfileModel;
import com.alibaba.wukong.im.IMEngine;
import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.protocol.Bootstrap;
import com.selrovel.protocol.android.LWP;
import com.sytefen.sender.OfflineManager;
import com.sytefen.util.SingleAudioMagician;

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
import stub.server.Chats;
import stub.server.HaloBiz;
import stub.server.ImServer;
import stub.server.RpcDispatcher;
import stub.server.UploadHandlers;
import unnamed.OfflineMessageStore;
import unnamed.RequestDispatcher;
import unnamed.RequestRouter;
import unnamed.RpcError;
import unnamed.UserCache;

/** The IM SDK started as the app starts it, against the server stand-in (with its sign-in service) on loopback. */
public class ImRun {
    public final Application app = RuntimeEnvironment.getApplication();
    public final BlockingQueue<String> broadcasts = new LinkedBlockingQueue<String>();
    public final BlockingQueue<Intent> events = new LinkedBlockingQueue<Intent>();
    public ImServer server;
    public RpcDispatcher dispatcher;
    public Accounts accounts;
    public Chats chats;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    public ImRun() throws Exception {
        startAfresh();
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
        IntentFilter im = new IntentFilter();
        for (String action : new String[] {"MESSAGE_ADD", "MESSAGE_UPDATED", "CONVERSATION_ADDED",
                "CONVERSATION_UPDATED", "CUSTOM_DATA"}) {
            im.addAction("com.alibaba.wukong." + action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, im);
    }

    /**
     * The application created again, as a new process creates it: without the receivers, singletons and contexts
     * that an earlier test's application left in the statics (its screens and services would get this test's broadcasts).
     */
    private void startAfresh() throws Exception {
        set(LocalBroadcastManager.class, null, "mInstance", null);
        set(Doraemon.class, null, "sContext", null);
        set(SingleAudioMagician.class, null, "sInstance", null);
        set(OfflineManager.class, null, "offlineManager", null);
        set(OfflineMessageStore.class, null, "instance", null);
        set(UserCache.class, null, "instance", null);
        app.onCreate();
    }

    /** A new server (no tokens kept), named in files/hosts.txt, files/login.txt and files/media.txt. */
    public void startServer() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("port", "0");
        server = new ImServer(settings);
        write("hosts.txt", "tcp://127.0.0.1:" + server.start());
        dispatcher = RpcDispatcher.install(server);
        accounts = Accounts.install(server, dispatcher, new PrintStream(log, true));
        chats = Chats.install(server, dispatcher);
        HaloBiz.install(dispatcher, chats, new PrintStream(log, true));
        write("login.txt", "http://127.0.0.1:" + accounts.startHttp("127.0.0.1", 0));
        write("media.txt", UploadHandlers.mediaUrl());
    }

    public void stopServer() throws Exception {
        accounts.stopHttp();
        server.stop();
    }

    /** Starts the SDK afresh, as a new process of the app does. */
    public void launch() throws Exception {
        stopSdk();
        IMEngine.launch(app);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void close() throws Exception {
        stopSdk();
        stopServer();
    }

    /** Leaves the SDK and the transport as before their launch (their state is static). */
    private void stopSdk() throws Exception {
        Field context = Bootstrap.class.getDeclaredField("context");
        context.setAccessible(true);
        if (context.get(Bootstrap.instance()) != null && context.get(Bootstrap.instance()) != app) {
            set(Bootstrap.class, null, "instance", null); // started by an earlier test's app, whose receivers are gone
        }
        Bootstrap.instance().onDestroy();
        RequestDispatcher dispatcher = RequestDispatcher.INSTANCE; // first read, it subscribes itself
        RequestRouter.clear();
        LWP.subscribe("/s/.*", dispatcher);
        set(IMEngine.class, null, "mInitialized", false);
        set(AuthService.class, AuthService.getInstance(), "authProvider", null);
    }

    /** Signs the SDK in by an SMS code, as a new account of the stand-in; gives its open id. */
    public long signIn(String mobile) throws Exception {
        SmsParam sms = smsParam(mobile);
        Answer<Void> sent = new Answer<Void>();
        AuthService.getInstance().sendLoginSms(sms, sent);
        sent.get();
        sms.code = smsCode(mobile);
        Answer<AuthInfo> signIn = new Answer<AuthInfo>();
        AuthService.getInstance().loginBySms(sms, signIn);
        Object info = signIn.get();
        if (!(info instanceof AuthInfo)) {
            throw new AssertionError("sign-in failed: " + info);
        }
        return ((AuthInfo) info).getOpenId();
    }

    public static SmsParam smsParam(String mobile) {
        SmsParam sms = new SmsParam();
        sms.org = "halo";
        sms.domain = Accounts.DOMAIN;
        sms.appKey = Accounts.APP_KEY;
        sms.appSecret = "secret";
        sms.mobile = mobile;
        return sms;
    }

    /** An account of the stand-in that no SDK signs in to: the tests act for it through the stand-in's calls. */
    public long account(String mobile) {
        ProfileAnswer answer = new ProfileAnswer();
        accounts.getUserProfilesByMobiles(null, java.util.Collections.singletonList(mobile), true, answer);
        return answer.profiles.get(0).openId;
    }

    static class ProfileAnswer extends BaseRequestHandler<java.util.List<ProfileModel>> {
        java.util.List<ProfileModel> profiles;

        @Override
        public void onSuccess(java.util.List<ProfileModel> result) {
            profiles = result;
        }
    }

    /** A handler of a stand-in call made for the user: it keeps the answer, or "error <code>". */
    public static <T> BaseRequestHandler<T> as(long user, final BlockingQueue<Object> answers) {
        BaseRequestHandler<T> handler = new BaseRequestHandler<T>() {
            @Override
            public void onSuccess(T result) {
                answers.add(result == null ? "ok" : result);
            }

            @Override
            public void caught(RpcError error, Throwable cause) {
                answers.add("error " + error.code);
            }
        };
        handler.put("user", String.valueOf(user));
        return handler;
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
