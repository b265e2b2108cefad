/*
 * Runs the main panel screen: a horizontal conversation list, a press-and-hold record button for
 * voice messages, and a camera panel that slides over the recording view. A pair of 300 ms
 * TranslateAnimations moves the panel between the two views, and displayStatus and animating
 * record which view is showing, so taps and back presses act only in the right state. Holding the
 * record button drives the shared audio recorder; releasing inside the button keeps a recording of
 * at least 1000 ms and starts ContactActivity with the audio and any captured photo. Photos are
 * decoded, scaled, compressed and written on a worker pool before capturedImage is published. The
 * camera preview is created on demand and released 500 ms after leaving the screen through a
 * handler message.
 */
package com.sytefen.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.doraemon.audio.OnRecordListener;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.MessageContent;
import com.umeng.analytics.MobclickAgent;
import com.sytefen.ContactActivity;
import com.sytefen.DetailActivity;
import com.sytefen.HaloActivity;
import com.sytefen.HaloApplication;
import com.sytefen.R;
import com.sytefen.model.ImageModel;
import com.sytefen.sender.OfflineManager;
import com.sytefen.view.CameraPreview;
import com.sytefen.util.SingleAudioMagician;
import com.sytefen.view.RecordCountDownView;
import com.sytefen.view.ReversalTextView;
import com.sytefen.view.SiriWaveformView;
import com.sytefen.view.dialog.NiftyDialogBuilder;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.BitmapUtils;
import unnamed.DialogStyler;
import unnamed.DisplayUtils;
import unnamed.ImageCompressor;
import unnamed.PermissionHelper;
import unnamed.RecordNotifier;
import unnamed.RecyclerItemClickListener;
import unnamed.SessionAdapter;
import unnamed.StorageUtils;
import unnamed.ThreadPools;
import unnamed.AnalyticsHelper;
import unnamed.VibrationHelper;
import unnamed.Logger;

/**
 * Several public methods, such as onCaptureResult, onRecordReady, exitCameraMode and the
 * onSetting*Result forwarders, are never called inside this class. They take their input from
 * outside it and expect onCreateView to have bound the views first.
 */
public class MainFragment extends Fragment {

    private static final String TAG = "MainFragment";

    /**
     * displayStatus switches to DISPLAY_CAMERA only when showCameraAnim ends, and back to
     * DISPLAY_NOT_PHOTO_RECORD only when hideCameraAnim ends. During a 300 ms slide it still holds
     * the old value.
     */
    enum EDisplayStatus {
        DISPLAY_CAMERA,
        DISPLAY_NOT_PHOTO_RECORD,
        DISPLAY_PHOTO_RECORD
    }

    /**
     * Subtracted from the screen height both when sizing the panel and when computing the slide
     * distance. Example: if dpToPx turns 140 dp into 420 px on a 1920 px tall screen, the slide
     * offset is 1920 - 2 * 420 = 1080 px.
     */
    private static final float CONTROL_OFFSET_DP = 140f;
    /**
     * The what-code that uiHandler reacts to by releasing the camera. It is always sent with a 500
     * ms delay, from the settings entry click, resetToRecordView and onPause.
     */
    private static final int MSG_RELEASE_CAMERA = 104;

    /**
     * Set just before DetailActivity is started for a message, and cleared in onResume. It is
     * non-null only while that screen has been opened from here and this fragment has not resumed
     * yet.
     */
    public String currentConversationId;
    /**
     * The photo to attach to the next recording; null means none. takePicture stores a placeholder
     * with a null bitmap and an empty path. pictureCallback replaces it only if that exact
     * placeholder is still current. saveCapturedImage and onCaptureResult set it, while
     * initCamera, resetToCamera and clearCapturedImage clear it. Visibility choices in
     * stopRecordingState, hideCameraAnim and onPause test it against null.
     */
    public ImageModel capturedImage;

    private ImageViewTouch imageViewTouch;
    private LinearLayout linearPanelLayout;
    private SiriWaveformView waveformView;
    private RecordCountDownView countDownView;
    private RecyclerView sessionList;
    private ImageView rotateImage;
    private Button recordButton;
    private RelativeLayout panelLayout;
    private RelativeLayout cameraModeLayout;
    private Button backToRecordButton;
    private RelativeLayout cameraLayout;
    private TextView spanPanelText;
    private ImageView focusImage;
    private WindowManager windowManager;
    private View panelSendFailedView;
    private ImageView albumButton;
    private ImageView emptyTipsImage;
    private ImageView guideCameraImage;
    private ImageView guideRecordImage;

    /**
     * An audio path handed in through onCaptureResult. When non-empty, openContactPage sends it
     * instead of recordFile's path and then sets it back to null, so it is used for one send only.
     */
    private String audioUrl;
    /**
     * Tracks whether the hint currently shows the cancel text. updateCancelHint compares against
     * it, so the text animation runs only when the finger crosses the button edge, not on every
     * move event.
     */
    private boolean cancelRecord = false;
    private int screenWidth;
    private int screenHeight;
    private FrameLayout waveformLayout;
    private ReversalTextView recordHintText;
    private ImageView recordExtendedImage;
    private TranslateAnimation showCameraAnim;
    private TranslateAnimation hideCameraAnim;

    private Button switchCameraButton;
    private ImageView takePictureButton;
    private Button retakeButton;
    private ImageView usePictureButton;

    /**
     * Set from the recorder's completion callback or from onRecordReady. discardRecord and the
     * no-SD-card branch of finishRecord delete this file.
     */
    private File recordFile;
    /**
     * Treated as milliseconds: finishRecord and onRecordCompleted use 1000 as the shortest length
     * that is kept.
     */
    private long recordDuration;
    private Button flashButton;
    private CameraPreview cameraPreview;

    /**
     * A new instance is created on each tap on list position 0. isSettingShown and the three
     * onSetting*Result forwarders read it and do nothing while it is null.
     */
    private SettingFragment settingFragment;
    /**
     * Set on ACTION_DOWN so that a second down cannot start another recording, and so that the up
     * handler stops the recorder only once. The 30 s limit and the error callback also clear it,
     * so a later ACTION_UP does nothing.
     */
    private boolean recording;
    private ObjectAnimator rotateAnimator;
    private SingleAudioMagician audioRecorder;
    private ImageView captureSpanImage;
    private ImageView cockImage;
    private AnimationDrawable waveDrawable;
    private ScaleAnimation scaleAnimation;
    private AnimationDrawable cockWaveDrawable;
    private CaptureListener panelCallback;
    /**
     * Item 0 of this adapter is always a null placeholder that stands for the settings entry; real
     * messages start at position 1.
     */
    private SessionAdapter messageAdapter;

