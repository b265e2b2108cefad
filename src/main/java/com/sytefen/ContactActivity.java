/*
 * Hosts a ContactFragment in a full-screen container built in code. The fragment is fed an
 * optional thumbnail, an audio duration and an audio path, all read from the launch intent. Key
 * presses go to the fragment first, and finishing plays a close animation.
 */
package com.sytefen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sytefen.fragment.ContactFragment;
import com.sytefen.model.ImageModel;

import unnamed.BitmapUtils;
import unnamed.DisplayUtils;
import unnamed.ViewIdGenerator;

public class ContactActivity extends FragmentActivity {
    private ContactFragment contactFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent();
    }

    private void setupContent(){
        FrameLayout container = new FrameLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The generated id lets the fragment transaction below target the container before it
        // becomes the content view.
        int guideFragmentIndex = ViewIdGenerator.generateViewId();
        container.setId(guideFragmentIndex);
        ImageModel model = null;
        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("image_path");
        // The thumbnail is decoded sampled to 70 dp square; with no image path the model stays
        // null.
        if(!TextUtils.isEmpty(imagePath)){
            int width = DisplayUtils.dpToPx(this,70.0F);
            int height = width;
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imagePath, width, height);
            model = new ImageModel(bitmap,imagePath);
        }
        // A missing duration defaults to 1.
        long duration = intent.getLongExtra("audio_duration",1);
        String audioPath = intent.getStringExtra("key_audio_url");

        contactFragment = new ContactFragment();
        contactFragment.setImageModel(model);
        contactFragment.setAudioDuration(duration);
        contactFragment.setAudioPath(audioPath);
        this.getSupportFragmentManager().beginTransaction().add(guideFragmentIndex, contactFragment, "ContactFragment").commit();
        setContentView(container);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment consumes a key by returning true; otherwise the activity's default handling
        // runs.
        if (contactFragment.handleKeyDown(keyCode, event)) {
           return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the close animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }
}
