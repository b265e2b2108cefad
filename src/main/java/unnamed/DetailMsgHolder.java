/*
 * Binds one detail message row in a list: it downloads and shows the message image (an animated
 * GIF or a still bitmap, optionally blurred), the sender's nickname, the voice clip length, an
 * optional photo address and a countdown to 24 hours after the conversation was created. A tap on
 * the image opens it in a zoom fragment. A tap on the voice button steps a small state machine
 * (idle, loading, playing, paused) that is driven by callbacks from the application's audio
 * player. A long press lets the sender forward the message by local broadcast. The voice button
 * and the forward dialog call the fragment directly, so setFragment should run before either is
 * used.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.doraemon.audio.OnPlayListener;
import com.alibaba.wukong.im.User;
import com.selrovel.protocol.media.MediaIdEncodingException;
import com.sytefen.DetailActivity;
import com.sytefen.HaloApplication;
import com.sytefen.R;
import com.sytefen.fragment.DetailFragment;
import com.sytefen.fragment.MainFragment;
import com.sytefen.fragment.ZoomImageFragment;
import com.sytefen.util.SingleAudioMagician;
import com.sytefen.view.ScaleProgressBar;
import com.sytefen.view.TurnRoundView;
import com.sytefen.view.dialog.NiftyDialogBuilder;
import com.sytefen.widget.adapter.model.DetailMsgModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DetailMsgHolder extends BaseMemberHolder {

    /**
     * Playback states kept in playState. STATE_LOADING lasts from the play request until the
     * player reports state 1 or an error, and togglePlayback ignores taps during it.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_LOADING = 3;
    private static final String TAG = "DetailMsgHolder";
    private GifImageView gifImageView;
    private TextView nameView, durationView, timeView;
    private String nickname;

    /**
     * Set once the first image download starts, so later bind calls skip the download. gifData
     * holds the raw GIF bytes once they decode, for use by the zoom view.
     */
    private boolean gifLoaded;
    private byte[] gifData;

    private ScaleProgressBar progressBar;
    /**
     * Last progress value reported by the player, which togglePlayback passes to seekTo to resume.
     * It is reset to 0 when playback starts or ends, and when another path takes the player.
     */
    private int playPosition;

    private DetailMsgModel model;
    private int durationSeconds;

    private boolean timerRunning;

    /**
     * Player obtained from the application instance and shared with its other users.
     */
    private SingleAudioMagician audioMagician = HaloApplication.getInstance().getAudioMagician();

    private static final int MSG_LOADING_ANIM = 10011;
    private View voiceView, anchorView;
    private ImageView loadingImageView;
    private TurnRoundView turnRoundView;
    private TextView locationView;
    private ImageView locationIconView, timeIconView;
    /**
     * When false, bind leaves the countdown text untouched; set it through setRenderTimer before
     * bind.
     */
    private boolean renderTimer = true;

    /**
     * onTick rewrites the remaining time on each tick. onFinish asks the fragment for its burn
     * tips only while that fragment is visible.
     */
    private CountdownListener countdownListener = new CountdownListener() {
        @Override
        public void onTick(long remain) {
            timeView.setText(TimeFormatter.formatDuration(remain));
        }

        @Override
        public void onFinish() {
            if (fragment != null && fragment.isVisible()) {
                fragment.showBurnTips();
            }
        }
    };

    private DetailFragment fragment;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.detail_msg_view_img:
                case R.id.detail_msg_view_turnRound:
                    // Zoom works only while the name is shown and the message has an image path; a
                    // placeholder-avatar row has no path and returns here.
                    if (nameView.getVisibility() == View.VISIBLE && zoomFragment != null) {
                        if (TextUtils.isEmpty(model.getImagePath())) {
                            return;
                        }
                        try {
                            // Removing a zoom fragment that is still attached lets the same
                            // instance be added again below without an already-added error.
                            if (zoomFragment.isAdded()) {
                                fragment.getSupportManager().beginTransaction().remove(zoomFragment).commit();
                            }

                            AnalyticsHelper.logEvent(context, "check_big_image");
                            Drawable d = null;
                            byte[] gifbits = null;
                            // The GIF view can zoom only after its bytes have downloaded (gifData
                            // non-null). The still view wraps whatever bitmap it currently shows,
                            // including a blurred one.
                            if (view.getId() == R.id.detail_msg_view_img) {
                                if (gifData != null) {
                                    gifbits = gifData;
                                    d = new GifDrawable(gifData);
                                }
                            } else {
                                d = new BitmapDrawable(context.getResources(), turnRoundView.getBitmap());
                            }

                            if (d != null) {
                                zoomFragment.setImage(d, gifbits);
                                FragmentTransaction t = fragment.getSupportManager().beginTransaction();
                                t.setCustomAnimations(R.anim.big_image_show_anim, R.anim.big_image_hide_anim, R.anim.big_image_show_anim, R.anim.big_image_hide_anim);
                                // The cast needs the host activity to be a DetailActivity. The
                                // zoom goes on the back stack, so Back closes it.
                                int containerId = ((DetailActivity) fragment.getActivity()).containerId;
                                t.add(containerId, zoomFragment).addToBackStack("zoom").commit();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.detail_msg_view_voice:
                    togglePlayback();
                    break;
            }
        }
    };

    private int playState = STATE_IDLE;
    private String playingPath;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Sent 300 ms after a play request. If the player reached state 1 or failed first, the
            // message was removed or playState changed, so quick starts never show the spinner.
            if (msg.what == MSG_LOADING_ANIM && playState == STATE_LOADING) {
                voiceView.setBackgroundResource(R.drawable.loading);
                voiceView.startAnimation(rotateAnimation);
            }
        }
    };

    private Animation rotateAnimation;
    private Context context;
    private int audioState = 3;

    SingleAudioMagician.AudioStateListener audioListener = new SingleAudioMagician.AudioStateListener() {
        @Override
        public void onStateChanged(String path, int audioState) {
            Logger.logDebug(TAG, "play_listener:" + audioState);
            DetailMsgHolder.this.audioState = audioState;
            // A null path is ignored, and a path equal to playingPath is this holder's own clip,
            // which needs no reset.
            if (path != null && !path.equals(playingPath)) {
                /**
                 * 用播放路径过滤掉来自其他item的播放状态
                 */
                playState = STATE_IDLE;
                handler.removeMessages(MSG_LOADING_ANIM);
                voiceView.clearAnimation();
                voiceView.setBackgroundResource(R.drawable.start);
                playPosition = 0;
                progressBar.setProgressPercentage(0);
                progressBar.setVisibility(View.GONE);

            }
        }
    };

    private OnPlayListener playListener = new OnPlayListener() {

        // Highest progress seen for the current play; later callbacks with an equal or smaller
        // value are dropped.
        private int lastProgress;

        @Override
        public void onPlayStateListener(String mediaPath, int playerState) {

            // Only the player codes 1, 2, 3, 5 and 6 change the UI; any other code is ignored.
            // Code 1 ends loading: it cancels the delayed spinner message, stops the spinner and
            // shows the stop icon.
            switch (playerState) {
                case 1: {
                    lastProgress = 0;
                    playPosition = 0;
                    playState = STATE_PLAYING;
                    handler.removeMessages(MSG_LOADING_ANIM);
                    voiceView.clearAnimation();
                    voiceView.setBackgroundResource(R.drawable.stop);
                }
                break;
                // Codes 2 and 3 both move to paused with the start icon, so the next tap resumes.
                // Code 5 returns to playing.
                case 2:
                    playState = STATE_PAUSED;
                    voiceView.setBackgroundResource(R.drawable.start);
                    break;
                case 3:
                    playState = STATE_PAUSED;
                    voiceView.setBackgroundResource(R.drawable.start);
                    break;
                case 5:
                    playState = STATE_PLAYING;
                    voiceView.setBackgroundResource(R.drawable.stop);
                    break;
                // Code 6 resets to idle and hides the bar, and playPosition is 0, so the next tap
                // plays from the start.
                case 6:
                    playState = STATE_IDLE;
                    playPosition = 0;
                    voiceView.setBackgroundResource(R.drawable.start);
                    progressBar.setProgressPercentage(0f);
                    progressBar.setVisibility(View.GONE);
                    break;
            }


        }

        @Override
        public void onProgressListener(String mediaPath, int progress, int size) {

            // Progress counts only when it grows and the path matches this holder's clip. For
            // example, 3000 of size 12000 sets the bar to 0.25 and makes it visible.
            if ((lastProgress < progress) && !TextUtils.isEmpty(playingPath) && playingPath.equals(mediaPath)) {
                lastProgress = progress;
                playPosition = progress;
                progressBar.setProgressPercentage((float) progress / size);
                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void onPlayErrorListener(String mediaPath, int errorState) {
            // An error returns to idle but keeps playPosition, so a later tap seeks to the last
            // reported position.
            Logger.logDebug(TAG, "playState:" + errorState);
            Toast.makeText(context, "语音播放失败~~~", Toast.LENGTH_LONG).show();
            handler.removeMessages(MSG_LOADING_ANIM);
            voiceView.clearAnimation();
            voiceView.setBackgroundResource(R.drawable.start);
            playState = STATE_IDLE;
        }
    };

    public DetailMsgHolder(View itemView) {
        this(itemView, false);
    }

    /**
     * forNearby turns on blurring of the placeholder avatar and of downloaded still images; GIFs
     * are not blurred.
     */
    public DetailMsgHolder(View itemView, boolean forNearby) {
        super(itemView);

        this.needBlur = forNearby;
        bindViews();

        bindClickListeners();
        context = itemView.getContext();
        // The GIF view and the still view are squares of DisplayUtils.getImageSize. The row is
        // 32.5 dp taller than the image, and collapseAnchor later removes that extra height.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gifImageView.getLayoutParams();
        lp.height = lp.width = DisplayUtils.getImageSize(context);
        gifImageView.setLayoutParams(lp);

        RelativeLayout.LayoutParams tlp = (RelativeLayout.LayoutParams) turnRoundView.getLayoutParams();
        tlp.height = tlp.width = DisplayUtils.getImageSize(context);
        turnRoundView.setLayoutParams(tlp);

        ViewGroup.LayoutParams llp = itemView.getLayoutParams();
        llp.height = lp.height + DisplayUtils.dpToPx(context, 32.5f);
        itemView.setLayoutParams(llp);
        RelativeLayout.LayoutParams mRecordGuideLayParam = (RelativeLayout.LayoutParams) recordGuideView.getLayoutParams();
        mRecordGuideLayParam.height = DisplayUtils.getImageSize(context);
        recordGuideView.setLayoutParams(mRecordGuideLayParam);
        // One full turn every 300 ms, repeated until clearAnimation; it serves as the voice
        // loading spinner.
        rotateAnimation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        zoomFragment = new ZoomImageFragment();
        // One animation is reused for every image load in this holder; showLoading does not
        // restart it while it runs.
        loadingAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.image_loadding_anim);
        gifImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showForwardDialog();
                return true;
            }
        });
        turnRoundView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showForwardDialog();
                return true;
            }
        });
    }

    private void bindViews() {
        gifImageView = (GifImageView) itemView.findViewById(R.id.detail_msg_view_img);
        nameView = (TextView) itemView.findViewById(R.id.detail_msg_view_name);
        durationView = (TextView) itemView.findViewById(R.id.detail_msg_view_duration);
        timeView = (TextView) itemView.findViewById(R.id.detail_msg_view_time);
        progressBar = (ScaleProgressBar) itemView.findViewById(R.id.detail_msg_view_progress_bar);
        voiceView = itemView.findViewById(R.id.detail_msg_view_voice);
        anchorView = itemView.findViewById(R.id.detail_msg_view_anchor);
        recordGuideView = (TextView) itemView.findViewById(R.id.detail_record_guide_lay);
        loadingImageView = (ImageView) itemView.findViewById(R.id.detail_image_loadding_img);
        locationView = (TextView) itemView.findViewById(R.id.detail_msg_view_location);
        locationIconView = (ImageView) itemView.findViewById(R.id.detail_msg_view_location_img);
        timeIconView = (ImageView) itemView.findViewById(R.id.detail_msg_view_time_img);
        turnRoundView = (TurnRoundView) itemView.findViewById(R.id.detail_msg_view_turnRound);
        gifImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        turnRoundView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void bindClickListeners() {
        gifImageView.setOnClickListener(clickListener);
        turnRoundView.setOnClickListener(clickListener);
        voiceView.setOnClickListener(clickListener);
    }

    public void showForwardDialog() {
        // Does nothing without a context, a model or a message.
        if (context == null || model == null || model.getMessage() == null) {
            return;
        }
        // only the sender may forward the message
        if (model.getMessage().senderId() != AppPreferences.getInstance(context).getUserId()) {
            return;
        }
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
        DialogStyler.applyStyle(dialogBuilder, context);
        dialogBuilder
                .withMessage(context.getString(R.string.confirm_forward)).withoutTitle().withConfirmText(context.getString(R.string.forward))
                .withCancelText(context.getString(R.string.cancel))
                .setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bitmap bitmap = null;
                        // A copy of the shown bitmap is sent only when the message has an image
                        // path; placeholder rows send a null bitmap.
                        if (!TextUtils.isEmpty(model.getImagePath()) && turnRoundView != null && turnRoundView.getBitmap() != null) {
                            bitmap = Bitmap.createBitmap(turnRoundView.getBitmap());
                        }
                        dialogBuilder.dismiss();
                        Intent intent = new Intent();
                        intent.setAction("forward_message");
                        intent.putExtra("bitmap", bitmap);
                        intent.putExtra("image_path", model.getImagePath());
                        intent.putExtra("record_path", model.getRecordPath());
                        intent.putExtra("duration", model.getRecordDuration());
                        // The broadcast carries the image, the record path and the duration, and
                        // then the activity goes back. Both steps need the fragment to be set.
                        LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
                        fragment.getActivity().onBackPressed();

                    }
                }).setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder.dismiss();
            }
        }).show();
    }

    public void setFragment(DetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void bind(@NonNull ListItemModel model) {
        // The cast needs a DetailMsgModel; any other ListItemModel type throws ClassCastException.
        this.model = (DetailMsgModel) model;

        bindImage();

        bindNickname();

        bindDuration();
        bindLocation();
        if (renderTimer) {
            bindTimer();
        }

    }

    @Override
    public void recycle() {
        // Clearing the flag lets the next bindTimer start a countdown again.
        timerRunning = false;
    }

    private void bindImage() {
        // With no image path, a bundled avatar chosen by the conversation's creation time is
        // shown, passed through BlurTransformer with 30 when needBlur is set.
        if (TextUtils.isEmpty(model.getImagePath())) {
            turnRoundView.setVisibility(View.VISIBLE);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), AvatarResolver.getAvatarRes(model.getMessage().conversation().createdAt(), true));
            if (needBlur) {
                bitmap = new BlurTransformer(bitmap).blur(30);
            }
            turnRoundView.setBitmap(bitmap);
        } else {
            String imgUrl = model.getImagePath();
            // Media ids are turned into URLs. If encoding fails, the raw path is used as the URL.
            if (MediaUris.isMediaId(model.getImagePath())) {
                try {
                    imgUrl = MediaUris.toUrl(model.getImagePath());
                } catch (MediaIdEncodingException e) {
                    e.printStackTrace();
                }
            }
            // The image type is chosen by the text after the last dot, ignoring case, so "a/b.GIF"
            // goes to the GIF view. Without a dot, lastIndexOf returns -1 and the whole string is
            // compared.
            if (imgUrl.substring(imgUrl.lastIndexOf(".") + 1).equalsIgnoreCase("gif") && !gifLoaded) {
                gifImageView.setVisibility(View.VISIBLE);
                gifLoaded = true;
                showLoading();
                ByteDownloader.fetchBytes(imgUrl, new ByteDownloader.DownloadCallback() {
                    @Override
                    public void onFailure() {
                    }

                    @Override
                    public void onSuccess(byte[] data) {

                        // Bytes are kept only if they decode as a GIF. The image is set and the
                        // loader hidden only while the fragment is visible and attached; otherwise
                        // the loader stays on.
                        if (data != null) {
                            try {
                                GifDrawable gif = new GifDrawable(data);
                                gifData = data;
                                if (fragment != null && fragment.isVisible() && fragment.getActivity() != null) {
                                    gifImageView.setImageDrawable(gif);
                                    hideLoading();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                if (!gifLoaded) {
                    turnRoundView.setVisibility(View.VISIBLE);
                    gifLoaded = true;
                    showLoading();
                    ByteDownloader.fetchBytes(imgUrl, new ByteDownloader.DownloadCallback() {
                        @Override
                        public void onFailure() {
                        }

                        @Override
                        public void onSuccess(byte[] data) {

                            if (data != null) {
                                // After download, a still image is blurred only when needBlur is
                                // set, and it is applied only while the fragment is visible and
                                // attached.
                                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                if (fragment != null && fragment.isVisible() && fragment.getActivity() != null) {
                                    if (needBlur) {
                                        bitmap = new BlurTransformer(bitmap).blur(30);
                                    }
                                    turnRoundView.setBitmap(bitmap);
                                    hideLoading();
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    ZoomImageFragment zoomFragment;

    private boolean needBlur;


    private void bindNickname() {
        // The nickname is fetched once and kept in the field, so later binds reuse it without
        // another lookup. A lookup error leaves the name view unchanged.
        if (nickname != null) {
            nameView.setText(nickname);
        } else {
            List<Long> ids = new ArrayList<>(1);
            ids.add(model.getMessage().senderId());
            UserCache.getInstance(context).fetchUsersByIds(ids, new UserCache.UserLoadCallback() {
                @Override
                public void onError(String code, String reason) {

                }

                @Override
                public void onUsersLoaded(List<User> userList) {
                    if (userList != null && userList.size() > 0) {
                        User user = userList.get(0);
                        // An empty nickname falls back to a name built from the user's openId.
                        // Only the first user returned is used.
                        if (!TextUtils.isEmpty(user.nickname())) {
                            nickname = user.nickname();
                        } else {
                            nickname = NickHelper.nickFor(user.openId());
                        }
                        nameView.setText(nickname);
                    }
                }
            }, false);
        }
    }

    public String getNickname() {
        return nickname;
    }

    private void bindDuration() {
        // Converts milliseconds to whole seconds, rounded down and at least 1, then pads to two
        // digits: 4500 gives 04", 500 gives 01" and 12000 gives 12".
        durationSeconds = model.getRecordDuration() / 1000;
        durationSeconds = durationSeconds == 0 ? 1 : durationSeconds;
        durationView.setText((durationSeconds < 10 ? "0" + durationSeconds : durationSeconds) + "\"");
    }

    private void bindLocation() {
        com.alibaba.wukong.im.Message m = model.getMessage();
        // The location shows only when both the latitude and the longitude extensions are set.
        // Otherwise the time text and its icon get left margins of 5 dp and 20 dp and a bottom
        // margin of 30 dp, and the location views are hidden.
        if (m == null || TextUtils.isEmpty(m.extension("photoLatitude")) || TextUtils.isEmpty(m.extension("photoLongitude"))) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeView.getLayoutParams();
            layoutParams.setMargins(DisplayUtils.dpToPx(context, 5), 0, 0, DisplayUtils.dpToPx(context, 30));
            timeView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) timeIconView.getLayoutParams();
            timeLayoutParams.setMargins(DisplayUtils.dpToPx(context, 20), 0, 0, DisplayUtils.dpToPx(context, 30));
            timeIconView.setLayoutParams(timeLayoutParams);

            locationView.setVisibility(View.GONE);
            locationIconView.setVisibility(View.GONE);
        } else {
            locationIconView.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(m.extension("photoAddress"));
        }
    }

    private void bindTimer() {
        long createdAt = model.getMessage().conversation().createdAt();
        // Remaining time is 24 hours (86,400,000 ms) minus the conversation's age by server time.
        // A conversation created 1 hour ago gives 82,800,000 ms. The value goes negative once the
        // day has passed.
        long expire = 1000 * 60 * 60 * 24;
        long remain = expire - (AppPreferences.getInstance(context).getServerTime() - createdAt);
        timeView.setText(TimeFormatter.formatDuration(remain));
        // The text is refreshed on every bind, but a countdown starts only if none has been
        // started since the last recycle.
        if (!timerRunning) {
            startCountdown();
        }
    }

    public void startCountdown() {
        long createdAt = model.getMessage().conversation().createdAt();
        long remain = 1000 * 60 * 60 * 24 - (AppPreferences.getInstance(context).getServerTime() - createdAt);
        timeView.setText(TimeFormatter.formatDuration(remain));
        timerRunning = true;
        // Ticks every 1000 ms into countdownListener, starting from remain.
        CountdownTimer.start(remain, 1000, countdownListener);
    }

    private AnimationDrawable loadingAnimation;

    public void showLoading() {
        // Skips when the animation is already running, so overlapping loads do not restart it.
        if (loadingAnimation != null && !loadingAnimation.isRunning()) {
            loadingImageView.setVisibility(View.VISIBLE);
            loadingImageView.setImageDrawable(loadingAnimation);
            loadingAnimation.start();
        }
    }

    public void hideLoading() {
        loadingAnimation.stop();
        loadingImageView.setVisibility(View.GONE);
    }

    public void togglePlayback() {
        // STATE_LOADING has no case, so taps while loading are ignored.
        switch (playState) {

            case STATE_IDLE:
                AnalyticsHelper.logEvent(voiceView.getContext(), "click_to_listen_topic");

                playingPath = model.getRecordPath();
                if (MediaUris.isMediaId(playingPath)) {
                    try {
                        playingPath = MediaUris.toUrl(playingPath);
                    } catch (MediaIdEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Any reply clip played through the adapter's controller is stopped before this
                // clip starts or resumes.
                ReplyAudioController.getInstance(fragment.getAdapter()).stop();
                playState = STATE_LOADING;
                // A non-zero position left by an earlier play resumes from that point.
                if (playPosition > 0) {
                    audioMagician.seekTo(playingPath, playPosition, playListener);
                } else {
                    audioMagician.play(playingPath, playListener);
                }
                // The state listener is installed on each play, so this holder learns when another
                // path takes the player.
                audioMagician.setStateListener(audioListener);
                handler.sendEmptyMessageDelayed(MSG_LOADING_ANIM, 300);
                break;
            case STATE_PLAYING:
                audioMagician.pauseCurrent();
                break;
            case STATE_PAUSED:
                ReplyAudioController.getInstance(fragment.getAdapter()).stop();
                audioMagician.resumeCurrent();
                break;
        }

    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public void setRenderTimer(boolean renderTimer) {
        this.renderTimer = renderTimer;
    }

    public void setVoiceVisible(boolean show) {
        voiceView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setAnchorVisible(boolean show) {
        anchorView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setNameVisible(boolean show) {
        nameView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setDurationVisible(boolean show) {
        durationView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTimeVisible(boolean show) {
        timeView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * INVISIBLE keeps each view's space, so the row layout does not shift.
     */
    public void setContentVisible(boolean show) {
        timeView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        durationView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        nameView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        anchorView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        voiceView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        locationIconView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        timeIconView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        locationView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private TextView recordGuideView;
    public void setRecordGuideVisible(boolean show) {
        // Unlike the other visibility setters, hiding uses GONE, so the guide takes no space.
        recordGuideView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void collapseAnchor() {
        // Drops the anchor to zero height and the row back to the square image size, removing the
        // 32.5 dp added in the constructor.
        ViewGroup.LayoutParams lp = anchorView.getLayoutParams();
        lp.height = 0;
        anchorView.setLayoutParams(lp);
        ViewGroup.LayoutParams llp = itemView.getLayoutParams();
        llp.height = DisplayUtils.getImageSize(context);
        itemView.setLayoutParams(llp);
    }

    public void clearImage() {
        if (gifImageView != null) {
            gifImageView.setImageBitmap(null);
        }
    }

    /**
     * Acts like a tap on the voice button: it starts, pauses or resumes depending on playState.
     */
    public void playVoice() {
        togglePlayback();
    }

    private MainFragment.CaptureListener quickSendListener;
    public void setQuickSendListener(MainFragment.CaptureListener listener) {
        quickSendListener = listener;
    }

}
