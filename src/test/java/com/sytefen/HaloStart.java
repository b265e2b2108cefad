package com.sytefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.wukong.ImRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (not a test): the server stand-in on a loopback port, the app's server settings (files/hosts.txt,
 * login.txt, media.txt) pointed at it, then the manifest's launcher activity under Robolectric. It prints each
 * activity that shows and the texts on its screen. Robolectric plays no media: the guide is taken as played through.
 * Run: mvn -q -o test -Dtest=HaloStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaloApplication.class)
public class HaloStart {

    @Test
    public void start() throws Exception {
        ImRun run = new ImRun();
        run.launch();
        for (String setting : new String[] {"hosts.txt", "login.txt", "media.txt"}) {
            File file = new File(run.app.getFilesDir(), setting);
            System.out.println("files/" + setting + ": " + new String(Files.readAllBytes(file.toPath()), "UTF-8").trim());
        }
        Intent launch = run.app.getPackageManager().getLaunchIntentForPackage(run.app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(launcher);
        ShadowActivity.IntentForResult next = shadowOf(launcher).getNextStartedActivityForResult();
        if (next != null) {
            Activity started = Robolectric.buildActivity(
                    Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent)
                    .setup().get();
            show(started);
            for (View view : views(started.getWindow().getDecorView())) {
                if (view instanceof VideoView) {
                    shadowOf((VideoView) view).getOnCompletionListener().onCompletion(null);
                }
            }
            shadowOf(launcher).receiveResult(next.intent, shadowOf(started).getResultCode(),
                    shadowOf(started).getResultIntent());
            show(launcher);
        }
        run.close();
    }

    private static void show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        List<String> texts = new ArrayList<String>();
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && view.isShown()) {
                TextView text = (TextView) view;
                texts.add(String.valueOf(text.length() > 0 ? text.getText() : text.getHint()));
            }
        }
        System.out.println(activity.getClass().getName() + " shows " + texts);
    }

    private static List<View> views(View view) {
        List<View> all = new ArrayList<View>();
        all.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }
}
