/*
 * A conversation detail screen that lists a Conversation's messages from the IM engine and lets
 * the user reply with recorded voice messages. History arrives in pages through HistoryCallback
 * and is appended to the DetailAdapter, while live messages pass a duplicate check and are
 * inserted at index 2, below the two header models. Replying works in two ways: tapping the reply
 * button animates it into a separate record page, or holding it for 400 ms starts an inline
 * recording through the handler. Finished recordings are built into audio messages and sent. A
 * proximity sensor switches playback between speaker and earpiece and restarts the current reply.
 * setConversation has to run before onActivityCreated unless saved state supplies the
 * conversation.
 */
package com.sytefen.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.doraemon.audio.OnRecordListener;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.MessageBuilder;
import com.alibaba.wukong.im.MessageContent;
import com.selrovel.halo.client.IDLHaloBizService;
import com.selrovel.idl.client.ServiceFactory;
import com.sytefen.HaloApplication;
import com.sytefen.R;
import com.sytefen.support.VoiceModeManager;
import com.sytefen.util.SingleAudioMagician;
import com.sytefen.view.DetailWaveView;
import com.sytefen.widget.adapter.model.DetailMsgModel;
import com.sytefen.widget.adapter.model.ReplyMsgModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.ListItemModel;
import unnamed.AnalyticsHelper;
import unnamed.AppPreferences;
import unnamed.AudioPathResolver;
import unnamed.AudioRouteHelper;
import unnamed.ConversationMemberCache;
import unnamed.ConversationUnreadManager;
import unnamed.CountdownTimer;
import unnamed.DetailAdapter;
import unnamed.DetailMsgHolder;
import unnamed.DisplayUtils;
import unnamed.Logger;
import unnamed.MainThreadCallback;
import unnamed.MainThreadHandler;
import unnamed.MembersListModel;
import unnamed.NickHelper;
import unnamed.RecordNotifier;
import unnamed.ReplyAudioController;
import unnamed.ReplyMsgHolder;
import unnamed.VibrationHelper;

/**
 * Listens to its own proximity sensor events. It registers in onResume and unregisters in onPause
 * and onDestroyView, so events arrive only while the fragment is resumed.
 */
public class DetailFragment extends Fragment implements SensorEventListener {

    public static final String TAG = "DetailFragment";
    /**
     * Bundle key for the DetailMsgModel held at adapter index 0, which is the only state saved
     * across recreation.
     */
    private static final String SAVE_STATE_KEY = "detailfragment_savestate_dmm";
    /**
     * Serves as both the page size of every history request and the item count at which scrolling
     * starts loading more. With 50 items, a load fires once the last visible index passes 35.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Posted 400 ms after the reply button goes down. If the finger is still down when it is
     * handled, an inline long-press recording starts.
     */
    private static final int MSG_RECORD_START = 1001;
    private static final int MSG_REFRESH_HOLDER = 1002;
    private static final int MSG_REFRESH_ITEM = 1003;
    /**
     * notifySampleResult ends a recording once the whole seconds elapsed reach this value, which
     * means at 15000 ms and not at 14999 ms.
     */
    private static final int MAX_RECORD_SECONDS = 15;
    /**
     * Readings from 0 up to but not including this value, and also below the sensor's maximum
     * range, count as the phone being held to the ear.
     */
    private static final float PROXIMITY_THRESHOLD = 5.0f;

    private RecyclerView messageList;
    private View replyButton;
    private LinearLayout recordPage;
    private View closeButton;
    private View recordButton;
    private TextView toUserText;
    private View recordRotateImage;
    private DetailWaveView waveView;
    private LinearLayout replyGuideLayout;

    /**
     * The cursor passed to the next history request. It stays null until the first non-empty page
     * arrives, and after that it holds the last message of the most recent page once that page has
     * been reversed.
     */
    private com.alibaba.wukong.im.Message oldestMessage;
    /**
     * Stops overlapping history requests. It is set before each request and cleared by
     * HistoryCallback on both success and error.
     */
    private boolean loadingHistory;
    /**
     * Members are loaded lazily on the first successful send and reused afterwards. An empty list
     * counts as not loaded.
     */
    private List<Member> conversationMembers;
    /**
     * Set when the finger is released outside the pressed button's bounds. onRecordCompleted then
     * drops the audio file instead of sending it.
     */
    private boolean recordCancelled;
    private Animation recordRotateAnim;

    private boolean nearEar;
    /**
     * In speaker mode the first sensor event after the fragment is created is ignored. The flag is
     * never set back to true, so later resumes do not skip again.
     */
    private boolean skipFirstProximity = true;

    private DetailAdapter messageAdapter;
    private AudioRouteHelper.AudioRouteController audioRouter;
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    private Conversation conversation;
    /**
     * The user id the next recording is addressed to, where 0 means an unaddressed reply. It is
     * reset to 0 after each recording ends.
     */
    private long replyToUid;
    /**
     * Created in onActivityCreated. The handler, the reply button, startReplyTo and
     * onSensorChanged all dereference it, so none of them may run before that point.
     */
    private ReplyMsgHolder.AutoPlayHelper replyPresenter;

    private View maskView;
    /**
     * Both rectangles are created lazily on the first touch from the button's size at that moment.
     * They use button-local coordinates to match MotionEvent.getX and getY.
     */
    private Rect replyButtonRect;
    private Rect recordButtonRect;

    /**
     * While false, onDestroyView clears the conversation's unread count and broadcasts a list
     * refresh.
     */
    private boolean keepConversation = false;