    private EDisplayStatus displayStatus = EDisplayStatus.DISPLAY_NOT_PHOTO_RECORD;
    /**
     * True for the whole of either slide animation. exitCameraMode checks it so that a back press
     * during a slide does not restart hideCameraAnim.
     */
    private boolean animating;
    /**
     * Filled by initCamera from CameraPreview.hasFrontCamera; showCameraControls reveals the
     * switch button only when it is true.
     */
    private boolean canSwitchCamera;

    /**
     * Built with the no-argument Handler constructor, so it runs messages on the looper of the
     * thread that creates the fragment. pictureCallback also posts its result through this
     * handler.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RELEASE_CAMERA) {
                releaseCamera();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows the capture hint and waveform area again, but only in the recording view and only
     * while a photo is attached. With no photo, or in camera view, it does nothing.
     */
    public void restoreCaptureSpan() {
        if (displayStatus == EDisplayStatus.DISPLAY_NOT_PHOTO_RECORD && capturedImage != null) {
            captureSpanImage.setVisibility(View.VISIBLE);
            waveformLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters here. setupViews binds the views and reads screenHeight, which
     * adjustLayoutHeights and initAnimations both use, and the rotate animator needs rotateImage
     * already bound. Inflating with a null parent means the layout root's own layout_ attributes
     * are not applied. The camera preview is not created here; that happens in initCamera, through
     * resetToCamera or an outside caller.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panel_lay, null);
        setupViews(view);
        adjustLayoutHeights();
        initRotateAnimator();
        initAnimations();
        setupRecordTouch(view);
        return view;
    }

