package com.sytefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.TimeUnit;

import unnamed.AppPreferences;

/** The app as the launcher starts it: HaloApplication, then the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaloApplication.class)
public class LaunchTest {

    @Test
    public void theLauncherActivityShowsTheGuideOnFirstRunThenThePhoneInput() throws Exception {
        HaloApplication app = HaloApplication.getInstance();
        assertNotNull(app.getAudioMagician());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(LoginActivity.class, activity.getClass());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launch_lay).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        ShadowActivity.IntentForResult guide = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoActivity.class.getName(), guide.intent.getComponent().getClassName());
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, guide.intent).setup().get();
        ViewGroup guideView = (ViewGroup) video.getSupportFragmentManager().findFragmentByTag("VideoFragment").getView();
        VideoView player = (VideoView) guideView.getChildAt(0);
        assertTrue(shadowOf(player).getVideoURIString().endsWith("/" + R.raw.guide));
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
        shadowOf(activity).receiveResult(guide.intent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.input_phone_number_lay).getVisibility());
        assertFalse(AppPreferences.getInstance(app).shouldShowSlide());

        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hint_phone), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.verify_code_lay).getVisibility());
    }
}
