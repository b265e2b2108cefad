package com.sytefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sytefen.DetailReplyTest.idle;
import static com.sytefen.DetailReplyTest.poll;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.wukong.ImRun;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.User;
import com.alibaba.wukong.idl.user.models.ProfileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import stub.server.HaloBiz;
import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.UserCache;

/** The settings page of the signed-in app: nickname, feedback, sign-out; and a kick-out by the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaloApplication.class)
public class SettingTest {
    private ImRun run;
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
    private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private HaloActivity halo;
    private long me;

    @Before
    public void openTheSettings() throws Exception {
        run = new ImRun();
        run.launch();
        HaloBiz.install(run.dispatcher, run.chats, new PrintStream(serverLog, true));
        me = run.signIn("13900000301");
        AppPreferences.getInstance(run.app).setUserNickname("Bob");
        AppPreferences.getInstance(run.app).setUserId(me);
        Intent push = new Intent(run.app, PushService.class);
        PushService service = Robolectric.buildService(PushService.class, push).create().startCommand(0, 1).get();
        shadowOf(run.app).setComponentNameAndServiceForBindService(push.getComponent(), service.onBind(push));
        halo = Robolectric.buildActivity(HaloActivity.class).setup().get();
        idle(500);
        tapTheFirstItem((RecyclerView) halo.findViewById(R.id.session_list_rv));
        idle(500);
    }

    @After
    public void close() throws Exception {
        run.close();
    }

    @Test
    public void aNewNicknameAndAFeedbackReachTheServerAndAnEmptyFeedbackIsRefused() throws Exception {
        ((EditText) halo.findViewById(R.id.nickname_edit)).setText("Bobby");
        halo.findViewById(R.id.setting_feedback).performClick();
        idle(500);
        ((EditText) halo.findViewById(R.id.feedback_edit)).setText("  ");
        halo.findViewById(R.id.send_tv).performClick();
        idle(500);
        assertEquals("不能为空哦", ShadowToast.getTextOfLatestToast());
        assertFalse(serverLog.toString().contains("feedback"));
        ((EditText) halo.findViewById(R.id.feedback_edit)).setText("more chickens");
        halo.findViewById(R.id.send_tv).performClick();
        for (int i = 0; !serverLog.toString().contains("feedback of " + me); i++) {
            poll(i);
        }
        assertTrue(serverLog.toString().trim().endsWith("): more chickens"));
        idle(500);
        assertEquals(run.app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        halo.findViewById(R.id.close_lay).performClick();
        String nick = null;
        for (int i = 0; !"Bobby".equals(nick); i++) {
            poll(i);
            run.accounts.getUserProfileByOpenId(me, ImRun.as(me, answers));
            nick = ((ProfileModel) ImRun.await(answers)).nick;
        }
    }

    @Test
    public void signOutAndAKickOutEndOnTheLoginScreen() throws Exception {
        halo.findViewById(R.id.logout_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(halo).getNextStartedActivity().getComponent().getClassName());
        idle(500);
        assertFalse(IMEngine.getIMService(AuthService.class).isLogin());
        assertEquals("", AppPreferences.getInstance(run.app).getUserNickname());
        // the SDK's LOGOUT goes to the login screen too (PushService)
        assertEquals(LoginActivity.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());

        run.launch(); // signed in anew, as the login screen does
        run.broadcasts.clear();
        run.signIn("13900000301");
        assertEquals("LOGIN", ImRun.await(run.broadcasts));
        run.accounts.kickOut(me);
        assertEquals("KICKOUT", ImRun.await(run.broadcasts));
        Intent login;
        for (int i = 0; (login = shadowOf(run.app).getNextStartedActivity()) == null; i++) {
            poll(i);
        }
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(run.app.getString(R.string.kickout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAboutPageShowsTheVersionAndASetClockTakesTheServerTime() throws Exception {
        halo.findViewById(R.id.about_app_tv).performClick();
        idle(500);
        assertEquals(run.app.getString(R.string.app_name) + " " + AppConfig.VERSION_NAME,
                ((TextView) halo.findViewById(R.id.version_tv)).getText().toString());
        AppPreferences.getInstance(run.app).setDiffTime(3600 * 1000L);
        run.app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED)); // OnDateTimeChangedReceiver, as the manifest has it
        for (int i = 0; AppPreferences.getInstance(run.app).getDiffTime() > 60 * 1000L; i++) {
            poll(i);
        }
    }

    @Test
    public void theSettingsOpenWhileTheUserIsCachedAndAnEmptyNicknameIsLoaded() throws Exception {
        halo.findViewById(R.id.close_lay).performClick();
        idle(500);
        AppPreferences.getInstance(run.app).clear(); // no nickname kept
        ProfileModel profile = new ProfileModel();
        profile.openId = me;
        profile.nick = "Robert";
        run.accounts.updateUserProfile(profile, ImRun.<Void>as(me, answers));
        ImRun.await(answers);
        UserCache.getInstance(run.app).loadUsersByIds(Collections.singletonList(me), new UserCache.UserLoadCallback() {
            public void onUsersLoaded(List<User> users) {
                answers.add(users.get(0).nickname());
            }

            public void onError(String code, String reason) {
                answers.add("error " + code);
            }
        }, false);
        assertEquals("Robert", ImRun.await(answers));
        tapTheFirstItem((RecyclerView) halo.findViewById(R.id.session_list_rv));
        idle(500);
        assertEquals("Robert", ((EditText) halo.findViewById(R.id.nickname_edit)).getText().toString());
    }

    /** Taps the first item of a list, the settings item of the session list. */
    private static void tapTheFirstItem(RecyclerView list) {
        View item = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, item.getLeft() + 1, item.getTop() + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, item.getLeft() + 1, item.getTop() + 1, 0));
    }
}