    /**
     * The X position of the last ACTION_DOWN on the record page. ACTION_UP compares against it to
     * detect a rightward swipe.
     */
    float touchDownX;
    private AnimationSet replyEnterAnimation;
    private AnimationSet replyExitAnimation;
    /**
     * The reply button's center in window coordinates, together with the target point of the reply
     * animation. All four values are filled once by computeReplyCenter.
     */
    private int replyCenterX;
    private int replyCenterY;
    private int screenHalfWidth;
    private int screenHalfHeight;
    /**
     * A separate detail view inserted at the top of recordPage. It is not the list's own holder at
     * adapter position 0, which several methods look up through findViewHolderForPosition.
     */
    private DetailMsgHolder detailHolder;
    private boolean recording;
    private Animation replyListShowAnim;
    private Animation replyListDismissAnim;
    private SingleAudioMagician audioRecorder;
    private ConversationUnreadManager conversationHelper;

    /**
     * True only during a long-press recording that was started by MSG_RECORD_START. It makes
     * ACTION_UP on the reply button and the time-limit handler take the inline-recording path.
     */
    private boolean longPressed = false;
    /**
     * False from reply-button ACTION_DOWN until either release or the start of a long press. A
     * MSG_RECORD_START that arrives after a tap therefore finds it true and does nothing.
     */
    boolean touchReleased = true;
    /**
     * Created in a field initializer, so it is bound to the Looper of the thread that constructs
     * the fragment. All three message kinds change views and must run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Long-press start. touchReleased is set back to true so a second queued
            // MSG_RECORD_START cannot start again, and longPressed routes the later ACTION_UP into
            // the recording branch instead of opening the reply page.
            if (msg.what == MSG_RECORD_START) {
                if (!touchReleased) {
                    VibrationHelper.vibrate(getActivity());
                    longPressed = true;
                    recording = true;
                    recordCancelled = false;
                    touchReleased = true;
                    waveView.show();
                    setupRecordListener();
                    // The holder is normally created in onActivityCreated. The check covers the
                    // case where it does not exist yet before its content is hidden.
                    if (detailHolder == null) {
                        addDetailHolder();
                    }
                    // Unlike the tap path, the record page is shown here without animation, and
                    // the message list is removed from layout while recording.
                    detailHolder.setContentVisible(false);
                    recordPage.setVisibility(View.VISIBLE);
                    messageList.setVisibility(View.GONE);
                }
            }

            // Toggles playback of the record page's detail holder, if there is one.
            if (msg.what == MSG_REFRESH_HOLDER) {
                if (detailHolder != null) {
                    detailHolder.togglePlayback();
                }
            }

            // Stops whatever ReplyAudioController is playing and restarts the presenter's queued
            // model at its current adapter index. Nothing happens when no model is queued.
            if (msg.what == MSG_REFRESH_ITEM) {
                if (getReplyPresenter().nextModel != null) {
                    ReplyAudioController.getInstance(messageAdapter).stop();
                    getReplyPresenter().playAt(getReplyPresenter().nextModel, messageAdapter.indexOfModel(getReplyPresenter().nextModel));
                }
            }

        }
    };

    /**
     * Clears ReplyMsgModel's shared state and creates the adapter at construction. getAdapter and
     * setQuickSendListener therefore work before any view exists.
     */
    public DetailFragment() {
        ReplyMsgModel.reset();
        messageAdapter = new DetailAdapter(this);
    }

    /**
     * Has to be called before onActivityCreated on a fresh start, because that method requests
     * history from this conversation straight away.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_page, container, false);
        bindViews(view);
        initCloseButton();

        long beginTime = SystemClock.uptimeMillis();
        Log.i(TAG, "inject time:   " + (SystemClock.uptimeMillis() - beginTime));

        conversationHelper = ConversationUnreadManager.getInstance();

        // Paging trigger. Lists shorter than PAGE_SIZE never load more. For example, 50 items with
        // last visible index 36 gives 0.72, which is above 0.7, so the next page is requested.
        // loadingHistory absorbs the repeated calls that further scrolling produces.
        messageList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load older messages once the list is scrolled past 70% of a full page
                int itemCount = messageAdapter.getItemCount();
                if (itemCount >= PAGE_SIZE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItem / (float) itemCount > 0.7f) {
                        loadMoreMessages();
                    }
                }
            }
        });

        // The recorder instance comes from the application object. setupRecordListener replaces
        // its callbacks each time a recording begins, and onDestroyView detaches its state
        // listener.
        audioRecorder = HaloApplication.getInstance().getAudioMagician();
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // longPressed is cleared on every event from the record-page button. A recording
                // started here therefore always takes the non-long-press branch when it hits the
                // time limit.
                longPressed = false;
                handleRecordTouch(event);
                return true;
            }
        });

        initTouchListeners();

        // Sets the initial guide state. At this point the adapter usually holds no more than the
        // header models.
        updateGuideVisibility();
        return view;
    }

    private void bindViews(View view) {
        messageList = (RecyclerView) view.findViewById(R.id.detail_page_recyclerview);
        replyButton = view.findViewById(R.id.detail_page_replybtn);
        recordPage = (LinearLayout) view.findViewById(R.id.detail_page_recordPage);
        closeButton = view.findViewById(R.id.detail_page_close);
        recordButton = view.findViewById(R.id.detail_page_recordbtn);
        toUserText = (TextView) view.findViewById(R.id.detail_page_touser);
        recordRotateImage = view.findViewById(R.id.detail_page_recordRotateImg);
        waveView = (DetailWaveView) view.findViewById(R.id.detail_page_wave_view);
        replyGuideLayout = (LinearLayout) view.findViewById(R.id.detail_page_reply_guide_lay);
        maskView = view.findViewById(R.id.detail_mask_view);
    }

    private void initCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is ignored while recording, so the page cannot animate away under an
                // active recording.
                if (!recording) {
                    showReplyButton();
                }
            }
        });
    }

    /**
     * Each call creates a fresh audio router and requests audio focus. The literal 3 is
     * SensorManager.SENSOR_DELAY_NORMAL.
     */
    private void registerProximitySensor() {
        audioRouter = AudioRouteHelper.create(HaloApplication.getInstance());
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, proximitySensor, 3);
        audioRouter.requestAudioFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mask may have been left visible by an earpiece switch before the pause, so it is
        // cleared on every resume.
        hideMask();

