/*
 * Full-screen activity that plays the bundled guide video in a fragment and reports how playback
 * ended. Both the end of playback and the fragment's back callback return RESULT_OK with
 * CODE_CONFIRM. Releasing the hardware back key sets CODE_KEY_BACK before the default key handling
 * runs.
 */
package com.sytefen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.sytefen.fragment.VideoFragment;

import unnamed.ViewIdGenerator;

public class VideoActivity extends FragmentActivity {
  public static final String BACK_ACTION = "back_action";
  public static final String BACK_ACTION_CODE = "back_action_code";
  public static final int CODE_CONFIRM = 0;
  public static final int CODE_KEY_BACK = 1;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FrameLayout root = new FrameLayout(this);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    lp.gravity = Gravity.CENTER;

    root.setLayoutParams(lp);

    // The container is built in code, so it gets a generated id that the fragment transaction can
    // target.
    int resId = ViewIdGenerator.generateViewId();
    root.setId(resId);

    VideoFragment videoFragment = new VideoFragment();
    // The URI points at the raw guide resource inside this package.
    videoFragment.setVideoUri(Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.guide));
    videoFragment.setAutoPlay(true);
    videoFragment.setListener(new VideoFragment.VideoFragmentListener() {
      @Override public void onPlayFinished(int what) {
        Intent i = new Intent(BACK_ACTION);
        i.putExtra(BACK_ACTION_CODE,CODE_CONFIRM);
        setResult(RESULT_OK,i);
        finish();
      }

      @Override public void onBackPressed() {
        Intent i = new Intent(BACK_ACTION);
        i.putExtra(BACK_ACTION_CODE,CODE_CONFIRM);
        setResult(RESULT_OK,i);
        finish();
      }
    });

    // 设置内容
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.add(resId, videoFragment, "VideoFragment");
    // The commit is asynchronous, so the fragment is added after setContentView has attached the
    // container.
    transaction.commit();

    setContentView(root);
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Only the result is set here; super then handles the key release, which normally leads to
    // onBackPressed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent i = new Intent(BACK_ACTION);
      i.putExtra(BACK_ACTION_CODE,CODE_KEY_BACK);
      setResult(RESULT_OK,i);
    }
    return super.onKeyUp(keyCode, event);
  }
}
