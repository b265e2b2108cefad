package com.alibaba.wukong.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.wukong.ImRun;
import com.alibaba.wukong.idl.auth.models.LoginModel;
import com.alibaba.wukong.idl.auth.models.OAuthModel;
import com.alibaba.wukong.im.IMEngine;
import com.selrovel.idl.client.BaseRequestHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.LoginClient;
import unnamed.RpcError;

/** Sign-in, auto-login, logout and kick-out of the IM SDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final String MOBILE = "13800000001";
    private ImRun run;

    @Before
    public void launch() throws Exception {
        run = new ImRun();
        run.launch();
    }

    @After
    public void close() throws Exception {
        run.close();
    }

    @Test
    public void smsCodeSignInThroughLoginClientThenKickOutByAnotherDevice() throws Exception {
        LoginClient client = LoginClient.getInstance();
        client.sendSmsCode(MOBILE);
        ImRun.Answer<AuthInfo> wrong = new ImRun.Answer<AuthInfo>();
        client.login2(client.tokenLogin(MOBILE, "wrong"), wrong);
        assertEquals("error 101002", wrong.get());

        client.sendSmsCode(MOBILE);
        JSONObject data = client.tokenLogin(MOBILE, run.smsCode(MOBILE));
        ImRun.Answer<AuthInfo> signIn = new ImRun.Answer<AuthInfo>();
        client.login2(data, signIn);
        AuthInfo info = (AuthInfo) signIn.get();
        assertEquals(data.getLong("openId"), info.getOpenId());
        assertEquals(AuthInfo.AuthStatus.ONLINE, info.getStatus());
        assertEquals("LOGIN", ImRun.await(run.broadcasts));
        AuthService auth = IMEngine.getIMService(AuthService.class);
        assertTrue(auth.isLogin());

        LoginModel other = new LoginModel();
        other.openId = info.getOpenId();
        other.deviceId = "another-device";
        run.accounts.login(other, new BaseRequestHandler<OAuthModel>() {
            @Override
            public void onSuccess(OAuthModel model) {
            }

            @Override
            public void caught(RpcError error, Throwable cause) {
            }
        });
        assertEquals("KICKOUT", ImRun.await(run.broadcasts));
        assertFalse(auth.isLogin());
        assertNull(auth.latestAuthInfo());
    }

    @Test
    public void smsSignInIsRestoredAfterARestartUntilLogout() throws Exception {
        AuthService auth = AuthService.getInstance();
        SmsParam sms = ImRun.smsParam(MOBILE);
        ImRun.Answer<Void> sent = new ImRun.Answer<Void>();
        auth.sendLoginSms(sms, sent);
        assertEquals("ok", sent.get());
        String code = run.smsCode(MOBILE);
        sms.code = "x" + code;
        ImRun.Answer<AuthInfo> wrong = new ImRun.Answer<AuthInfo>();
        auth.loginBySms(sms, wrong);
        assertEquals("error 110003", wrong.get());

        sms.code = code;
        ImRun.Answer<AuthInfo> signIn = new ImRun.Answer<AuthInfo>();
        auth.loginBySms(sms, signIn);
        long openId = ((AuthInfo) signIn.get()).getOpenId();
        assertEquals("LOGIN", ImRun.await(run.broadcasts));

        run.launch();
        AuthInfo stored = auth.latestAuthInfo();
        assertEquals(openId, stored.getOpenId());
        assertFalse(auth.isLogin());
        auth.autoLogin(openId);
        for (int i = 0; i < 300 && auth.latestAuthInfo().getStatus() != AuthInfo.AuthStatus.ONLINE; i++) {
            Thread.sleep(50);
        }
        assertEquals(AuthInfo.AuthStatus.ONLINE, auth.latestAuthInfo().getStatus());
        assertTrue(auth.isLogin());

        auth.logout();
        assertEquals("LOGOUT", ImRun.await(run.broadcasts));
        assertNull(auth.latestAuthInfo());
    }

    @Test
    public void anExpiredRefreshTokenSignsOut() throws Exception {
        LoginClient client = LoginClient.getInstance();
        client.sendSmsCode(MOBILE);
        ImRun.Answer<AuthInfo> signIn = new ImRun.Answer<AuthInfo>();
        client.login2(client.tokenLogin(MOBILE, run.smsCode(MOBILE)), signIn);
        long openId = ((AuthInfo) signIn.get()).getOpenId();
        assertEquals("LOGIN", ImRun.await(run.broadcasts));

        // a new server knows none of the tokens: /subscribe is refused and so is the refresh
        run.stopServer();
        run.startServer();
        run.launch();
        AuthService.getInstance().autoLogin(openId);
        assertEquals("LOGOUT", ImRun.await(run.broadcasts));
        assertNull(AuthService.getInstance().latestAuthInfo());
    }
}