        registerProximitySensor();
    }

    /**
     * Press and hold on the record page's own button. Down marks recording, installs the recorder
     * callbacks and starts the rotating ring. Move toggles the wave view's tip by whether the
     * finger is inside the button. Up, cancel or outside stops the recorder and returns to the
     * reply button.
     */
    private void handleRecordTouch(MotionEvent event) {
        if (recordButtonRect == null) {
            recordButtonRect = new Rect();
            recordButtonRect.set(0, 0, recordButton.getWidth(), recordButton.getHeight());
        }

        float x = event.getX();
        float y = event.getY();
        int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                VibrationHelper.vibrate(getActivity());
                recording = true;
                recordCancelled = false;

                recordButton.setBackgroundResource(R.drawable.recording_touched);
                setupRecordListener();
                recordRotateImage.setVisibility(View.VISIBLE);
                // The rotation animation is loaded once and reused for every later press.
                if (recordRotateAnim == null) {
                    recordRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.record_rotate_anim);
                }
                // The detail holder's content and record guide are hidden during recording so the
                // wave view stands alone.
                if (detailHolder != null) {
                    detailHolder.setContentVisible(false);
                    detailHolder.setRecordGuideVisible(false);
                }
                waveView.show();
                recordRotateImage.startAnimation(recordRotateAnim);
                waveView.showTip();
                Logger.logDebug(TAG, "action_down setRecordTip:true");
                break;

            case MotionEvent.ACTION_MOVE:
                // The tip flag is true whenever the finger is outside the button's own bounds,
                // which is also the condition that cancels on release.
                if (!recordButtonRect.contains((int) x, (int) y)) {
                    waveView.setRecordTip(true);
                } else {
                    waveView.setRecordTip(false);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // The stop work only runs if a recording is active. A release after a timeout
                // already cleared recording only hides the tip.
                if (recording) {
                    waveView.hide();
                    recording = false;
                    // Release outside the button marks the recording cancelled before
                    // stopRecording, so onRecordCompleted discards the file.
                    if (!recordButtonRect.contains((int) x, (int) y)) {
                        recordCancelled = true;
                    }
                    audioRecorder.stopRecording();
                    recordButton.setBackgroundResource(R.drawable.record_normal);
                    recordRotateImage.clearAnimation();
                    recordRotateImage.setVisibility(View.GONE);
                    // Goes through the close listener. Since recording is already false, this runs
                    // showReplyButton and animates the page away.
                    closeButton.performClick();
                    replyToUid = 0;
                }
                waveView.hideTip();
                break;
        }
    }

    private void initTouchListeners() {

        // Separates a tap from a long press. A release within 400 ms of down opens the animated
        // reply page. Holding longer lets MSG_RECORD_START begin an inline recording, and
        // releasing then sends or cancels it and returns to the list.
        replyButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (replyButtonRect == null) {
                    replyButtonRect = new Rect();
                    replyButtonRect.set(0, 0, replyButton.getWidth(), replyButton.getHeight());
                }

                float x = event.getX();
                float y = event.getY();
                int action = MotionEventCompat.getActionMasked(event);

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchReleased = false;
                        // Reply-button ACTION_DOWN arms the long-press timer. The message is not
                        // removed on release; touchReleased alone keeps it from acting.
                        handler.sendEmptyMessageDelayed(MSG_RECORD_START, 400);
                        waveView.showTip();
                        hideGuide();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The cancel tip only changes once a long-press recording is running.
                        if (recording) {
                            if (!replyButtonRect.contains((int) x, (int) y)) {
                                waveView.setRecordTip(true);
                            } else {
                                waveView.setRecordTip(false);
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        waveView.hideTip();
                        // A release with no long press counts as a tap. touchReleased is set
                        // before opening the reply page so the pending timer message does nothing.
                        if (!longPressed) {
                            touchReleased = true;
                            startReplyTo("");

                            AnalyticsHelper.logEvent(getActivity(), "click_to_reply_topic");
                        } else {
                            // A long press had started recording, so any auto-play of replies that
                            // was under way is stopped.
                            replyPresenter.stop();
                        }

                        // Finishes the inline recording. Releasing outside the reply button
                        // cancels it first, and showMessageList then stops the recorder and
                        // restores the list.
                        if (recording && longPressed) {
                            longPressed = false;
                            if (!replyButtonRect.contains((int) x, (int) y)) {
                                recordCancelled = true;
                            }

                            showMessageList();
                        }
                        longPressed = false;
                        break;

                }
                return true;
            }
        });

        // A rightward swipe across the record page closes it. Any positive delta counts: down at
        // 100 and up at 101 gives 1 px, which closes it. The listener consumes all events, so
        // touches do not pass through to views underneath.
        recordPage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getAction is not masked here, so multi-touch pointer actions fall through
                // without effect.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        float moveX = event.getX() - touchDownX;
                        if (moveX > 0) {
                            showReplyButton();
                        }

                        touchDownX = 0;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Returns from an inline long-press recording to the list. detailHolder must already exist,
     * which the MSG_RECORD_START handler ensures.
     */
    private void showMessageList() {
        messageList.setVisibility(View.VISIBLE);
        detailHolder.setContentVisible(true);
        recordPage.setVisibility(View.GONE);
        waveView.hide();
        recording = false;
        audioRecorder.stopRecording();
        updateGuideVisibility();
        replyToUid = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the first adapter model is written to the bundle. The remaining models are loaded
        // again from history after recreation.
        saveDetailState(outState);
    }

    @Override
    public void onActivityCreated(@NonNull Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            restoreDetailState(savedInstanceState);
        }

        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageList.setAdapter(messageAdapter);

        // The first page reads only locally stored audio messages. Later pages use
        // listPreviousMessages with no type filter. The true flag delays adding the page by 100
        // ms.
        loadingHistory = true;
        conversation.listPreviousLocalMessages(oldestMessage, PAGE_SIZE, MessageContent.MessageContentType.AUDIO,
                new HistoryCallback(this, true));

        addDetailHolder();

        AuthInfo authInfo = IMEngine.getIMService(AuthService.class).latestAuthInfo();
        // A missing auth record or an open id of 0 triggers the same local kick-out broadcast.
        if (authInfo == null || authInfo.getOpenId() == 0) {
            sendKickOutBroadcast();
        }

        replyPresenter = new ReplyMsgHolder.AutoPlayHelper(this);

    }

    public void sendKickOutBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.alibaba.wukong.auth.KICKOUT");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Clears this conversation's unread count, when there is one, and then asks listeners of
     * "action_refresh" to reload.
     */
    public void notifyRefresh() {
        if (conversation != null) {
            conversationHelper.clearUnread(conversation);
        }
        Intent intent = new Intent();
        intent.setAction("action_refresh");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    public void setQuickSendListener(MainFragment.CaptureListener quickSendMessageListener) {
        messageAdapter.setSendListener(quickSendMessageListener);
    }

    /**
     * Uses oldestMessage as the cursor. When a request is already in flight, the call does
     * nothing.
     */
    private void loadMoreMessages() {
        if (!loadingHistory) {
            loadingHistory = true;
            conversation.listPreviousMessages(oldestMessage, PAGE_SIZE, new HistoryCallback(this, true));
        }
    }

    /**
     * Converts messages to ReplyMsgModels. Tag 1 is skipped, audio messages get a full model, and
     * other content uses the generic constructor. A tailHandNotice of true appends the batch in
     * order. False inserts each model at index 2, which reverses a batch: for [a, b], a goes to 2
     * and then b goes to 2, leaving b above a.
     */
    private void addMessages(List<com.alibaba.wukong.im.Message> msgs, boolean tailHandNotice) {
        if (msgs != null && msgs.size() > 0) {
            List<ReplyMsgModel> models = new ArrayList<>(msgs.size());
            for (com.alibaba.wukong.im.Message msg : msgs) {
                if (msg.tag() != 1) {

                    if (msg.messageContent().type() == MessageContent.MessageContentType.AUDIO) {
                        String from = msg.extension("from");
                        String replyToUidString = msg.extension("replyToUid");
                        long replyToUidLong = 0;
                        // A missing replyToUid extension leaves 0, meaning unaddressed. A
                        // non-numeric value drops the whole message through continue.
                        if (!TextUtils.isEmpty(replyToUidString)) {
                            try {
                                replyToUidLong = Long.parseLong(replyToUidString);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                        long senderId = msg.senderId();
                        // Received audio carries no title or sender nick at this stage, so both
                        // are passed as null.
                        String title = null;
                        String senderNick = null;

                        MessageContent.AudioContent audioContent = (MessageContent.AudioContent) msg.messageContent();
                        ReplyMsgModel msgModel = new ReplyMsgModel(senderId, replyToUidLong, msg.createdAt(),
                                audioContent.duration(), title, senderNick, AudioPathResolver.resolve(audioContent.url()),
                                null, from, msg.messageId(),msg);
                        models.add(msgModel);

                    } else {
                        ReplyMsgModel msgModel = new ReplyMsgModel(msg,true);
                        models.add(msgModel);
                    }
                }
            }

            if (tailHandNotice) {
                messageAdapter.addModels(models);
            } else {
                for (ReplyMsgModel model : models) {
                    messageAdapter.insertModel(model, 2);
                }
            }

            // Runs only when the batch was non-empty, even if every message in it was filtered
            // out.
            updateGuideVisibility();
        }
    }

    /**
     * Two models are the header pair. A count of three or more means at least one reply exists, so
     * the guide is hidden. Otherwise the guide shows only when the conversation's latest message
     * came from someone other than the current user, for example count 2 with the latest message
     * from another user.
     */
    private void updateGuideVisibility() {
        if (messageAdapter.getCount() > 2) {
            replyGuideLayout.setVisibility(View.GONE);
        } else {
            if (conversation != null && conversation.latestMessage() != null
                    && conversation.latestMessage().senderId() != AppPreferences.getInstance(getActivity()).getUserId()) {
                replyGuideLayout.setVisibility(View.VISIBLE);
            } else {
                replyGuideLayout.setVisibility(View.GONE);
            }
        }
    }

    private void hideGuide() {
        replyGuideLayout.setVisibility(View.GONE);
    }

    public DetailAdapter getAdapter() {
        return messageAdapter;
    }

    /**
     * Nulling the manager after unregistering keeps onDestroyView from unregistering a second
     * time.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    /**
     * Tear-down. Unread counts are cleared unless kept, playback and the countdown are stopped,
     * the recorder's listener is detached before stopping it, the adapter and the holder image are
     * cleared, and the sensor is unregistered if onPause has not already done so.
     */
    @Override
    public void onDestroyView() {
        if (!keepConversation) {
            notifyRefresh();
        }

        // The stop listener is removed before release so releasing does not call back into this
        // fragment.
        ReplyAudioController.getInstance(messageAdapter).setStopListener(null);
        ReplyAudioController.getInstance(messageAdapter).release();
        CountdownTimer.reset();

        if (audioRouter != null) {
            audioRouter.requestAudioFocus();
        }

        audioRecorder.setStateListener(null);
        audioRecorder.stopCurrent();

        if (messageAdapter != null) {
            messageAdapter.clearModels();
        }
        if (detailHolder != null) {
            detailHolder.clearImage();
        }

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }

        super.onDestroyView();
    }

    /**
     * Computes the reply button's center and the target point of the reply animation once.
     */
    private void computeReplyCenter() {
        // A zero X means the values have not been measured yet. The first call after layout fixes
        // them for the rest of the fragment's life.
        if (replyCenterX == 0) {
            int[] location = new int[2];
            replyButton.getLocationInWindow(location);
            // Example: a 175 px button at window position (900, 1700) gives a center of (987,
            // 1787), since 175 / 2 is 87 in integer division.
            replyCenterX = location[0] + replyButton.getWidth() / 2;
            replyCenterY = location[1] + replyButton.getHeight() / 2;

            screenHalfWidth = DisplayUtils.getScreenWidth(getActivity()) / 2;
            // The vertical target is the mean of screen height and width. On a 1080 x 1920 screen
            // the target is (540, 1500), so the example button travels by (-447, -287).
            screenHalfHeight = (DisplayUtils.getScreenHeight(getActivity()) + DisplayUtils.getScreenWidth(getActivity())) / 2;
        }
    }

    /**
     * Builds the record page's copy of the detail view from adapter model 0, with its render timer
     * off and its anchor collapsed. The view is placed at index 0 of recordPage, above the record
     * controls.
     */
    private void addDetailHolder() {
        View viewHolder = LayoutInflater.from(getActivity()).inflate(R.layout.detail_msg_view, recordPage, false);
        detailHolder = new DetailMsgHolder(viewHolder, true);
        detailHolder.setFragment(this);
        detailHolder.setRenderTimer(false);
        detailHolder.bind(messageAdapter.getModel(0));
        detailHolder.collapseAnchor();
        CountdownTimer.reset();
        recordPage.addView(viewHolder, 0);
    }

    /**
     * Opens the animated reply page for an optional addressee. It stops auto-play, disables the
     * reply button until the exit animation re-enables it, starts the holder's countdown, and then
     * moves and scales the reply button toward the target point while the list fades out.
     */
    private void startReplyTo(String senderName) {
        replyPresenter.stop();

        if (detailHolder == null) {
            addDetailHolder();
        }
        detailHolder.setContentVisible(false);
        replyButton.setEnabled(false);
        computeReplyCenter();
        recordPage.setVisibility(View.VISIBLE);
        detailHolder.setRecordGuideVisible(true);
        detailHolder.startCountdown();
        if (!TextUtils.isEmpty(senderName)) {
            toUserText.setText("@" + senderName);
        } else {
            toUserText.setText("");
        }

        // This local shadows the field. It is the list's own row-0 holder, whose voice control is
        // hidden while the reply page is open.
        DetailMsgHolder detailHolder = (DetailMsgHolder) messageList.findViewHolderForPosition(0);
        if (detailHolder != null) {
            detailHolder.setVoiceVisible(false);
        }

        // Built once, so it keeps the center and target values measured on the first call. The
        // scale of 300 / 175, about 1.714, grows the button about its own center.
        if (replyEnterAnimation == null) {
            replyEnterAnimation = new AnimationSet(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, screenHalfWidth - replyCenterX, 0,
                    screenHalfHeight - replyCenterY);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 300 / 175.0f, 1f, 300 / 175.0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            replyEnterAnimation.addAnimation(scaleAnimation);
            replyEnterAnimation.addAnimation(translateAnimation);
            replyEnterAnimation.setInterpolator(new AnticipateOvershootInterpolator());
            replyEnterAnimation.setDuration(300);
            replyEnterAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    replyButton.setBackgroundResource(R.drawable.recording_touched);
                }

                // When the animation ends, the list is scrolled back to the top behind the page
                // and the close, addressee and record controls appear in place of the reply
                // button.
                @Override
                public void onAnimationEnd(Animation animation) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(0, 0);

                    closeButton.setVisibility(View.VISIBLE);
                    toUserText.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.VISIBLE);

                    replyButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        // The list is set GONE before its dismiss animation starts, and the animation is then
        // played on the hidden view.
        messageList.setVisibility(View.GONE);

        if (replyListDismissAnim == null) {
            replyListDismissAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.reply_list_dismiss);
        }

        messageList.startAnimation(replyListDismissAnim);

        replyButton.startAnimation(replyEnterAnimation);

    }

    /**
     * Reverses startReplyTo by moving the button from the target point back home and shrinking it
     * from about 1.714 to 1. It does nothing during a long-press recording, because that mode
     * returns through showMessageList instead.
     */
    private void showReplyButton() {
        if (!longPressed) {
            if (replyExitAnimation == null) {
                replyExitAnimation = new AnimationSet(true);
                TranslateAnimation translateAnimation = new TranslateAnimation(screenHalfWidth - replyCenterX, 0,
                        screenHalfHeight - replyCenterY, 0);
                ScaleAnimation scaleAnimation = new ScaleAnimation(300 / 175.0f, 1f, 300 / 175.0f, 1f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                replyExitAnimation.addAnimation(scaleAnimation);
                replyExitAnimation.addAnimation(translateAnimation);
                replyExitAnimation.setDuration(300);
                replyExitAnimation.setInterpolator(new AnticipateOvershootInterpolator());
                replyExitAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        replyButton.setBackgroundResource(R.drawable.reply);
                        replyButton.setEnabled(true);
                        recordPage.setVisibility(View.GONE);
                        // Depends on the record-page holder field set earlier by startReplyTo or
                        // the handler. The local declared below is the list's row-0 holder.
                        detailHolder.setRecordGuideVisible(false);

                        DetailMsgHolder detailHolder = (DetailMsgHolder) messageList.findViewHolderForPosition(0);
                        if (detailHolder != null) {
                            detailHolder.setVoiceVisible(true);
                            // The list row's voice control comes back and its countdown restarts
                            // once the record page has gone.
                            detailHolder.startCountdown();
                        }
                        updateGuideVisibility();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            // The record controls are hidden and the list made visible right away. Only the button
            // movement and the list fade-in are animated.
            closeButton.setVisibility(View.GONE);
            toUserText.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            replyButton.setVisibility(View.VISIBLE);
            messageList.setVisibility(View.VISIBLE);
            DetailMsgHolder detailHolder = (DetailMsgHolder) messageList.findViewHolderForPosition(0);
            if (detailHolder != null) {
                detailHolder.setVoiceVisible(false);
            }

            if (replyListShowAnim == null) {
                replyListShowAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.reply_list_show);
            }

            messageList.startAnimation(replyListShowAnim);

            replyButton.startAnimation(replyExitAnimation);
        }

    }

    /**
     * Installs the recorder callbacks: sends the finished recording and stops at the time limit.
     */
    private void setupRecordListener() {
        // Only the callbacks are installed here; this method does not start the recorder. Every
        // press replaces the previous listener.
        audioRecorder.setRecordListener(new OnRecordListener() {
            @Override
            public void onRecordStart(String s) {
                RecordNotifier.notifyStart(getActivity());
            }

            @Override
            public void onRecordCompleted(String audioFile, List<Integer> amplitudes,  long audioDuration) {
                // Cancelled recordings are dropped silently. Otherwise anything under 1000 ms
                // shows a toast instead of sending, so 800 ms is rejected and 1500 ms is sent.
                if (!recordCancelled) {
                    File audio = new File(audioFile);
                    RecordNotifier.notifyStop(getActivity());
                    if (audioDuration < 1000) {
                        DisplayUtils.showToast(getActivity(), R.string.voice_too_short);
                        waveView.hide();
                    } else {
                        sendAudioMessage(audioDuration, audio);
                    }
                }
            }

            @Override
            public void notifySampleResult(long millis, List<Integer> amplitudes) {
                int seconds = (int) (millis / 1000);
                if (seconds >= MAX_RECORD_SECONDS) {
                    // At the limit, a long-press recording returns to the list through
                    // showMessageList. A record-page recording stops the ring and recorder, pushes
                    // the last amplitudes, and animates back to the reply button.
                    if (longPressed) {
                        showMessageList();
                    } else {
                        if (recordRotateAnim != null) {
                            recordRotateAnim.cancel();
                        }
                        recordRotateImage.clearAnimation();
                        recordRotateImage.setVisibility(View.GONE);
                        audioRecorder.stopRecording();
                        waveView.setAudioData(amplitudes);
                        waveView.hide();
                        recording = false;
                        showReplyButton();
                    }
                } else {
                    waveView.setAudioData(amplitudes);
                }
            }

            @Override
            public void onRecordErrorListener(int state) {
                // Only the two listed states show a toast. Every error hides the wave view.
                if (OnRecordListener.IO_ACCESS_ERROR == state) {
                    DisplayUtils.showToast(getActivity(), R.string.sdcard_unavailable);
                } else if (OnRecordListener.IN_RECORD_ERROR == state) {
                    DisplayUtils.showToast(getActivity(), R.string.record_access_denied);
                }
                waveView.hide();
            }
        });
    }

    /**
     * Runs after a send succeeds. It loads the conversation's members once if none are cached and
     * then passes the sent message on to the SMS notification step.
     */
    private void handleSentMessage(final com.alibaba.wukong.im.Message msg) {
        if (conversation == null) {
            return;
        }

        if (msg == null) {
            return;
        }

        boolean loadMembers = conversationMembers == null || conversationMembers.size() == 0;
        if (loadMembers) {
            ConversationMemberCache.getInstance(getActivity()).loadMembers(conversation.conversationId(),
                    new ConversationMemberCache.MembersCallback() {
                        @Override
                        public void onMembers(List<Member> members) {
                            conversationMembers = members;
                            notifyInactiveUsersBySms(msg);
                        }
                    });
        } else {
            notifyInactiveUsersBySms(msg);
        }
    }

    private void notifyInactiveUsersBySms(final com.alibaba.wukong.im.Message msg) {
        if (messageAdapter.getCount() > 6) { // 超过6条不再发短信通知
            return;
        }

        // Members with an empty nickname count as inactive and their open ids are collected. For
        // example, three members with one blank nickname yields a list of one.
        List<Long> unActiveUserIds = new ArrayList<>();
        for (Member member : conversationMembers) {
            if (TextUtils.isEmpty(member.user().nickname())) {
                unActiveUserIds.add(member.user().openId());
            }
        }

        if (unActiveUserIds.size() == 0) {
            return;
        }

        // A single service call covers every inactive member. Both outcomes are only logged.
        ServiceFactory.get(IDLHaloBizService.class).notifyUnactiveUsersBySMS(unActiveUserIds, conversation.conversationId(),
                msg.messageId(), new MainThreadCallback<Void>() {
                    @Override
                    public void onResult(Void aVoid) {
                        Logger.logDebug(TAG, "notifyUnactiveUsersBySMS:onLoadSuccess");
                    }

                    @Override
                    public void onFailure(String code, String reason, Throwable throwable) {
                        Logger.logDebug(TAG, "notifyUnactiveUsersBySMS code:" + code + "|reason:" + reason);
                    }
                });
    }

    /**
     * Sending requires a non-empty current-user nickname. The model is inserted at index 2 before
     * the send completes, so the user's own reply appears immediately.
     */
    private void sendAudioMessage(long duration, File file) {
        String nick = AppPreferences.getInstance(getActivity()).getUserNickname();
        String title = NickHelper.firstCharOf(nick);
        String headerUrl = AppPreferences.getInstance(getActivity()).getUserAvatarMediaId();

        if (!TextUtils.isEmpty(file.getAbsolutePath()) && !TextUtils.isEmpty(nick)) {
            if (!TextUtils.isEmpty(headerUrl)) {
                headerUrl = AudioPathResolver.resolve(headerUrl);
            }
            final String source = file.getAbsolutePath();
            long now = AppPreferences.getInstance(getActivity()).getServerTime();
            long userId = AppPreferences.getInstance(getActivity()).getUserId();

            // Built with no extension map. An addressed reply then goes through buildMessage with
            // the "replyToUid" extension, the same key addMessages parses on received messages.
            final com.alibaba.wukong.im.Message msg = IMEngine.getIMService(MessageBuilder.class).buildAudioMessage(file.getAbsolutePath(), duration, null);

            if (replyToUid != 0) {
                HashMap<String, String> dd = new HashMap<>();
                dd.put("replyToUid", String.valueOf(replyToUid));
                IMEngine.getIMService(MessageBuilder.class).buildMessage(msg, 0, dd);
            }

            // This model uses the built message's id as read before sending. onNewMessage and
            // onNewMessages skip any incoming message whose id equals a model's msgId.
            ReplyMsgModel msgModel = new ReplyMsgModel(userId, replyToUid, now, duration, nick, title, source, headerUrl,
                    "0", msg.messageId(), msg);
            messageAdapter.insertModel(msgModel, 2);

            msg.sendTo(conversation, new Callback() {
                @Override
                public void onProgress(Object o, int i) {

                }

                @Override
                public void onSuccess(Object o) {
                    com.alibaba.wukong.im.Message sentMessage = (com.alibaba.wukong.im.Message) o;
                    Logger.logDebug(TAG, "build message success");
                    handleSentMessage(sentMessage);

                    // Conversations with a tag of 1000 or more also get a replied-to notification
                    // carrying the sent message's id.
                    if (conversation != null && conversation.tag() >= 1000) {
                        ServiceFactory.get(IDLHaloBizService.class).repliedToSystemConversation(conversation.conversationId(),
                                sentMessage.messageId(), new MainThreadCallback<Void>() {
                                    @Override
                                    public void onResult(Void aVoid) {
                                        Logger.logDebug(TAG, "repliedToSystemConversation success");

                                    }

                                    @Override
                                    public void onFailure(String code, String reason, Throwable throwable) {
                                        Logger.logDebug(TAG, "code:" + code + "|reason:" + reason);
                                    }
                                });
                    }
                }

                @Override
                public void onException(String code, String reason) {
                    Logger.logDebug(TAG, "build message error");
                }
            });
        }
    }

    /**
     * Batch counterpart of onNewMessage. It keeps messages that belong to this conversation and
     * whose id is not already in the adapter, then inserts the survivors at index 2. conversation
     * must be set, because its id is read for every message.
     */
    public void onNewMessages(final List<com.alibaba.wukong.im.Message> messages) {
        if (messages == null || messages.size() <= 0) {
            return;
        }

        List<com.alibaba.wukong.im.Message> msgList = new ArrayList<>();

        for (com.alibaba.wukong.im.Message msg : messages) {
            if (msg != null && msg.conversation() != null) {
                if (msg.conversation().conversationId() != null && msg.conversation().conversationId()
                        .equals(conversation.conversationId())) {
                    boolean duplicated = false;
                    int modelCount = messageAdapter.getItemCount();
                    // A linear scan over every model, so each incoming message costs time
                    // proportional to the list size.
                    for (int i = 0; i < modelCount; i++) {
                        ListItemModel model = messageAdapter.getModel(i);
                        if (model instanceof ReplyMsgModel) {
                            ReplyMsgModel replyMsgModel = (ReplyMsgModel) model;
                            if (replyMsgModel.msgId == msg.messageId()) {
                                duplicated = true;
                                break;
                            }
                        }
                    }
                    if (!duplicated) {
                        msgList.add(msg);
                    }
                }
            }
        }

        if (msgList.size() > 0) {
            addMessages(msgList, false);
        }
    }

    /**
     * Handles one live message. It is ignored unless it belongs to this conversation and its id
     * matches no existing ReplyMsgModel, and otherwise goes through addMessages like a batch of
     * one.
     */
    public void onNewMessage(final com.alibaba.wukong.im.Message newMessage) {
        if (newMessage == null || newMessage.conversation() == null) {
            return;
        }

        if (newMessage.conversation().conversationId() != null && newMessage.conversation().conversationId()
                .equals(conversation.conversationId())) {
            boolean duplicated = false;
            int modelCount = messageAdapter.getItemCount();
            for (int i = 0; i < modelCount; i++) {
                ListItemModel model = messageAdapter.getModel(i);
                if (model instanceof ReplyMsgModel) {
                    ReplyMsgModel replyMsgModel = (ReplyMsgModel) model;
                    if (replyMsgModel.msgId == newMessage.messageId()) {
                        duplicated = true;
                        break;
                    }
                }
            }
            if (duplicated) {
                return;
            }
            List<com.alibaba.wukong.im.Message> list = new ArrayList<>();
            list.add(newMessage);
            addMessages(list, false);
        }
    }

    /**
     * Replying to another user's message addresses the recording to them and shows their name.
     * Replying to one's own message opens an unaddressed reply.
     */
    public void onReplyClicked(ReplyMsgModel msgModel) {
        if (msgModel != null) {
            AnalyticsHelper.logEvent(getActivity(), "click_to_reply_people");
            if (msgModel.getSenderId() != AppPreferences.getInstance(getActivity()).getUserId()) {
                replyToUid = msgModel.getSenderId();
                startReplyTo(msgModel.getSenderName());
            } else {
                replyToUid = 0;
                startReplyTo("");
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        Logger.logDebug(TAG, "distance:" + distance);
        // Example: on a sensor whose maximum range is 5, a reading of 0 is near and 5 is not. On a
        // sensor reporting 8 as far, 3 is near.
        nearEar = distance >= 0 && distance < PROXIMITY_THRESHOLD && distance < event.sensor
                .getMaximumRange();

        // Routing is only switched while the saved voice mode is Speaker. In other modes sensor
        // events change only nearEar.
        VoiceModeManager.VoiceMode model = VoiceModeManager.getVoiceMode(getActivity());
        if (model == VoiceModeManager.VoiceMode.Speaker) {
            if (skipFirstProximity) {
                skipFirstProximity = false;
            } else if (nearEar) {
                audioRouter.switchToEarpiece();
                ReplyMsgModel model1 = getReplyPresenter().nextModel;
                // A reply that is loading or playing is stopped and restarted on the new route,
                // with its played flag cleared first. When no reply is active, the mask is shown
                // only if the detail holder is playing.
                if (model1 != null && (model1.getState() == ReplyMsgModel.State.LOADING
                        || model1.getState() == ReplyMsgModel.State.PLAYING)) {
                    ReplyAudioController.getInstance(messageAdapter).stop();
                    model1.setPlayed(false);
                    getReplyPresenter().playAt(model1, messageAdapter.indexOfModel(model1));
                    showMask();
                } else if (messageAdapter.getDetailMsgHolder() != null && messageAdapter.getDetailMsgHolder().isPlaying()) {
                    showMask();
                }
            } else {
                // Moving away from the ear always returns audio to the speaker and hides the mask,
                // and restarts an active reply the same way as above.
                audioRouter.switchToSpeaker();
                ReplyMsgModel model1 = getReplyPresenter().nextModel;
                if (model1 != null && (model1.getState() == ReplyMsgModel.State.LOADING
                        || model1.getState() == ReplyMsgModel.State.PLAYING)) {
                    ReplyAudioController.getInstance(messageAdapter).stop();
                    model1.setPlayed(false);
                    getReplyPresenter().playAt(model1, messageAdapter.indexOfModel(model1));
                }
                hideMask();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Shows the burn-tips toast and then closes the host activity.
     */
    public void showBurnTips() {
        Toast.makeText(getActivity(), getString(R.string.burn_tips), Toast.LENGTH_SHORT).show();
        getActivity().finish(); // the detail has its own activity (DetailActivity), no back stack entry
    }

    public FragmentManager getSupportManager() {
        return getActivity().getSupportFragmentManager();
    }

    /**
     * Receives history pages. The weak reference lets a pending request complete after the
     * fragment is gone without keeping it in memory. shouldDelay adds the page through the
     * main-thread handler 100 ms later.
     */
    static class HistoryCallback implements Callback {

        boolean shouldDelay;
        WeakReference<DetailFragment> fragmentRef;

        HistoryCallback(DetailFragment fragment, boolean shouldDelay) {
            fragmentRef = new WeakReference<>(fragment);
            this.shouldDelay = shouldDelay;
        }

        @Override
        public void onProgress(Object data, int progress) {
            // Unchecked cast. The callback assumes the engine delivers a List of messages.
            onHistoryProgress((List<com.alibaba.wukong.im.Message>) data, progress);
        }

        @Override
        public void onSuccess(Object data) {
            onHistoryLoaded((List<com.alibaba.wukong.im.Message>) data);
        }

        @Override
        public void onException(String code, String reason) {
            // keep silent
            DetailFragment fragment = fragmentRef.get();
            // Clears the guard on failure so the next scroll can retry with the same cursor.
            if (fragment != null) {
                fragment.loadingHistory = false;
            }
        }

        public void onHistoryProgress(List<com.alibaba.wukong.im.Message> data, int progress) {

        }

        /**
         * Reverses the page in place, so the last element is the first one the engine returned,
         * and that element becomes the next cursor. For example, [m1, m2, m3] becomes [m3, m2, m1]
         * and the cursor is m1. loadingHistory is cleared right away, before a delayed add has
         * run.
         */
        public void onHistoryLoaded(final List<com.alibaba.wukong.im.Message> data) {
            final DetailFragment fragment = fragmentRef.get();

            if (fragment != null && data != null && data.size() > 0) {
                Collections.reverse(data);

                fragment.oldestMessage = data.get(data.size() - 1);

                if (shouldDelay) {
                    MainThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.addMessages(data, true);
                        }
                    }, 100);
                } else {
                    fragment.addMessages(data, true);
                }

            }

            if (fragment != null) {
                fragment.loadingHistory = false;
            }
        }
    }

    /**
     * Assumes adapter model 0 is a DetailMsgModel. Any other type makes the cast fail while state
     * is being saved.
     */
    private void saveDetailState(Bundle outState) {
        DetailMsgModel dmm = (DetailMsgModel) messageAdapter.getModel(0);
        outState.putSerializable(SAVE_STATE_KEY, dmm);
    }

    /**
     * Rebuilds the two header models, the detail model and the member list, from the saved detail.
     * That keeps index 2 as the insertion point for replies.
     */
    private void restoreDetailState(Bundle savedInstanceState) {
        DetailMsgModel dmm = (DetailMsgModel) savedInstanceState.getSerializable(SAVE_STATE_KEY);
        conversation = dmm.getMessage().conversation();
        messageAdapter.addModel(dmm);
        messageAdapter.addModel(new MembersListModel(conversation.conversationId()));
    }

    public Conversation getConversation() {
        return conversation;
    }

    /**
     * Scrolls only when the target is above the first visible item, using flag as the pixel
     * offset. With first visible 5 and target 3 it scrolls and returns true; with target 7 it
     * returns false.
     */
    public boolean scrollToPositionIfNeeded(int adapterPosPosted, int flag) {
        boolean moved = false;
        LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();

        int firstPos = layoutManager.findFirstVisibleItemPosition();
        if (firstPos > adapterPosPosted) // 如果adapterPos在屏幕外面，滚过去
        {
            layoutManager.scrollToPositionWithOffset(adapterPosPosted, flag);
            moved = true;
        }

        return moved;
    }

    public ReplyMsgHolder.AutoPlayHelper getReplyPresenter() {
        return replyPresenter;
    }

    /**
     * Both mask methods act only when the adapter reports a detail holder, so without one the
     * mask's visibility is left unchanged.
     */
    public void showMask() {
        if (messageAdapter.getDetailMsgHolder() != null) {
            maskView.setVisibility(View.VISIBLE);
        }
    }

    public void hideMask() {
        if (messageAdapter.getDetailMsgHolder() != null) {
            maskView.setVisibility(View.GONE);
        }
    }
}