    /**
     * Each cast must match the widget type in panel_lay; a mismatch throws ClassCastException when
     * the view is created.
     */
    private void bindViews(View v) {
        waveformView = (SiriWaveformView) v.findViewById(R.id.waveform_view);
        countDownView = (RecordCountDownView) v.findViewById(R.id.record_countdown_tv);
        sessionList = (RecyclerView) v.findViewById(R.id.session_list_rv);
        rotateImage = (ImageView) v.findViewById(R.id.record_rotate_img);
        recordButton = (Button) v.findViewById(R.id.record_btn);
        recordHintText = (ReversalTextView) v.findViewById(R.id.record_hint_tv);
        panelLayout = (RelativeLayout) v.findViewById(R.id.panel_lay);
        cameraModeLayout = (RelativeLayout) v.findViewById(R.id.camera_mode_lay);
        waveformLayout = (FrameLayout) v.findViewById(R.id.waveform_lay);
        backToRecordButton = (Button) v.findViewById(R.id.back_to_record_btn);
        albumButton = (ImageView) v.findViewById(R.id.album_btn);
        usePictureButton = (ImageView) v.findViewById(R.id.use_picture_btn);
        takePictureButton = (ImageView) v.findViewById(R.id.take_picture_btn);
        retakeButton = (Button) v.findViewById(R.id.retake_btn);
        spanPanelText = (TextView) v.findViewById(R.id.span_pannel_tv);
        linearPanelLayout = (LinearLayout) v.findViewById(R.id.linear_panel_lay);
        imageViewTouch = (ImageViewTouch) v.findViewById(R.id.imageviewTouch);
        flashButton = (Button) v.findViewById(R.id.camera_flash_btn);
        switchCameraButton = (Button) v.findViewById(R.id.camera_switch_btn);
        focusImage = (ImageView) v.findViewById(R.id.focus_img);
        captureSpanImage = (ImageView) v.findViewById(R.id.capture_span_img);
        cockImage = (ImageView) v.findViewById(R.id.cock_img);
        guideCameraImage = (ImageView) v.findViewById(R.id.guide_camera_img);
        guideRecordImage = (ImageView) v.findViewById(R.id.guide_record_img);
        recordExtendedImage = (ImageView) v.findViewById(R.id.record_extended_img);
        panelSendFailedView = v.findViewById(R.id.panel_lay_chatSendFailed);
        cameraLayout = (RelativeLayout) v.findViewById(R.id.camera_lay);
        emptyTipsImage = (ImageView) v.findViewById(R.id.empty_message_tips_img);
        // Draws the zoomable image in a software layer, so this one view is not hardware
        // accelerated.
        imageViewTouch.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void setupViews(View view) {
        bindViews(view);

        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Screen size is read once. The heights, the slide offset and the target width in
        // saveCapturedImage all depend on these values.
        screenHeight = DisplayUtils.getScreenHeight(getActivity());
        screenWidth = DisplayUtils.getScreenWidth(getActivity());
        setupSessionList();

        // The back button and the use-picture button both act only in camera view, where they
        // slide the panel back to the recording view.
        backToRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (displayStatus == EDisplayStatus.DISPLAY_CAMERA) {
                    panelLayout.startAnimation(hideCameraAnim);
                }
            }
        });

        takePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        // Retake drops the current photo: resetToCamera clears capturedImage, resumes or rebuilds
        // the preview and shows the flash and switch controls again.
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.logEvent(getActivity(), "reshoot");
                resetToCamera(true);
            }
        });

        // capturedImage is left as it is here, so the photo stays attached. When the slide ends,
        // hideCameraAnim keeps the capture hint hidden because capturedImage is non-null, and the
        // next recording is sent with the photo.
        usePictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (displayStatus == EDisplayStatus.DISPLAY_CAMERA) {
                    panelLayout.startAnimation(hideCameraAnim);
                }
            }
        });

        waveformView.setLeftPadding(DisplayUtils.dpToPx(getActivity(), 32f));
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to the activity under HaloActivity.REQUEST_ALBUM_IMAGE;
                // this fragment does not handle it itself.
                DisplayUtils.openAlbum(getActivity(), HaloActivity.REQUEST_ALBUM_IMAGE);
            }
        });

        // If no thumbnail can be loaded, the button keeps the image set in the layout.
        Bitmap bitmap = BitmapUtils.getLatestAlbumThumbnail(getActivity());
        if (bitmap != null) {
            albumButton.setImageBitmap(bitmap);
        }

        // A confirmed single tap on the shown photo re-enters camera view, but only from the
        // recording view.
        imageViewTouch.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                if (displayStatus == EDisplayStatus.DISPLAY_NOT_PHOTO_RECORD) {
                    AnalyticsHelper.logEvent(getActivity(), "enter_camera");
                    panelLayout.startAnimation(showCameraAnim);
                }
            }
        });

        // The flash state is read from the preview itself, and the icon is swapped to match, so
        // the icon follows the camera rather than a separate flag.
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraPreview.isFlashOn()) {
                    cameraPreview.flashOff();
                    flashButton.setBackgroundResource(R.drawable.flashoff);
                } else {
                    cameraPreview.flashOn();
                    flashButton.setBackgroundResource(R.drawable.flashon);
                }
            }
        });

        // Toggles between back and front cameras by asking the preview which one is active.
        switchCameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cameraPreview.isFrontCamera()) {
                    cameraPreview.switchToBackCamera();
                } else {
                    cameraPreview.switchToFrontCamera();
                }
            }

        });

        // Tapping the send-failed banner only hides it, through onCameraStateChanged(false).
        panelSendFailedView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCameraStateChanged(false);
            }
        });

        // Guide steps are stored as a number. At 0 the camera guide shows; a first preview tap
        // that opens camera view moves it to 1. At 1 the record guide shows; the first record
        // press moves it to 2, after which no guide appears.
        if (AppPreferences.getInstance(getActivity()).getGuideSetup() == 0) {
            guideCameraImage.setVisibility(View.VISIBLE);
        }

        if (AppPreferences.getInstance(getActivity()).getGuideSetup() == 1) {
            guideRecordImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows panelSendFailedView when show is true and removes it (GONE) otherwise. Inside this
     * class the only caller passes false.
     */
    public void onCameraStateChanged(boolean show) {
        panelSendFailedView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sizes the three stacked views from the screen height. Example: with screenHeight 1920 and an
     * offset of 420 px, waveHeight is 1920 - 840 = 1080. spanPanelText becomes 1080 tall,
     * linearPanelLayout 1920 + 1080 = 3000, and panelLayout 1920 - 420 = 1500. The casts depend on
     * the parent types: LinearLayout for spanPanelText and panelLayout, and FrameLayout for
     * linearPanelLayout.
     */
    private void adjustLayoutHeights() {
        int waveHeight = screenHeight - DisplayUtils.dpToPx(getActivity(), CONTROL_OFFSET_DP) * 2;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) spanPanelText.getLayoutParams();
        layoutParams.height = waveHeight;
        spanPanelText.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams linearLayoutParams = (FrameLayout.LayoutParams) linearPanelLayout.getLayoutParams();
        linearLayoutParams.height = screenHeight + waveHeight;
        linearPanelLayout.setLayoutParams(linearLayoutParams);

        LinearLayout.LayoutParams penalLayout = (LinearLayout.LayoutParams) panelLayout.getLayoutParams();
        penalLayout.height = screenHeight - DisplayUtils.dpToPx(getActivity(), CONTROL_OFFSET_DP);
        panelLayout.setLayoutParams(penalLayout);
    }

    private void initRotateAnimator() {
        // With one value, ofFloat animates rotation from its current value to 360, so each cycle
        // is one full turn.
        rotateAnimator = ObjectAnimator.ofFloat(rotateImage, "rotation", 360);
        configureRotateAnimator(rotateAnimator);
    }

    /**
     * The slide distance equals the height that adjustLayoutHeights gave spanPanelText. Fill-after
     * is off, so the translation is dropped when a slide ends. The end listeners then show or
     * remove that spacer, and the panel keeps its position through layout rather than through the
     * animation.
     */
    private void initAnimations() {
        int offset = screenHeight - DisplayUtils.dpToPx(getActivity(), CONTROL_OFFSET_DP) * 2;
        showCameraAnim = new TranslateAnimation(0, 0, 0, offset);
        showCameraAnim.setDuration(300);
        showCameraAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Before the panel starts moving, the record-view hints are hidden and the camera
                // layout is made visible, so it is exposed as the panel slides away.
                captureSpanImage.setVisibility(View.GONE);
                guideRecordImage.setVisibility(View.GONE);
                cameraModeLayout.setVisibility(View.VISIBLE);
                waveformLayout.setVisibility(View.INVISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                panelLayout.clearAnimation();
                spanPanelText.setVisibility(View.VISIBLE);
                displayStatus = EDisplayStatus.DISPLAY_CAMERA;
                panelLayout.setBackgroundColor(Color.TRANSPARENT);
                // The flash and switch controls appear only if a preview exists and is running.
                // With no preview they stay hidden until resetToCamera shows them.
                if (cameraPreview != null && cameraPreview.isPreviewing()) {
                    showCameraControls();
                }
                recordButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        hideCameraAnim = new TranslateAnimation(0, 0, 0, -offset);
        hideCameraAnim.setDuration(300);
        hideCameraAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Leaving camera view hides the camera controls and brings back the record button
                // at the start of the slide, not at the end.
                cameraModeLayout.setVisibility(View.GONE);
                panelLayout.setBackgroundColor(Color.WHITE);
                hideCameraControls();
                recordButton.setVisibility(View.VISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With a photo attached, the capture hint and waveform area stay hidden so the
                // recording view reflects that the photo will be sent.
                if (capturedImage == null) {
                    captureSpanImage.setVisibility(View.VISIBLE);
                    waveformLayout.setVisibility(View.VISIBLE);
                }
                showRecordGuide();

                displayStatus = EDisplayStatus.DISPLAY_NOT_PHOTO_RECORD;
                panelLayout.clearAnimation();
                spanPanelText.setVisibility(View.GONE);

                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);

        showCameraAnim.setFillEnabled(true);
        showCameraAnim.setFillAfter(false);
        showCameraAnim.setFillBefore(false);
        hideCameraAnim.setFillEnabled(true);
        hideCameraAnim.setFillAfter(false);
        hideCameraAnim.setFillBefore(false);
        // The resource must be an animation list, or this cast throws. The drawable is started in
        // showRecordingState and stopped in stopRecordingState.
        cockWaveDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.cock_wave);
        cockImage.setBackgroundDrawable(cockWaveDrawable);
    }

    /**
     * Re-shows the record guide after returning from camera view, but only while the guide step is
     * still 1.
     */
    private void showRecordGuide() {
        if (AppPreferences.getInstance(getActivity()).getGuideSetup() == 1) {
            guideRecordImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One full turn every 1000 ms, repeating with no limit until stopRecordingState calls end().
     */
    private void configureRotateAnimator(ObjectAnimator objectAnimator) {
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(1000);
    }

    /**
     * The adapter starts with a null entry, so position 0 is the settings entry and positions from
     * 1 on map directly to messages in the adapter.
     */
    private void setupSessionList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sessionList.setLayoutManager(layoutManager);
        messageAdapter = new SessionAdapter(getActivity());
        messageAdapter.addMessage(null);
        sessionList.setAdapter(messageAdapter);
        sessionList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == 0) {
                    settingFragment = new SettingFragment();
                    AnalyticsHelper.logEvent(getActivity(), "enter_config_page");
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.setting_push_in, R.anim.setting_push_out,
                            R.anim.setting_push_in, R.anim.setting_push_out);
                    // Settings is added on top of this fragment and pushed to the back stack, so
                    // Back pops it, and isSettingShown reports it through isAdded.
                    ft.add(R.id.container, settingFragment).addToBackStack("").commit();
                    // A placeholder photo from takePicture has a null bitmap, so saveCapturedImage
                    // does nothing for it.
                    if (capturedImage != null) {
                        saveCapturedImage(capturedImage.getBitmap(), capturedImage.getPath());
                    }
                    // The camera is released 500 ms after settings opens, through uiHandler.
                    uiHandler.sendEmptyMessageDelayed(MSG_RELEASE_CAMERA, 500);
                } else {
                    openMessageAt(position);
                }
            }
        }));
    }

    /**
     * Any attached photo is dropped whenever a new preview is built. The preview always starts
     * with the back camera.
     */
    public void initCamera() {
        capturedImage = null;
        cameraPreview = new CameraPreview(getActivity(), Camera.CameraInfo.CAMERA_FACING_BACK, CameraPreview.LayoutMode.FitToParent);
        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cameraLayout.setGravity(Gravity.CENTER);
        // Index 0 makes the preview the first child of cameraLayout, so the other children draw
        // over it.
        cameraLayout.addView(cameraPreview, 0, previewLayoutParams);
        cameraPreview.setZOrderOnTop(false);
        // Tapping the preview in recording view opens camera view. On the first such tap it also
        // moves the guide step from 0 to 1 and swaps the camera guide for the record guide.
        cameraPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (displayStatus == EDisplayStatus.DISPLAY_NOT_PHOTO_RECORD) {
                    panelLayout.startAnimation(showCameraAnim);
                    if (AppPreferences.getInstance(getActivity()).getGuideSetup() == 0) {
                        AppPreferences.getInstance(getActivity()).setGuideSetup(1);
                        guideCameraImage.setVisibility(View.GONE);
                        guideRecordImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        cameraPreview.setPictrueCallback(pictureCallback);
        // Tap to focus works only in camera view with a running preview. The focus ring is centred
        // on the touch point with its width used for both sides. Example: width 120 and a touch at
        // (300, 500) give bounds 240, 440, 360, 560. The ring scales from 1.5 to 1 over 400 ms and
        // is hidden when autofocus reports back, successful or not. Returning false lets the click
        // listener still see the tap.
        cameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cameraPreview != null && cameraPreview.isPreviewing() && displayStatus == EDisplayStatus.DISPLAY_CAMERA) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ScaleAnimation animation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        animation.setDuration(400);

                        int width = focusImage.getWidth();
                        focusImage.setVisibility(View.VISIBLE);
                        focusImage.layout((int) event.getX() - width / 2,
                                (int) event.getY() - width / 2, (int) event.getX() + width / 2,
                                (int) event.getY() + width / 2);
                        focusImage.startAnimation(animation);
                        try {
                            cameraPreview.autoFocus(new Camera.AutoFocusCallback() {

                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    focusImage.setVisibility(View.INVISIBLE);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });
        // Checked each time a preview is built.
        canSwitchCamera = CameraPreview.hasFrontCamera(getActivity());
    }

    /**
     * All three permission dialogs share one shape. Confirm opens the general system Settings
     * screen, and both buttons close the dialog.
     */
    private void showCameraPermissionDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
        DialogStyler.applyStyle(dialogBuilder, getActivity());

        dialogBuilder.withMessage((CharSequence) getActivity().getString(R.string.confirm_camera_permission))
                .withTitle((CharSequence) getActivity().getString(R.string.confirm_camera_permission_title))
                .withConfirmText((CharSequence) getActivity().getString(R.string.go_setting))
                .withCancelText((CharSequence) getActivity().getString(R.string.cancel))
                .setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                        dialogBuilder.cancel();
                    }
                })
                .setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.cancel();
                    }
                })
                .show();
    }

    private void showRecordPermissionDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
        DialogStyler.applyStyle(dialogBuilder, getActivity());

        dialogBuilder.withMessage((CharSequence) getActivity().getString(R.string.confirm_record_permission))
                .withTitle((CharSequence) getActivity().getString(R.string.confirm_record_permission_title))
                .withConfirmText((CharSequence) getActivity().getString(R.string.go_setting))
                .withCancelText((CharSequence) getActivity().getString(R.string.cancel))
                .setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                        dialogBuilder.cancel();
                    }
                })
                .setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.cancel();
                    }
                })
                .show();
    }

    private void showContactPermissionDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
        DialogStyler.applyStyle(dialogBuilder, getActivity());

        dialogBuilder.withMessage((CharSequence) getActivity().getString(R.string.confirm_contact_permission))
                .withTitle((CharSequence) getActivity().getString(R.string.confirm_contact_permission_title))
                .withConfirmText((CharSequence) getActivity().getString(R.string.go_setting))
                .withCancelText((CharSequence) getActivity().getString(R.string.cancel))
                .setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                        dialogBuilder.cancel();
                    }
                })
                .setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.cancel();
                    }
                })
                .show();
    }

    /**
     * The recorder is the single instance held by the application, so it is shared with any other
     * user of getAudioMagician.
     */
    private void setupRecordTouch(View rootView) {
        audioRecorder = HaloApplication.getInstance().getAudioMagician();
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && !recording) {
                    // The permission dialog does not stop the rest of the down handling. Recording
                    // starts regardless, and a failure arrives through onRecordErrorListener.
                    if (!PermissionHelper.getInstance(getActivity()).hasRecordAudioPermission()) {
                        showRecordPermissionDialog();
                    }
                    cancelRecord = false;
                    recordHintText.setTextWithBackground(getResources().getString(R.string.recording), 0);
                    VibrationHelper.vibrate(getActivity());
                    recording = true;
                    startRecording();

                    // The first press advances the guide from step 1 to 2, which ends the guides.
                    if (AppPreferences.getInstance(getActivity()).getGuideSetup() == 1) {
                        guideRecordImage.setVisibility(View.GONE);
                        AppPreferences.getInstance(getActivity()).setGuideSetup(2);
                    }

                    if (guideCameraImage.getVisibility() == View.VISIBLE) {
                        guideCameraImage.setVisibility(View.GONE);
                    }
                }

                // Bounds are in the button's own coordinates, from 0 to its width and from 0 to
                // its height. Example: with a width of 200, x = -5 or x = 210 shows the cancel
                // hint, and x = 100 shows the recording hint.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getX() < 0 || event.getX() > recordButton.getWidth()
                            || event.getY() < 0 || event.getY() > recordButton.getHeight()) {
                        updateCancelHint(true);
                    } else {
                        updateCancelHint(false);
                    }
                }

                // The final pointer position decides the outcome: outside the button discards the
                // file, inside goes to finishRecord. If the recording already stopped through the
                // 30 s limit or an error, recording is false and nothing happens here.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (recording) {
                        Logger.logDebug(TAG, "action_up");
                        if (recording) {
                            recording = false;
                            audioRecorder.stopRecording();
                            if (event.getX() < 0 || event.getX() > recordButton.getWidth()
                                    || event.getY() < 0 || event.getY() > recordButton.getHeight()) {
                                discardRecord();
                            } else {
                                finishRecord();
                            }
                            // Brings the camera guide back after a recording if the user has not
                            // opened the camera yet (guide step still 0).
                            if (AppPreferences.getInstance(getActivity()).getGuideSetup() == 0) {
                                guideCameraImage.setVisibility(View.VISIBLE);
                            }
                            cancelRecord = false;
                            recordHintText.setVisibility(View.GONE);
                            recordHintText.setText(getResources().getString(R.string.recording));
                            recordHintText.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }
                // Returning true keeps this listener receiving the rest of the gesture, including
                // move and up events.
                return true;
            }
        });
    }

    /**
     * Example: while the finger stays outside, repeated moves with isCancel true run the orange
     * cancel animation only once, because cancelRecord already matches.
     */
    private void updateCancelHint(boolean isCancel) {
        if (cancelRecord != isCancel) {
            if (isCancel) {
                recordHintText.animateTextChange(getResources().getString(R.string.cancel_record_tips),
                        getResources().getColor(R.color.orange));
            } else {
                recordHintText.animateTextChange(getResources().getString(R.string.recording), 0);
            }
            cancelRecord = isCancel;
        }
    }

    /**
     * Deletes whatever file recordFile currently refers to, then returns the views to their idle
     * state.
     */
    private void discardRecord() {
        if (recordFile != null) {
            recordFile.delete();
        }

        stopRecordingState();
    }

    /**
     * Recordings shorter than 1000 ms, or with no file yet, are left alone here; the
     * short-recording hint is played by onRecordCompleted instead. Example: 850 ms is skipped,
     * while 1200 ms goes on to the SD card check.
     */
    private void finishRecord() {
        Logger.logDebug(TAG, "recordFinish");
        if (recordDuration >= 1000 && recordFile != null) {
            stopRecordingState();
            // With no SD card the recording is deleted and a toast is shown; otherwise the contact
            // screen opens.
            if (!StorageUtils.isSdCardAvailable()) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_sd),
                        Toast.LENGTH_SHORT).show();
                if (recordFile != null) {
                    recordFile.delete();
                }
            } else {
                openContactPage();
            }
        }
    }

    public boolean isSettingShown() {
        return settingFragment != null && settingFragment.isAdded();
    }

    /**
     * Without contacts permission only the dialog is shown, and audioUrl is kept for a later
     * attempt. An image path is added only when capturedImage is set, which can be the placeholder
     * with an empty path. When audioUrl is empty the fallback needs recordFile to be non-null.
     */
    private void openContactPage() {
        if (!PermissionHelper.getInstance(getActivity()).hasContactsPermission()) {
            showContactPermissionDialog();
        } else {
            Context context = getActivity();
            Intent contact = new Intent(context, ContactActivity.class);
            if (capturedImage != null) {
                contact.putExtra("image_path", capturedImage.getPath());
            }
            contact.putExtra("audio_duration", recordDuration);
            contact.putExtra("key_audio_url",
                    TextUtils.isEmpty(audioUrl) ? recordFile.getAbsolutePath() : audioUrl);
            context.startActivity(contact);
            audioUrl = null;
        }
    }

    /**
     * Accepts a finished recording from outside and opens the contact screen at once. Unlike
     * finishRecord, it does not check the length or the SD card.
     */
    public void onRecordReady(String path, long duration) {
        recordFile = new File(path);
        recordDuration = duration;
        openContactPage();
    }

    /**
     * Has the same signature as this fragment's public onCaptureResult.
     */
    public interface CaptureListener {

        void onCaptureResult(String imagePath, Bitmap bitmap, String audioPath, int recordDuration);
    }

    /**
     * Called with the JPEG bytes of a shot. The current capturedImage, normally the placeholder
     * from takePicture, is captured as pending. A worker then decodes the bytes, scales them to
     * 960 and rotates them, compresses and writes a new file. A post to uiHandler publishes the
     * result only if capturedImage is still that same placeholder. A retake, reset or later shot
     * in the meantime replaces or clears it, and this result is dropped.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] mBitmapData, Camera camera) {
            cameraPreview.onPictureCaptured();
            final ImageModel pending = capturedImage;
            ThreadPools.getParallelExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(mBitmapData, 0, mBitmapData.length);
                    if (bitmap != null) {
                        bitmap = BitmapUtils.scaleAndRotate(bitmap, 960f,
                                cameraPreview == null ? 90 : cameraPreview.getCurrentRotation());
                    }
                    // Quality 100 with a 960 by 960 bound, matching the scale target above.
                    byte[] bitmapByte = ImageCompressor.compress(bitmap,
                            100, 960f, 960f);

                    FileOutputStream fileOutputStream = null;
                    try {
                        File pictureFile = BitmapUtils.createImageFile();
                        if (pictureFile != null) {
                            fileOutputStream = new FileOutputStream(pictureFile);
                            fileOutputStream.write(bitmapByte);
                            fileOutputStream.close();
                            final ImageModel saved = new ImageModel(bitmap, pictureFile.getAbsolutePath());
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A null pending means takePicture did not set a placeholder,
                                    // so the result is never published.
                                    if (pending != null && capturedImage == pending) {
                                        capturedImage = saved;
                                    }
                                }
                            });
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Runs on the worker pool and does nothing for a null bitmap. The image is scaled to the
     * screen width with no rotation; for example, with screenWidth 1080 the target is 1080. When
     * filePath is non-empty that path is reused and no file is written; otherwise a new file
     * receives the compressed bytes. capturedImage is assigned on the worker thread, and the
     * display update is then sent to the UI thread.
     */
    public void saveCapturedImage(final Bitmap bitmap, final String filePath) {
        ThreadPools.getParallelExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    final Bitmap scaledBitmap = BitmapUtils.scaleAndRotate(bitmap, (float) screenWidth, 0);
                    byte[] bitmapByte = ImageCompressor.compress(scaledBitmap,
                            100, screenWidth, screenWidth);

                    FileOutputStream fileOutputStream = null;
                    try {
                        if (!TextUtils.isEmpty(filePath)) {
                            capturedImage = new ImageModel(scaledBitmap, filePath);
                        } else {
                            File pictureFile = BitmapUtils.createImageFile();
                            if (pictureFile != null) {
                                fileOutputStream = new FileOutputStream(pictureFile);
                                fileOutputStream.write(bitmapByte);
                                capturedImage = new ImageModel(scaledBitmap, pictureFile.getAbsolutePath());
                            } else {
                                // If no file could be created, the method returns without changing
                                // capturedImage or the display.
                                return;
                            }
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                                Logger.logDebug(TAG, "width:" + bitmap.getWidth() + "|height:" +
                                        bitmap.getHeight());
                                // The last argument sets the largest zoom to 8.
                                imageViewTouch.setImageBitmap(scaledBitmap, null, -1f, 8f);
                                showPreviewState();
                            }
                        });
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Switches the capture buttons to the photo-taken layout and hides the album shortcut.
     */
    private void showPreviewState() {
        imageViewTouch.setVisibility(View.VISIBLE);
        takePictureButton.setVisibility(View.GONE);
        usePictureButton.setVisibility(View.VISIBLE);
        backToRecordButton.setVisibility(View.GONE);
        retakeButton.setVisibility(View.VISIBLE);
        albumButton.setVisibility(View.GONE);
    }

    /**
     * Reuses the existing preview when there is one, otherwise builds a new one; either way the
     * attached photo is dropped. The flash and switch controls appear only when isShowCameraMenu
     * is true.
     */
    public void resetToCamera(boolean isShowCameraMenu) {
        if (cameraPreview != null) {
            cameraPreview.resumePreview();
        } else {
            initCamera();
        }

        capturedImage = null;
        usePictureButton.setVisibility(View.GONE);
        takePictureButton.setVisibility(View.VISIBLE);
        retakeButton.setVisibility(View.GONE);
        backToRecordButton.setVisibility(View.VISIBLE);
        imageViewTouch.setVisibility(View.GONE);
        imageViewTouch.setImageBitmap(null);
        albumButton.setVisibility(View.VISIBLE);
        if (isShowCameraMenu) {
            showCameraControls();
        }
    }

    /**
     * Schedules the camera release and resets the capture buttons. Unlike resetToCamera, it leaves
     * capturedImage and displayStatus unchanged.
     */
    public void resetToRecordView() {
        uiHandler.sendEmptyMessageDelayed(MSG_RELEASE_CAMERA, 500);
        usePictureButton.setVisibility(View.GONE);
        takePictureButton.setVisibility(View.VISIBLE);
        retakeButton.setVisibility(View.GONE);
        backToRecordButton.setVisibility(View.VISIBLE);
        imageViewTouch.setVisibility(View.GONE);
        imageViewTouch.setImageBitmap(null);
        albumButton.setVisibility(View.VISIBLE);
    }

    /**
     * The capture hint and waveform area come back only outside camera view. The capture buttons
     * are always reset.
     */
    public void resetCaptureViews() {
        if (displayStatus != EDisplayStatus.DISPLAY_CAMERA) {
            captureSpanImage.setVisibility(View.VISIBLE);
            waveformLayout.setVisibility(View.VISIBLE);
        }
        usePictureButton.setVisibility(View.GONE);
        takePictureButton.setVisibility(View.VISIBLE);
        retakeButton.setVisibility(View.GONE);
        backToRecordButton.setVisibility(View.VISIBLE);
        imageViewTouch.setVisibility(View.GONE);
        imageViewTouch.setImageBitmap(null);
        albumButton.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing unless the preview is running. The placeholder is stored before takePicture, so
     * pictureCallback can tell whether this shot is still the current one. The buttons switch at
     * once, before the image is saved.
     */
    private void takePicture() {
        if (cameraPreview != null && cameraPreview.isPreviewing()) {
            capturedImage = new ImageModel(null, "");
            AnalyticsHelper.logEvent(getActivity(), "click_to_shoot");
            cameraPreview.takePicture();
            usePictureButton.setVisibility(View.VISIBLE);
            takePictureButton.setVisibility(View.GONE);
            retakeButton.setVisibility(View.VISIBLE);
            backToRecordButton.setVisibility(View.GONE);
            albumButton.setVisibility(View.GONE);
            hideCameraControls();
        }
    }

    /**
     * Returns true whenever camera view is showing, even during a slide, so the caller treats the
     * back press as handled. It starts the slide back only when no slide is running.
     */
    public boolean exitCameraMode() {
        boolean isInCamera = false;
        if (this.displayStatus == EDisplayStatus.DISPLAY_CAMERA) {
            isInCamera = true;
            if (!animating) {
                panelLayout.startAnimation(hideCameraAnim);
                AnalyticsHelper.logEvent(getActivity(), "back_from_shoot");
            }
        }
        return isInCamera;
    }

    /**
     * The switch button is shown only on devices found to have a front camera; flash is always
     * shown.
     */
    private void showCameraControls() {
        flashButton.setVisibility(View.VISIBLE);
        if (canSwitchCamera) {
            switchCameraButton.setVisibility(View.VISIBLE);
        }
    }

    private void hideCameraControls() {
        switchCameraButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
    }

    /**
     * Loads up to 100 following messages and opens the first one, in the order returned, whose tag
     * is 1. If none of them matches, it loads up to 100 earlier messages and looks again. A null
     * or empty first result, and any exception callback, ends the search with nothing opened.
     */
    public void loadLatestRecordMessage(final Conversation conversation) {
        if (conversation != null) {
            conversation.listNextMessages(null, 100, new com.alibaba.wukong.Callback<List<com.alibaba.wukong.im.Message>>() {
                @Override
                public void onSuccess(List<com.alibaba.wukong.im.Message> messageList) {
                    if (messageList != null && messageList.size() > 0) {
                        com.alibaba.wukong.im.Message latestMessage = null;
                        for (com.alibaba.wukong.im.Message message : messageList) {
                            if (message != null && message.tag() == 1) {
                                latestMessage = message;
                                break;
                            }
                        }
                        if (latestMessage != null) {
                            openMessageDetail(latestMessage);
                        } else {
                            conversation.listPreviousMessages(null, 100, new com.alibaba.wukong.Callback<List<com.alibaba.wukong.im.Message>>() {
                                @Override
                                public void onSuccess(List<com.alibaba.wukong.im.Message> messageList) {
                                    com.alibaba.wukong.im.Message latestMessage = null;
                                    for (com.alibaba.wukong.im.Message message : messageList) {
                                        if (message != null && message.tag() == 1) {
                                            latestMessage = message;
                                            break;
                                        }
                                    }
                                    if (latestMessage != null) {
                                        openMessageDetail(latestMessage);
                                    }
                                }

                                @Override
                                public void onProgress(List<com.alibaba.wukong.im.Message> data, int progress) {

                                }

                                @Override
                                public void onException(String s, String s1) {

                                }
                            });
                        }
                    }
                }

                @Override
                public void onProgress(List<com.alibaba.wukong.im.Message> messageList, int i) {

                }

                @Override
                public void onException(String s, String s1) {

                }
            });
        }
    }

    public void onMessagesLoaded(List<com.alibaba.wukong.im.Message> messageList) {

    }

    /**
     * Position maps directly into the adapter; position 0 has already been handled as the settings
     * entry.
     */
    private void openMessageAt(int position) {
        final com.alibaba.wukong.im.Message message = messageAdapter.getMessage(position);
        openMessageDetail(message);
    }

    /**
     * A message with no content is offered for resend only if its id is positive and
     * OfflineManager holds an offline record for it.
     */
    private void openMessageDetail(final com.alibaba.wukong.im.Message message) {
        if (message == null || (message != null && message.messageContent() == null)) {
            if (message != null && message.messageId() > 0
                    && OfflineManager.getInstance(getActivity()).getOfflineModel(message.messageId()) != null) {
                showResendDialog(message);
            }
        } else {
            if (message != null && message.conversation() != null) {
                // A conversation extension named "version" that is all digits and greater than 0
                // shows the update dialog and stops here. Example: "0" goes on, "2" shows the
                // dialog, "abc" is ignored.
                String version = message.conversation().extension("version");
                if (!TextUtils.isEmpty(version) && TextUtils.isDigitsOnly(version)) {
                    int v = Integer.valueOf(version);
                    if (v > 0) {
                        showVersionUpdateDialog();
                        return;
                    }
                }
            }

            // Pops any back stack entry named DetailFragment, including that entry, before the
            // detail screen opens.
            getActivity().getSupportFragmentManager().popBackStackImmediate(
                    "DetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            String imagePath = null;
            String recordPath = null;
            int duration = 0;
            // In multi content the last audio part and the last image part win if several are
            // present. A single audio message sets only the record path and duration. Any other
            // type leaves both paths null and the duration 0.
            if (message.messageContent().type() == MessageContent.MessageContentType.MULTIPLE) {
                MessageContent.MultiMessageContent multiMessageContent = (MessageContent.MultiMessageContent) message.messageContent();
                for (MessageContent content : multiMessageContent.contents()) {
                    if (content.type() == MessageContent.MessageContentType.AUDIO) {
                        recordPath = ((MessageContent.AudioContent) content).url();
                        duration = (int) ((MessageContent.AudioContent) content).duration();
                    }
                    if (content.type() == MessageContent.MessageContentType.IMAGE) {
                        imagePath = ((MessageContent.ImageContent) content).url();
                    }
                }
            } else if (message.messageContent().type() == MessageContent.MessageContentType.AUDIO) {
                recordPath = ((MessageContent.AudioContent) message.messageContent()).url();
                duration = (int) ((MessageContent.AudioContent) message.messageContent()).duration();
            }

            // The detail screen starts only when the message has a conversation, and that
            // conversation id is recorded in currentConversationId first.
            if (message != null && message.conversation() != null) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailActivity.class);
                intent.putExtra("conversation", message.conversation());
                intent.putExtra("audio_duration", duration);
                intent.putExtra("image_path", imagePath);
                intent.putExtra("record_path", recordPath);
                intent.putExtra("message", message);
                currentConversationId = message.conversation().conversationId();
                startActivity(intent);
            }
        }
    }

    /**
     * Confirm opens the address in R.string.new_version_url with ACTION_VIEW; both buttons dismiss
     * the dialog.
     */
    private void showVersionUpdateDialog() {
        final NiftyDialogBuilder builder = NiftyDialogBuilder.getInstance(getActivity());
        DialogStyler.applyStyle(builder, getActivity());
        builder.withTitle((CharSequence) getActivity().getString(R.string.download_new_version))
                .withMessage((CharSequence) getActivity().getString(R.string.nonsupport))
                .withConfirmText((CharSequence) getActivity().getString(R.string.confirm))
                .withCancelText((CharSequence) getActivity().getString(R.string.cancel))
                .setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent download = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getActivity().getString(R.string.new_version_url)));
                        getActivity().startActivity(download);
                        builder.dismiss();
                    }
                })
                .setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Stores the duration and the audio path first, so openContactPage prefers audioPath over
     * recordFile. When an image is given, capturedImage is set at once and saveCapturedImage later
     * replaces it with a scaled copy at the same path. openContactPage does not wait for that
     * save, but it only needs the path.
     */
    public void onCaptureResult(String imagePath, Bitmap bitmap, String audioPath, int recordDuration) {
        this.recordDuration = recordDuration;
        this.audioUrl = audioPath;
        if (!TextUtils.isEmpty(imagePath) && bitmap != null) {
            capturedImage = new ImageModel(bitmap, imagePath);
            saveCapturedImage(bitmap, imagePath);
        }
        openContactPage();
    }

    /**
     * If OfflineManager reports this message as already resending, only a toast is shown. In the
     * dialog the confirm button deletes the offline copy and the cancel button resends it; both
     * then close the dialog.
     */
    private void showResendDialog(final com.alibaba.wukong.im.Message message) {
        if (message != null) {
            OfflineManager offlineManager = OfflineManager.getInstance(getActivity());
            if (offlineManager.getOfflineModel(message.messageId()) != null &&
                    OfflineManager.getInstance(getActivity()).isResending(message.messageId())) {
                Toast.makeText(getActivity(), R.string.message_sending, Toast.LENGTH_SHORT).show();
            } else {
                final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
                DialogStyler.applyStyle(dialogBuilder, getActivity());
                dialogBuilder.withMessage((CharSequence) getActivity().getString(R.string.confirm_resend_message))
                        .withTitle((CharSequence) getActivity().getString(R.string.confirm_resend_title))
                        .withConfirmText((CharSequence) getActivity().getString(R.string.delete_message))
                        .withCancelText((CharSequence) getActivity().getString(R.string.resend_message))
                        .setConfirmClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OfflineManager.getInstance(getActivity()).deleteOffline(message.messageId());
                                dialogBuilder.cancel();
                            }
                        })
                        .setCancelClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OfflineManager.getInstance(getActivity()).resend(message.messageId());
                                dialogBuilder.cancel();
                            }
                        }).show();
            }
        }
    }

    /**
     * These three forwarders do nothing if settings has never been opened; otherwise they go to
     * the most recently created SettingFragment.
     */
    public void onSettingIntentResult(Intent data) {
        if (settingFragment != null) {
            settingFragment.handleCameraResult(data);
        }
    }

    public void onSettingUriResult(Uri uri) {
        if (settingFragment != null) {
            settingFragment.handlePhotoChosen(uri);
        }
    }

    public void onSettingBitmapResult(Bitmap bitmap) {
        if (settingFragment != null) {
            settingFragment.clipAvatarBitmap(bitmap);
        }
    }

    /**
     * The analytics event depends on whether a photo is attached. The recording views are shown
     * before the recorder starts.
     */
    private void startRecording() {
        if (capturedImage == null) {
            AnalyticsHelper.logEvent(getActivity(), "record_direct");
        } else {
            AnalyticsHelper.logEvent(getActivity(), "record_after_shoot");
        }
        showRecordingState();
        audioRecorder.startRecording(new OnRecordListener() {
            @Override
            public void onRecordStart(String s) {

            }

            @Override
            public void onRecordCompleted(String filePath, List<Integer> audioData, long duration) {
                recordFile = new File(filePath);
                recordDuration = duration;
                RecordNotifier.notifyStop(getActivity());
                if (duration < 1000L) {
                    playRecordHintAnimation();
                    stopRecordingState();
                }
            }

            @Override
            public void notifySampleResult(long duration, List<Integer> audioData) {
                int second = (int) (duration / 1000);
                if (second >= 30) {
                    recording = false;
                    stopRecordingState();
                    waveformView.setAudioData(audioData);
                    audioRecorder.stopRecording();
                    finishRecord();
                    waveformView.setVisibility(View.GONE);
                } else {
                    waveformView.setAudioData(audioData);
                }
            }

            @Override
            public void onRecordErrorListener(int errorCode) {
                recording = false;
                if (OnRecordListener.IO_ACCESS_ERROR == errorCode) {
                    // 错误回调 未获取SDCard 权限
                    DisplayUtils.showToast(getActivity(), R.string.sdcard_unavailable);
                } else if (OnRecordListener.IN_RECORD_ERROR == errorCode) {
                    // 错误回调 未获取录音权限
                    DisplayUtils.showToast(getActivity(), R.string.record_access_denied);
                }
                stopRecordingState();
            }
        });
    }

    /**
     * Starts the waveform, the 30 s countdown, the spinner and the frame animation together. The
     * start of the frame animation is skipped if it is already running.
     */
    private void showRecordingState() {
        recordHintText.setVisibility(View.VISIBLE);
        waveformLayout.setVisibility(View.VISIBLE);
        waveformView.start();
        countDownView.start(30);
        cockImage.setVisibility(View.VISIBLE);
        rotateImage.setVisibility(View.VISIBLE);
        rotateAnimator.start();
        captureSpanImage.setVisibility(View.GONE);
        if (cockWaveDrawable != null && !cockWaveDrawable.isRunning()) {
            cockWaveDrawable.start();
        }
    }

    /**
     * Can run more than once for the same recording, for example from onRecordCompleted and
     * finishRecord. A repeat call only hides views again and is skipped by the isRunning check.
     * end() moves the spinner to its final value at once.
     */
    private void stopRecordingState() {
        recordHintText.setVisibility(View.GONE);
        if (capturedImage == null) {
            captureSpanImage.setVisibility(View.VISIBLE);
            waveformLayout.setVisibility(View.VISIBLE);
        } else {
            captureSpanImage.setVisibility(View.GONE);
            waveformLayout.setVisibility(View.GONE);
        }
        waveformView.stop();
        cockImage.setVisibility(View.GONE);
        countDownView.stop();
        rotateImage.setVisibility(View.GONE);
        rotateAnimator.end();
        if (cockWaveDrawable != null && cockWaveDrawable.isRunning()) {
            cockWaveDrawable.stop();
        }
    }

    /**
     * Rebuilds the list with the null settings entry first, so message indices stay offset by one.
     * The empty-state image follows the incoming list, not the adapter.
     */
    public void refreshMessages(List<com.alibaba.wukong.im.Message> messageList) {
        messageAdapter.clearMessages();
        messageAdapter.addMessage(null);
        messageAdapter.addMessages(messageList);
        messageAdapter.notifyDataSetChanged();

        if (messageList == null || messageList.size() == 0) {
            emptyTipsImage.setVisibility(View.VISIBLE);
        } else {
            emptyTipsImage.setVisibility(View.GONE);
        }
    }

    /**
     * The pivot is in absolute pixels inside the image, at 50 dp by 16 dp. The image grows from 0
     * to 1 over 800 ms with overshoot, its end starts a 500 ms shrink back to 0, and when that
     * ends the image is set to GONE.
     */
    private void playRecordHintAnimation() {
        recordExtendedImage.setVisibility(View.VISIBLE);
        int pivotX = DisplayUtils.dpToPx(getActivity(), 50f);
        int pivotY = DisplayUtils.dpToPx(getActivity(), 16f);
        ScaleAnimation scaleShowAnimation = new ScaleAnimation(0, 1, 0, 1, pivotX, pivotY);
        scaleShowAnimation.setDuration(800);
        scaleShowAnimation.setInterpolator(new OvershootInterpolator());

        final ScaleAnimation scaleHideAnimation = new ScaleAnimation(1, 0, 1, 0, pivotX, pivotY);
        scaleHideAnimation.setDuration(500);
        scaleHideAnimation.setInterpolator(new OvershootInterpolator());
        scaleHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recordExtendedImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        scaleShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recordExtendedImage.startAnimation(scaleHideAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        recordExtendedImage.startAnimation(scaleShowAnimation);
    }

    /**
     * Redraws the current adapter contents without changing them.
     */
    public void refreshMessageList() {
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen ends any detail screen tracking. The camera controls come back
        // only in camera view with no photo attached.
        currentConversationId = null;
        if (capturedImage == null && displayStatus == EDisplayStatus.DISPLAY_CAMERA) {
            showCameraControls();
        }
        // Page timing for the analytics agent starts here and ends in onPause.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        // Both branches schedule the camera release, so the camera is always released after a
        // pause. A placeholder photo with a null bitmap makes saveCapturedImage do nothing.
        if (capturedImage != null) {
            saveCapturedImage(this.capturedImage.getBitmap(), capturedImage.getPath());
            uiHandler.sendEmptyMessageDelayed(MSG_RELEASE_CAMERA, 500);
        } else {
            resetToRecordView();
        }
    }

    /**
     * Starts an asynchronous release, removes the preview view and clears the field, so the next
     * resetToCamera builds a new one. A second call does nothing.
     */
    public void releaseCamera() {
        if (cameraPreview != null) {
            cameraPreview.releaseCameraAsync();
            cameraLayout.removeView(cameraPreview);
            cameraPreview = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void checkCamera() {
        if (cameraPreview != null) {

        }
    }

    /**
     * Does nothing when no preview exists. Otherwise it rebuilds the preview, and because
     * initCamera runs, the attached photo is cleared too.
     */
    public void reinitCamera() {
        if (cameraPreview != null) {
            releaseCamera();
            initCamera();
        }
    }

    /**
     * Drops the attached photo without touching any views or files.
     */
    public void clearCapturedImage() {
        capturedImage = null;
    }
}
