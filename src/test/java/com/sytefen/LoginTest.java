package com.sytefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alibaba.wukong.ImRun;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.idl.user.models.ProfileModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.AppPreferences;
import unnamed.Constants3;

/** Sign-in through the screens (phone number, the SMS code the stand-in wrote, nickname and avatar). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaloApplication.class)
public class LoginTest {
    private ImRun run;
    private LoginActivity activity;

    @Before
    public void start() throws Exception {
        run = new ImRun();
        run.launch();
        AppPreferences.getInstance(run.app).hideSlide();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void close() throws Exception {
        run.close();
    }

    @Test
    public void aNewUserGivesNicknameAndAvatarThenReachesHalo() throws Exception {
        signIn("13800000011", false);
        await(activity, R.id.nickname_edit);
        long openId = run.account("13800000011");
        activity.findViewById(R.id.update_user_profile_img).performClick();
        assertEquals(activity.getString(R.string.complete_profile_verify_fail), ShadowToast.getTextOfLatestToast());

        // a photo from the camera goes to the clip screen (Robolectric has no media provider to turn its file uri
        // into a content uri, as a device does for apps that target SDK < 30), where it is cancelled
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        run.app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        Intent camera = choose(R.id.choose_capture_lay);
        photo(new File(Constants3.AVATAR_PATH));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        await(activity, R.id.clip_cancel_btn).performClick();
        Intent album = choose(R.id.choose_album_lay);
        Uri picked = photo(new File(run.app.getCacheDir(), "picked.png"));
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        await(activity, R.id.clip_confirm_btn).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the clipped avatar is shown, uploaded, and its file deleted
                boolean uploaded = !activity.findViewById(R.id.plus_avatar_img).isShown()
                        && !new File(Constants3.AVATAR_PATH).exists();
                return uploaded ? true : null;
            }
        });
        ((EditText) activity.findViewById(R.id.nickname_edit)).setText("Ann");
        activity.findViewById(R.id.update_user_profile_img).performClick();
        assertEquals(HaloActivity.class.getName(), awaitStarted().getComponent().getClassName());

        BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
        run.accounts.getUserProfileByOpenId(openId, ImRun.<ProfileModel>as(openId, answers));
        ProfileModel profile = (ProfileModel) answers.take();
        assertEquals("Ann", profile.nick);
        assertNotNull(profile.avatar);
    }

    @Test
    public void aReturningUserIsRefusedAWrongCodeThenGoesStraightToHalo() throws Exception {
        long openId = run.account("13800000012");
        ProfileModel nick = new ProfileModel();
        nick.openId = openId;
        nick.nick = "Bob";
        BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
        run.accounts.updateUserProfile(nick, ImRun.<Void>as(openId, answers));
        answers.take();

        signIn("13800000012", true);
        assertEquals(HaloActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("Bob", AppPreferences.getInstance(run.app).getUserNickname());

        // a new process of the app signs in again by itself and skips the sign-in screens
        run.launch();
        ((HaloApplication) run.app).initImEngine();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AuthService.getInstance().isLogin() ? true : null;
            }
        });
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HaloActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    /** Types the number, then the code that the stand-in wrote (after a wrong one, which must be refused). */
    private void signIn(final String mobile, boolean wrongFirst) throws Exception {
        ((EditText) await(activity, R.id.phone_number_edit)).setText(mobile);
        activity.findViewById(R.id.login_btn).performClick();
        String code = await(new Callable<String>() {
            @Override
            public String call() {
                return run.smsCode(mobile);
            }
        });
        EditText codeEdit = (EditText) activity.findViewById(R.id.verify_code_edit);
        if (wrongFirst) {
            codeEdit.setText("0000".equals(code) ? "1111" : "0000");
            await(new Callable<CharSequence>() {
                @Override
                public CharSequence call() {
                    return ShadowToast.getTextOfLatestToast();
                }
            });
            assertEquals(activity.getString(R.string.hint_verify_code), ShadowToast.getTextOfLatestToast());
            assertEquals("", codeEdit.getText().toString());
        }
        codeEdit.setText(code);
    }

    /** Opens the avatar source sheet and takes one of its items; gives the activity that the item starts. */
    private Intent choose(int item) {
        activity.findViewById(R.id.avatar_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Uri photo(File file) throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return Uri.fromFile(file);
    }

    private Intent awaitStarted() throws Exception {
        return await(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
    }

    private static View await(final Activity activity, final int id) throws Exception {
        return await(new Callable<View>() {
            @Override
            public View call() {
                View view = activity.findViewById(id);
                return view != null && view.isShown() ? view : null;
            }
        });
    }

    /** Runs the main looper (its clock too) until the value is there. */
    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing came in 15 s");
    }
}
