/*
 * Shows one audio reply in a detail list and drives its playback. bind fills avatar, name and a
 * time line (looking up sender and reply target once per binding when data is missing), sets read
 * colors, and restores play state from the model, reattaching playbackListener to the shared
 * ReplyAudioController. Taps on avatar or audio go through AutoPlayHelper.playAt, which scrolls to
 * the row and calls resumePlayback on its holder to start, pause or resume. playbackListener moves
 * the model through LOADING, PLAYING, PAUSE and STOP. AutoPlayHelper is the controller's stop
 * listener and, after a stop, plays the next unplayed reply not sent by the current user.
 * setFragment must precede bind and taps.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.alibaba.doraemon.audio.OnPlayListener;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.wukong.im.User;
import com.sytefen.HaloApplication;
import com.sytefen.R;
import com.sytefen.fragment.DetailFragment;
import com.sytefen.view.ReplyAudioPlayView;
import com.sytefen.view.SimpleCircleImageView;
import com.sytefen.view.dialog.NiftyDialogBuilder;
import com.sytefen.widget.adapter.model.ReplyMsgModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReplyMsgHolder extends BaseMemberHolder {
    private static final String TAG = "ReplyMsgHolder";
    private ReplyAudioPlayView audioPlayView;
    private DetailFragment fragment;
    private SimpleCircleImageView avatarImage;
    private TextView usernameText;
    private TextView timeText;
    private View loadingView;
    private Animation loadingAnimation;
    private ReplyMsgModel model;
    private ReplyAudioController audioPlayManager;
    /**
     * Unsupported replies open the upgrade dialog; others go to the fragment only when one is
     * attached.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (model.isUnsupported()) {
                showUnsupportedDialog();
            } else {
                if (fragment != null) {
                    fragment.onReplyClicked(model);
                }
            }
        }
    };
    /**
     * Registered on both the audio view and the avatar, so both ids start playback through
     * autoPlay at the model's adapter index after logging an analytics event.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (model.isUnsupported()) {
                showUnsupportedDialog();
            } else {
                switch (v.getId()) {
                    case R.id.reply_audio_play_v:
                    case R.id.reply_user_avatar_img:
                        AnalyticsHelper.logEvent(v.getContext(), "click_to_listen_reply");
                        autoPlay.playAt(model, fragment.getAdapter().indexOfModel(model));
                        break;
                }
            }
        }
    };
    private Context context;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the holder; the loading
     * runnable is posted to it.
     */
    private Handler handler = new Handler();
    /**
     * Posted 300 ms after playback starts, so the spinner only shows when loading takes longer
     * than that; stopLoading and recycle cancel it.
     */
    private Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(loadingAnimation);
            audioPlayView.hideDurationText();
        }
    };
    private AppComponent appComponent;
    private User senderUser;
    private boolean userRequested;
    private ColorCache colorCache;
    /**
     * When true, playback from this holder leaves controller notifications off after state 1; bind
     * sets it true and clears it only when reattaching to the controller's current key, and
     * resumePlayback clears it when starting from STOP.
     */
    private boolean skipAutoPlay = false;
    private OnPlayListener playListener = new OnPlayListener() {
        @Override
        public void onPlayStateListener(String path, int state) {
            switch (state) {
                // onStart paused the controller with notifications off; here it is resumed with
                // notifications still off, the model becomes PLAYING, and notifications come back
                // on only when skipAutoPlay is false.
                case 1:
                    stopLoading();
                    audioPlayManager.setShouldNotify(false);
                    audioPlayManager.resume();
                    model.setState(ReplyMsgModel.State.PLAYING);
                    if (!skipAutoPlay) {
                        audioPlayManager.setShouldNotify(true);
                    }
                    break;
            }
        }

        @Override
        public void onProgressListener(String path, int position, int duration) {

        }

        @Override
        public void onPlayErrorListener(String path, int code) {
            Logger.logError(TAG, "onPlayErrorListener:" + path + "|code:" + code);
            // The row is reset to STOP and progress 0 before the controller's playback is stopped.
            onPlayStopped();
            audioPlayManager.stopPlayback(false);
        }
    };
    private long currentUserId;

    public ReplyMsgHolder(View itemView) {
        super(itemView);
        initViews();
        bindListeners();
        context = itemView.getContext();
        appComponent = HaloApplication.getInstance().getSettings();
        // One clockwise turn about the view's center every 400 ms, repeated without end; the
        // linear interpolator keeps the turning speed constant.
        loadingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(400);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setRepeatMode(Animation.RESTART);
        LinearInterpolator interpolator = new LinearInterpolator();
        loadingAnimation.setInterpolator(interpolator);
        colorCache = ColorCache.getInstance();
    }

    private void initViews() {
        audioPlayView = (ReplyAudioPlayView) itemView.findViewById(R.id.reply_audio_play_v);
        avatarImage = (SimpleCircleImageView) itemView.findViewById(R.id.reply_user_avatar_img);
        usernameText = (TextView) itemView.findViewById(R.id.reply_username_tv);
        timeText = (TextView) itemView.findViewById(R.id.reply_time_tv);
        loadingView = itemView.findViewById(R.id.reply_item_lay_loading);
    }

    private void bindListeners() {
        audioPlayView.setOnClickListener(avatarClickListener);
        avatarImage.setOnClickListener(avatarClickListener);
    }

    /**
     * Must run before bind or any tap, since both use the fragment and autoPlay comes from the
     * fragment's reply presenter.
     */
    public void setFragment(DetailFragment fragment) {
        this.fragment = fragment;
        autoPlay = fragment.getReplyPresenter();
    }

    /**
     * With no nickname, a per-conversation member index picks the avatar resource and default
     * name, and a non-empty phone is replaced by its contact-book name when one exists. With a
     * nickname, the text avatar is drawn and, when an avatar URL exists, the image is loaded and
     * the URL becomes the color key. A cached color under the key sets the audio background;
     * otherwise the default is set and a color load is started from the avatar's current bitmap.
     */
    private void bindSenderInfo(String phone) {
        if (TextUtils.isEmpty(model.getNickname())) {
            // Long.valueOf throws NumberFormatException if the conversation id is not a decimal
            // number.
            int num = HaloApplication.getInstance().getSettings().getMemberIndex(Long.valueOf(model.message.conversation().conversationId()).longValue(), model.getSenderId());
            avatarImage.setImageResource(AvatarResolver.getAvatarRes(num));
            String defaultName = NickHelper.nickFor(num);
            if (!TextUtils.isEmpty(phone)) {
                String name = ContactLoader.getInstance().getNameByPhone(phone);
                if (!TextUtils.isEmpty(name)) {
                    defaultName = name;
                }
            }
            usernameText.setText(defaultName);
            avatarColorKey = "anonymity" + num;
            Integer colorPrimary = colorCache.getColor(avatarColorKey);
            if (colorPrimary != null) {
                audioPlayView.setAudioPlayBackground(colorPrimary);
            } else {
                audioPlayView.setAudioPlayBackground(ReplyAudioPlayView.DEFAULT_BACKGROUND_COLOR);
                // No callback is passed, so a loaded color only shows when a later bind or
                // onProgress reads the cache under this key.
                colorCache.loadColor(avatarImage.getBitmap(), avatarColorKey, null);
            }
        } else {
            bindTextAvatar();
            if (!TextUtils.isEmpty(model.getAvatarUrl())) {
                ImageMagician imageMagician = HaloApplication.getInstance().getImageMagician();
                imageMagician.setImageDrawable(avatarImage, model.getAvatarUrl(), null);
                avatarColorKey = model.getAvatarUrl();
                Integer colorPrimary = colorCache.getColor(avatarColorKey);
                if (colorPrimary != null) {
                    audioPlayView.setAudioPlayBackground(colorPrimary);
                } else {
                    audioPlayView.setAudioPlayBackground(ReplyAudioPlayView.DEFAULT_BACKGROUND_COLOR);
                    colorCache.loadColor(avatarImage.getBitmap(), avatarColorKey, null);
                }
            }
            usernameText.setText(model.getNickname());
        }
    }

    /**
     * Draws the nickname's first character on a color derived from the nickname; the audio
     * background gets the same RGB at alpha 128, so "#FF0000" becomes argb(128, 255, 0, 0).
     */
    private void bindTextAvatar() {
        avatarImage.setImageBitmap(null);
        String text = NickHelper.firstCharOf(model.getNickname());
        String bgColor = AvatarColors.colorForNick(model.getNickname());
        int colorStr = Color.parseColor(bgColor);
        avatarImage.setDrawText(text);
        avatarImage.setDrawColor(colorStr);
        colorStr = Color.argb(128, Color.red(colorStr), Color.green(colorStr), Color.blue(colorStr));
        audioPlayView.setAudioPlayBackground(colorStr);
    }


    /**
     * True when either nickname or avatar URL is empty; bind then requests the sender from
     * UserCache.
     */
    private boolean lacksProfile() {
        return TextUtils.isEmpty(model.getNickname()) || TextUtils.isEmpty(model.getAvatarUrl());
    }

    /**
     * Reply-target lookup result and request flag for the current binding; recycle resets both.
     */
    private User replyToUser;
    private boolean replyToRequested;
    private AutoPlayHelper autoPlay;
    /**
     * Key under which ColorCache stores the avatar's color: "anonymity" plus the member index, or
     * the avatar URL.
     */
    private String avatarColorKey;

    @Override
    public void bind(@NonNull ListItemModel absDetailModel) {
        // Throws ClassCastException for any ListItemModel that is not a ReplyMsgModel.
        model = (ReplyMsgModel) absDetailModel;
        currentUserId = AppPreferences.getInstance(HaloApplication.getInstance()).getUserId();
        if (lacksProfile() && senderUser == null && !userRequested) {
            // Set before the async call, so repeated binds of one binding request the sender only
            // once; recycle clears it.
            userRequested = true;
            List<Long> userOpenId = new ArrayList<>(1);
            userOpenId.add(model.getSenderId());
            UserCache.getInstance(context).loadUsersByIds(userOpenId, new UserCache.UserLoadCallback() {

                @Override
                public void onUsersLoaded(List<User> users) {
                    if (users != null && users.size() > 0) {
                        User user = users.get(0);
                        // Compared with the model bound when the callback runs, so a result
                        // arriving after the holder was rebound to another sender is dropped.
                        if (user != null && user.openId() == model.getSenderId()) {
                            senderUser = user;

                            // The avatar URL is copied only together with a nickname; without one
                            // the model stays unchanged, but the user's mobile still goes to
                            // bindSenderInfo.
                            if (!TextUtils.isEmpty(user.nickname())) {
                                model.setDrawText(NickHelper.firstCharOf(user.nickname()));
                                model.setNickname(user.nickname());
                                if (!TextUtils.isEmpty(user.avatar())) {
                                    model.setAvatarUrl(AudioPathResolver.resolve(user.avatar()));
                                }
                            }
                            bindSenderInfo(user.mobile());
                        }
                    }
                }

                @Override
                public void onError(String code, String message) {
                }
            }, false);
        } else {
            bindSenderInfo((String) null);
        }
        // The controller is shared through getInstance for this adapter; AutoPlayHelper gets it
        // the same way.
        audioPlayManager = ReplyAudioController.getInstance(fragment.getAdapter());
        stopLoading();

        // Starts as true so nothing below enables auto-play notifications unless this row is
        // already the controller's current item.
        skipAutoPlay = true;
        if (model.getState() == ReplyMsgModel.State.STOP) {
            model.setProgress(0L);
            audioPlayView.setCurrentProgress(0);
        } else if (model.getState() == ReplyMsgModel.State.PAUSE) {
            audioPlayView.setCurrentProgress(model.getProgress());
            audioPlayManager.setListener(playbackListener);
        } else if (model.isActive()) {
            final String key = getModelKey();
            // The key is the model id as a string; a match means the controller already holds this
            // reply, so it rejoins playback instead of restarting.
            if (key.equals(audioPlayManager.getCurrentTag())) {
                skipAutoPlay = false;
                audioPlayManager.play(playbackListener, model, key);
            } else {
                // An active model the controller does not hold is reset to progress 0 and handed
                // to autoPlay, which scrolls to it and resumes its holder.
                model.resetState();
                audioPlayView.setCurrentProgress(0);
                autoPlay.playAt(model, fragment.getAdapter().indexOfModel(model));
            }
        }
        if (model.isUnsupported()) {
            Spannable timeSpan;
            String preTip = context.getString(R.string.from_tips);
            String timeStr = preTip + TimeFormatter.formatTimeAgo(fragment.getActivity(), model.getTime());
            timeSpan = new SpannableString(timeStr);
            // The prefix is red and the rest black: a prefix of length 4 colors [0, 4) red and [4,
            // end) black.
            timeSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, preTip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeSpan.setSpan(new ForegroundColorSpan(Color.BLACK), preTip.length(), timeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeText.setText(timeSpan);
        } else if (model.isFromMobile()) {
            timeText.setText(context.getString(R.string.mobile_reply) + " " + TimeFormatter.formatTimeAgo(fragment.getActivity(), model.getTime()));
        } else if (model.isFromMobileWebsite()) {
            timeText.setText(context.getString(R.string.mobile_website_reply) + " " + TimeFormatter.formatTimeAgo(fragment.getActivity(), model.getTime()));
        } else if (model.getReplyToId() == 0) {
            timeText.setText(TimeFormatter.formatTimeAgo(fragment.getActivity(), model.getTime()));
        } else {
            // The lookup runs once per binding; its result sets the text only if the user still
            // matches the bound model's reply target.
            if (replyToUser == null && !replyToRequested) {
                replyToRequested = true;
                List<Long> userOpenId = new ArrayList<>(1);
                userOpenId.add(model.getReplyToId());
                UserCache.getInstance(context).loadUsersByIds(userOpenId, new UserCache.UserLoadCallback() {

                    @Override
                    public void onUsersLoaded(List<User> users) {
                        if (users != null && users.size() > 0) {
                            User user = users.get(0);
                            if (user != null && user.openId() == model.getReplyToId()) {
                                replyToUser = user;
                                if (!TextUtils.isEmpty(user.nickname())) {
                                    timeText.setText(context.getString(R.string.reply) + " " + user.nickname() + " " + TimeFormatter.formatTimeAgo(fragment.getActivity(), model.getTime()));
                                } else {
                                    timeText.setText(TimeFormatter.formatTimeAgo(fragment.getActivity(), model.getTime()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                    }
                }, false);
            } else {
                // While the lookup is pending or after it failed, the name part is empty.
                String replyName = "";
                if (replyToUser != null) {
                    replyName = replyToUser.nickname();
                }
                timeText.setText(context.getString(R.string.reply) + " " + replyName + " " + TimeFormatter.formatTimeAgo(fragment.getActivity(), model.getTime()));
            }
        }
        if (model.getMessage() != null) {
            // Counts as read when already played, already read, or sent by the current user.
            if (model.isPlayed() || (model.getMessage().iHaveRead() || model.getMessage().senderId() == AppPreferences.getInstance(context).getUserId())) {
                setReadState();
            } else {
                setUnreadState();
            }
        }
        // Unsupported replies show the offline icon instead of a duration and get no audio source.
        if (model.isUnsupported()) {
            audioPlayView.hideDurationText();
            audioPlayView.setShowOfflineIcon(true);
        } else {

            long audioTime = model.getDuration();
            audioPlayView.setAudio(model.getAudioUrl(), audioTime);
            audioPlayView.setShowOfflineIcon(false);
        }
        audioPlayView.invalidate();
        itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Called by AutoPlayHelper.playAt on the holder bound to the chosen model. It retries the
     * color load, marks the message read, then acts on state: STOP starts from 0 with auto-play
     * notifications allowed, PAUSE resumes, PLAYING pauses; LOADING does nothing.
     */
    public void resumePlayback() {
        colorCache.loadColor(avatarImage.getBitmap(), avatarColorKey, null);
        if (model.getMessage() != null && !model.getMessage().iHaveRead()) {
            model.getMessage().read();
            setReadState();
        }
        ReplyMsgModel.State state = model.getState();
        switch (state) {
            case STOP:
                skipAutoPlay = false;
                model.setProgress(0);
                audioPlayManager.play(playbackListener, model, getModelKey());
                break;
            case PAUSE:
                audioPlayManager.resume();
                break;
            case PLAYING:
                audioPlayManager.pause();
                break;
        }
    }

    /**
     * Unless stopped, the controller's listener is cleared so its callbacks stop reaching a holder
     * that will be rebound. The lookup flags are reset so the next bind can request users again.
     */
    @Override
    public void recycle() {
        skipAutoPlay = true;
        handler.removeCallbacks(showLoadingRunnable);
        if (model.getState() != ReplyMsgModel.State.STOP) {
            audioPlayManager.setListener(null);
        }
        senderUser = null;
        userRequested = false;
        replyToUser = null;
        replyToRequested = false;
        avatarColorKey = null;
    }

    /**
     * Compares ids of this holder's model and the given one; the adapter can use it to find a
     * model's holder.
     */
    public boolean matches(ReplyMsgModel model) {
        return this.model.id == model.id;
    }

    private String getModelKey() {
        return String.valueOf(model.id);
    }

    /**
     * Besides graying the texts, setPlayed(true) makes AutoPlayHelper skip this reply when
     * requireUnplayed is set; unsupported replies are left as they are.
     */
    public void setReadState() {
        if (!model.isUnsupported()) {
            timeText.setTextColor(Color.GRAY);
            usernameText.setTextColor(Color.GRAY);
            audioPlayView.setTextGray();
            model.setPlayed(true);
        }
    }

    public void setUnreadState() {
        if (!model.isUnsupported()) {
            timeText.setTextColor(Color.BLACK);
            usernameText.setTextColor(Color.BLACK);
            audioPlayView.setTextBlack();
            model.setPlayed(false);
        }
    }


    public TextView getTimeText() {
        return timeText;
    }

    /**
     * Cancels a spinner still waiting to appear as well as one already showing, and brings back
     * the duration text.
     */
    private void stopLoading() {
        handler.removeCallbacks(showLoadingRunnable);
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        audioPlayView.showDurationText();
    }

    /**
     * Shared by the error callback and onStop: hides loading, sets STOP and resets the progress
     * bar.
     */
    public void onPlayStopped() {
        stopLoading();
        model.setState(ReplyMsgModel.State.STOP);
        audioPlayView.setCurrentProgress(0);
    }

    /**
     * onStart schedules the spinner, pauses the controller with notifications off, marks LOADING
     * and starts the view's player; the controller resumes once playListener reports state 1.
     */
    private ReplyAudioController.PlaybackListener playbackListener = new ReplyAudioController.PlaybackListener() {
        @Override
        public void onStart() {
            handler.postDelayed(showLoadingRunnable, 300);
            audioPlayManager.setShouldNotify(false);
            audioPlayManager.pause();
            model.setState(ReplyMsgModel.State.LOADING);
            audioPlayView.setAudio(model.getAudioUrl(), model.getDuration());
            audioPlayView.play(playListener);
        }

        @Override
        public void onProgress(long position) {
            // A row without a parent is detached from the list; a full adapter refresh is
            // requested.
            if (itemView.getParent() == null) {
                Logger.logDebug(TAG, "itemView parent null, we will invoke notifyDataSetChanged()");
                fragment.getAdapter().notifyDataSetChanged();
            }
            // Background on each tick: without an avatar URL, the nickname color at alpha 128;
            // with one, the default; a cached color under avatarColorKey overrides both.
            int bgColor;
            if (TextUtils.isEmpty(model.getAvatarUrl())) {
                bgColor = Color.parseColor(AvatarColors.colorForNick(model.getNickname()));
                bgColor = Color.argb(128, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
            } else {
                bgColor = ReplyAudioPlayView.DEFAULT_BACKGROUND_COLOR;
            }
            if (!TextUtils.isEmpty(avatarColorKey)) {
                Integer color = colorCache.getColor(avatarColorKey);
                if (color != null) {
                    bgColor = color;
                }
            }
            model.setProgress(position);
            audioPlayView.setAudioPlayBackground(bgColor);
            // The first progress tick also hides the spinner and shows the duration again.
            if (loadingView != null) {
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                audioPlayView.showDurationText();
            }
            audioPlayView.setCurrentProgress(position);
        }

        @Override
        public void onPause() {
            model.setState(ReplyMsgModel.State.PAUSE);
            audioPlayView.pause();
        }

        @Override
        public void onResume() {
            model.setState(ReplyMsgModel.State.PLAYING);
            audioPlayView.stop();
        }

        @Override
        public void onStop() {
            onPlayStopped();
        }
    };

    /**
     * Cancel only dismisses; confirm opens the string resource's address with ACTION_VIEW, then
     * dismisses.
     */
    private void showUnsupportedDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
        DialogStyler.applyStyle(dialogBuilder, context);
        dialogBuilder
                .withTitle(context.getString(R.string.download_new_version))
                .withMessage(context.getString(R.string.nonsupport))
                .withCancelText(context.getString(R.string.cancel))
                .withConfirmText(context.getString(R.string.confirm))
                .setCancelClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .setConfirmClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.new_version_url)));
                        context.startActivity(download);
                        dialogBuilder.dismiss();
                    }
                });
        dialogBuilder.show();
    }

    /**
     * Chains playback from reply to reply: after each stop it plays the nearest reply in the
     * search direction that passes the filters.
     */
    public static class AutoPlayHelper implements ReplyAudioController.StopListener {
        static final int MAX_SCAN = Integer.MAX_VALUE;
        boolean requireUnplayed = true; // skip replies already played
        boolean excludeSelf = true; // do not play self replies
        boolean searchUp = true; // search for replies above the current position
        public ReplyMsgModel nextModel; // The model to play next
        WeakReference<DetailFragment> fragmentRef;
        long selfUserId; // Current user's id
        ReplyAudioController audioPlayManager;
        int scanCount;
        /**
         * Cleared by playAt for a reply that is the user's own or already played; the next stop
         * then only sets it back and starts nothing. Tapping an own reply therefore plays it
         * alone.
         */
        boolean ready = true;

        public AutoPlayHelper(DetailFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            selfUserId = AppPreferences.getInstance(fragment.getActivity()).getUserId();
            audioPlayManager = ReplyAudioController.getInstance(fragment.getAdapter());
            audioPlayManager.setStopListener(this);
        }

        @Override
        public void onStopped(boolean stopAtOnce) {
            // A stop ends the chain when ready is false, when stopAtOnce is set, or when the scan
            // count has reached MAX_SCAN; each exit resets scanCount to 0.
            if (!ready) {
                ready = true;
                scanCount = 0;
                return;
            }
            if (stopAtOnce) {
                scanCount = 0;
                return;
            }
            // Post-increment compares the old count, then adds one for each chained step.
            if (scanCount++ >= MAX_SCAN) {
                scanCount = 0;
                return;
            }
            DetailFragment fragment = fragmentRef.get();
            if (fragment != null) {
                DetailAdapter adapter = fragment.getAdapter();
                // The search starts from the model that was playing; a negative index ends the
                // chain.
                int curPos = adapter.indexOfModel(nextModel);
                if (curPos < 0) {
                    scanCount = 0;
                    return;
                }
                // From here the upward search visits curPos-1 down to 0, skipping non-replies,
                // played ones (requireUnplayed) and own ones (excludeSelf). With curPos 5, a
                // header at 4, a played reply at 3 and another user's unplayed reply at 2, index 2
                // is chosen.
                nextModel = null; // Stays null if no next reply is found
                int nextPos = -1;
                if (searchUp) {
                    // Find the next reply, search up
                    for (int i = curPos - 1; i >= 0; i--) {
                        ListItemModel r = adapter.getModel(i);
                        if (r == null || !(r instanceof ReplyMsgModel)) {
                            continue;
                        }
                        ReplyMsgModel model = (ReplyMsgModel) r;
                        if ((requireUnplayed && model.isPlayed()) || (excludeSelf && model.getSenderId() == selfUserId)) {
                            // Skip played or own replies
                            continue;
                        }
                        // Get it, break
                        nextModel = model;
                        nextPos = i;
                        break;
                    }
                } else {
                    // Find the next reply, search down
                    for (int i = curPos + 1, count = adapter.getCount(); i < count; i++) {
                        ListItemModel r = adapter.getModel(i);
                        if (r == null || !(r instanceof ReplyMsgModel)) {
                            continue;
                        }
                        ReplyMsgModel model = (ReplyMsgModel) r;
                        if ((requireUnplayed && model.isPlayed()) || (excludeSelf && model.getSenderId() == selfUserId)) {
                            // Skip played or own replies
                            continue;
                        }
                        // Get it, break
                        nextModel = model;
                        nextPos = i;
                        break;
                    }
                }
                if (nextModel != null) {
                    playAt(nextModel, nextPos);
                }
            }
        }

        /**
         * Ignores null. If the row's holder is bound, resumePlayback starts, pauses or resumes it.
         * If not, nextModel is cleared and the model carries LOADING into its next bind.
         */
        public void playAt(ReplyMsgModel model, int position) {
            if (model == null) {
                return;
            }
            ready = !(model.getSenderId() == selfUserId || model.isPlayed());
            nextModel = model;
            DetailFragment fragment = fragmentRef.get();
            if (fragment != null) {
                DetailAdapter adapter = fragment.getAdapter();
                // Scrolling first gives findReplyHolder a chance to find the row's holder.
                fragment.scrollToPositionIfNeeded(position, 0);
                ReplyMsgHolder holder = adapter.findReplyHolder(model);
                if (holder == null) {
                    nextModel = null;
                    model.setState(ReplyMsgModel.State.LOADING);
                } else {
                    holder.resumePlayback();
                }
            }
        }

        /**
         * Clears the chain's current model, then stops both the controller and the application's
         * audio player.
         */
        public void stop() {
            nextModel = null;
            audioPlayManager.stop();
            HaloApplication.getInstance().getAudioMagician().stop();
        }
    }
}
