package com.selrovel.idl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.wukong.idl.auth.client.OAuthIService;
import com.alibaba.wukong.idl.auth.models.*;
import com.alibaba.wukong.idl.user.client.UserIService;
import com.alibaba.wukong.idl.user.models.ProfileModel;
import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.idl.client.RequestHandler;
import com.selrovel.idl.client.ServiceFactory;
import com.selrovel.protocol.Bootstrap;
import com.selrovel.protocol.android.LWP;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.ImServer;
import stub.server.RpcDispatcher;
import unnamed.RequestRouter;
import unnamed.RpcError;

/** IDL calls through ServiceFactory's proxy, LWP and the server stand-in's RPC dispatch. */
@RunWith(RobolectricTestRunner.class)
public class RpcCallTest {
    private ImServer server;
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

    /** The server side of the test: logs in by open id, refuses every refresh. */
    static class OAuth implements OAuthIService {
        public void login(LoginModel request, RequestHandler<OAuthModel> handler) {
            OAuthModel model = new OAuthModel();
            model.openId = request.openId;
            model.accessToken = "token-of-" + request.domain;
            handler.onSuccess(model);
        }

        public void loginBySms(SmsRequestModel request, RequestHandler<OAuthModel> handler) {
        }

        public void loginWithToken(TokenLoginModel request, RequestHandler<OAuthModel> handler) {
        }

        public void sendLoginSms(SmsRequestModel request, RequestHandler<Void> handler) {
        }

        public void refreshToken(RefreshTokenModel request, RequestHandler<OAuthModel> handler) {
            handler.caught(new RpcError("110001", "expired " + request.refreshToken), null);
        }
    }

    @Test
    public void aCallGoesOutAsItsUriAndComesBackAsResultOrError() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("port", "0");
        server = new ImServer(settings);
        int port = server.start();
        RpcDispatcher.install(server).register(OAuthIService.class, new OAuth());
        Application app = RuntimeEnvironment.getApplication();
        FileOutputStream hosts = new FileOutputStream(new File(app.getFilesDir(), "hosts.txt"));
        hosts.write(("tcp://127.0.0.1:" + port + "\n").getBytes("UTF-8"));
        hosts.close();
        LWP.initialize(app);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();

        LoginModel login = new LoginModel();
        login.domain = "halo";
        login.openId = 42L;
        ServiceFactory.get(OAuthIService.class).login(login, new Collect<OAuthModel>() {});
        OAuthModel model = (OAuthModel) answers.poll(10, TimeUnit.SECONDS);
        assertEquals(Long.valueOf(42), model.openId);
        assertEquals("token-of-halo", model.accessToken);

        RefreshTokenModel refresh = new RefreshTokenModel();
        refresh.refreshToken = "r1";
        ServiceFactory.get(OAuthIService.class).refreshToken(refresh, new Collect<OAuthModel>() {});
        RpcError error = (RpcError) answers.poll(10, TimeUnit.SECONDS);
        assertEquals("110001", error.code);
        assertEquals("expired r1", error.reason);

        // no user is bound to the connection: the stand-in answers 401 before any service
        ServiceFactory.get(UserIService.class).getUserProfileByOpenId(42L, new Collect<ProfileModel>() {});
        error = (RpcError) answers.poll(10, TimeUnit.SECONDS);
        assertEquals("401", error.code);
        assertNull(answers.poll(0, TimeUnit.SECONDS));
    }

    /** Made as an anonymous subclass, like the app's handlers, so that the result type is known. */
    abstract class Collect<T> extends BaseRequestHandler<T> {
        @Override
        public void onSuccess(T result) {
            answers.add(result);
        }

        @Override
        public void caught(RpcError error, Throwable cause) {
            answers.add(error != null ? error : cause);
        }
    }

    @After
    public void close() throws Exception {
        Bootstrap.instance().onDestroy();
        RequestRouter.clear();
        server.stop();
    }
}
