/*
 * Drives the main screen: it finds the panel fragment in the layout, builds a SessionController
 * around it, and sends it events from local broadcasts, activity results, launch and share
 * intents, and the push service. onCreate sets up preferences and the broadcast manager before
 * initComponents, because registering receivers needs the manager. initComponents must find
 * mainFragment before it builds the session controller and before any intent is handled. Every
 * receiver registered in registerReceivers is unregistered in onDestroy, and the push service is
 * unbound there too. onResume and the share-location broadcast start location updates, both gated
 * by the user preference, and onPause stops them. isActive is true from onCreate and onResume
 * until onPause, and callers can read it.
 */
package com.sytefen;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.User;
import com.amap.api.location.AMapLocation;
import com.selrovel.halo.client.IDLHaloBizService;
import com.selrovel.idl.client.ServiceFactory;
import com.umeng.analytics.MobclickAgent;
import com.sytefen.fragment.AboutFragment;
import com.sytefen.fragment.MainFragment;
import com.sytefen.util.ShareCenter;
import com.sytefen.view.AvatarClipLayout;
import com.sytefen.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocationUpdateListener;
import unnamed.LocationHelper;
import unnamed.AlertNotifier;
import unnamed.AppComponent;
import unnamed.LinkmanDatabase;
import unnamed.OfflineMessageModel;
import unnamed.MainThreadCallback;
import unnamed.DisplayUtils;
import unnamed.BitmapUtils;
import unnamed.ContactLoader;
import unnamed.ConversationUnreadManager;
import unnamed.AudioPathResolver;
import unnamed.PermissionHelper;
import unnamed.SessionController;
import unnamed.AppPreferences;
import unnamed.ThreadPools;
import unnamed.AnalyticsHelper;
import unnamed.ProfileUpdater;
import unnamed.UserCache;
import unnamed.Logger;

public class HaloActivity extends BaseActivity implements LocationUpdateListener {
    private static final String TAG = "HaloActivity";
    public static final int REQUEST_ALBUM_IMAGE = 88;
    public static final int REQUEST_CAPTURE_FILE = 89;
    /**
     * Static, so it holds its value across instances; onActivityResult reads its path only when
     * REQUEST_CAPTURE_FILE comes back successfully and the field is non-null.
     */
    public static Uri captureUri;
    public static final int REQUEST_PHOTO_CHOOSE = 98;
    public static final int REQUEST_TAKE_PICTURE = 99;
    private LocalBroadcastManager localBroadcastManager;
    private AppPreferences userPrefs;
    NotificationManager notificationManager;
    private SessionController messageManager;
    ShareCenter shareCenter;
    private AppComponent settings;
    private AuthService authService;
    private ConversationService conversationService;
    private ProfileUpdater profileUpdater;
    /**
     * Set true in onCreate and onResume and false in onPause; isActive() exposes it to other
     * components.
     */
    private boolean isActive;
    /**
     * When the bind made in startPushAndSendServices connects, this casts the binder to
     * PushService.ActivityBinder and hands the service this activity so it can reach it;
     * disconnection does nothing.
     */
    private ServiceConnection pushServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            PushService.ActivityBinder pushBinder = (PushService.ActivityBinder) iBinder;
            pushBinder.setActivity(HaloActivity.this);
        }
    };
    private MainFragment mainFragment;

    /**
     * Copies the forwarded capture from the extras into the fragment: missing strings arrive as
     * null and a missing duration as 0. The broadcast is dropped if the fragment has not been
     * found yet.
     */
    private BroadcastReceiver forwardMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String imagePath = intent.getStringExtra("image_path");
            String recordPath = intent.getStringExtra("record_path");
            int duration = intent.getIntExtra("duration", 0);
            Bitmap bitmap = intent.getParcelableExtra("bitmap");
            if (mainFragment != null) {
                mainFragment.onCaptureResult(imagePath, bitmap, recordPath, duration);
            }
        }
    };
    private LocationHelper locationHelper;
    private BroadcastReceiver shareLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as "open", so it starts updates;
            // startLocationUpdates still checks the stored preference, so the broadcast alone
            // cannot turn sharing on.
            boolean open = intent.getBooleanExtra("option_share_location", true);
            if(open) {
                startLocationUpdates();
            } else {
                stopLocationUpdates();
            }
        }
    };
    private int screenWidth;
    private long lastExitTime = 0;

    /**
     * For "action_clear_camera", the camera is released only when an image is held, then
     * reinitialised and the capture views reset. For "reopen_camera", it acts only when no image
     * is held, posting MSG_REOPEN_CAMERA 500 ms later so the reopen runs on a later pass of the
     * main thread.
     */
    private BroadcastReceiver cameraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_clear_camera")) {
                if(HaloActivity.this.mainFragment.capturedImage!=null){
                    HaloActivity.this.mainFragment.releaseCamera();
                }
                HaloActivity.this.mainFragment.initCamera();
                HaloActivity.this.mainFragment.resetCaptureViews();
            }
            if (intent.getAction().equals("reopen_camera")){
                if(HaloActivity.this. mainFragment.capturedImage==null){
                    handler.sendEmptyMessageDelayed(MSG_REOPEN_CAMERA,500);
                }
            }
        }
    };
    private FragmentManager fragmentManager;
    private ConversationUnreadManager dataCache;
    /**
     * Flips to true on the first window focus gain and is never reset.
     */
    private boolean hasFocused = false;
    private static final int MSG_RESET_CAMERA = 1001;
    private static final int MSG_REOPEN_CAMERA = 1002;

    /**
     * A Handler built without a Looper binds to the creating thread's looper, which is the main
     * thread for an activity field, so the camera calls below run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_RESET_CAMERA) {
                HaloActivity.this.mainFragment.initCamera();
            }
            // The reopen path also restores the capture span, which a plain reset does not.
            if(msg.what == MSG_REOPEN_CAMERA){
                HaloActivity.this.mainFragment.initCamera();
                HaloActivity.this.mainFragment.restoreCaptureSpan();
            }
        }
    };
    /**
     * 0 is the default when the extra is missing, so it means "no id": a broadcast without a
     * usable id removes nothing.
     */
    private BroadcastReceiver deleteOfflineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("delete_offline".equals(intent.getAction())) {
                long messageId = intent.getLongExtra("offline_id", 0);
                if(messageId != 0){
                    messageManager.removeMessage(messageId);
                }
            }
        }
    };
    /**
     * Rebuilds a failed send from the extras, with numeric fields defaulting to 0 and missing
     * paths or recipients to null. For example, a broadcast with only audio_path and offline_id 7
     * yields a model with a null image and id 7. The user sees a "send failed" toast, and the
     * model is queued in the session controller.
     */
    private BroadcastReceiver appendOfflineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String audioPath = intent.getStringExtra("audio_path");
            String imagePath = intent.getStringExtra("image_path");
            ArrayList<String> selectedPeople = intent.getStringArrayListExtra("selected_people");
            long audioDuration = intent.getLongExtra("audio_duration", 0);
            long createTime = intent.getLongExtra("offline_create_time", 0);
            long offlineId = intent.getLongExtra("offline_id", 0);
            OfflineMessageModel offlineModel = new OfflineMessageModel(audioPath, imagePath, audioDuration,
                    selectedPeople, createTime);
            offlineModel.setId(offlineId);
            Toast.makeText(HaloActivity.this, getString(R.string.send_fail), Toast.LENGTH_LONG).show();
            messageManager.addOfflineMessage(offlineModel);
        }
    };
    /**
     * Only the two action names are handled, and any other action does nothing.
     */
    private BroadcastReceiver updateProfileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("update_nickname".equals(intent.getAction())) {
                profileUpdater.updateNickname();
            } else if ("update_avatar".equals(intent.getAction())) {
                profileUpdater.uploadAvatar();
            }
        }
    };
    /**
     * Both paths start an activity for a result; the chosen image returns through onActivityResult
     * under REQUEST_TAKE_PICTURE or REQUEST_PHOTO_CHOOSE.
     */
    private BroadcastReceiver photoChooseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_take_picture".equals(intent.getAction())) {
                AvatarClipLayout.startCapture(HaloActivity.this, REQUEST_TAKE_PICTURE);
            } else if ("action_photo_choose".equals(intent.getAction())) {
                DisplayUtils.openAlbum(HaloActivity.this, REQUEST_PHOTO_CHOOSE);
            }
        }
    };
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_refresh".equals(intent.getAction())) {
                // Sorting comes before refreshList so the list is redrawn in the new order.
                messageManager.sortMessages();
                messageManager.refreshList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mian);
        // The preferences and broadcast manager must exist before initComponents, which registers
        // receivers and may start location updates.
        userPrefs = AppPreferences.getInstance(HaloActivity.this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        shareCenter = new ShareCenter(this);
        initComponents();
        // Fetched after initComponents; onResume uses it to clear notifications.
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Contact loading runs off the main thread on the shared executor, and the isLoading check
        // keeps a second load from starting while one is running.
        ThreadPools.getParallelExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ContactLoader loader = ContactLoader.getInstance();
                if (!loader.isLoading()) {
                    loader.loadContacts(HaloActivity.this);
                }
            }
        });

        // Uses mainFragment, so it has to run after initComponents.
        handleLaunchIntent(getIntent());

        Intent contactService = new Intent(this, ContactService.class);
        startService(contactService);

        isActive = true;

        // A share arriving on first launch is handled here; later shares come through onNewIntent.
        handleShareIntent(getIntent());
    }

    /**
     * Acts only when the intent's MIME type contains "audio". An empty or missing type, or an
     * image share, is ignored.
     */
    private void handleShareIntent(Intent intent) {
        if (intent != null) {
            intent.getAction();
            String  type = intent.getType();

            // if this is from the share menu
            if (!TextUtils.isEmpty(type)&&type.contains("audio")) {
                Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                String file = streamUri == null ? null
                        : ("content".equals(streamUri.getScheme()) ? DisplayUtils.getRealPathFromUri(this, streamUri) : streamUri.getPath());
                Logger.logDebug(TAG, "type:" + type + "|file:" + file);
                if (!TextUtils.isEmpty(file)) {
                    // Only a non-empty path reaches the fragment, and the fixed 3000 is passed no
                    // matter which file it is.
                    mainFragment.onRecordReady(file, 3000);
                }
            }
        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI, moves to the first row and returns that
     * row's file path; getColumnIndexOrThrow throws if the provider has no such column.
     */
    public String getPathFromUri(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public ShareCenter getShareCenter() {
        return shareCenter;
    }

    /**
     * The order matters: mainFragment must be found before SessionController is built with it, and
     * the controller must exist before loadConversations calls into it. registerReceivers also
     * needs localBroadcastManager from onCreate.
     */
    private void initComponents() {
        fragmentManager = getSupportFragmentManager();
        settings = HaloApplication.getInstance().getSettings();
        mainFragment = (MainFragment) fragmentManager.findFragmentById(R.id.panel_fragment);
        messageManager = new SessionController(this, mainFragment, settings);
        loadConversations();
        AlertNotifier.init(this);
        profileUpdater = new ProfileUpdater(this);
        registerReceivers();
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        dataCache = ConversationUnreadManager.getInstance();

        startPushAndSendServices();
        loadUserProfile();
        syncServerTime();
        PermissionHelper.init(this);
    }

    private void startLocationUpdates() {
        // Does nothing unless the user enabled location sharing, so calling it from onResume is
        // harmless when sharing is off.
        if(userPrefs.isShareLocation()) {
            locationHelper = LocationHelper.getInstance(this);
            // This activity is passed as the listener, so fixes arrive in onAmapLocation; the
            // values "lbs", 60000 and 15 are passed unchanged to the helper.
            locationHelper.requestLocationUpdates("lbs", 60000, 15, this);
            locationHelper.setBackgroundEnabled(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest intent, not the one the activity
        // was created with.
        setIntent(intent);

        handleShareIntent(intent);
        handleLaunchIntent(intent);
    }

    /**
     * The "from" extra picks the source. Notification or incoming-call launches carry the pushed
     * message, whose conversation is opened straight away. An "from_h5" launch carries only a
     * conversation id, so the conversation is fetched asynchronously, and an empty id or a failed
     * fetch leaves the panel as it is.
     */
    private void handleLaunchIntent(Intent intent) {
        if(intent!=null) {
            String from = intent.getStringExtra("from");
            if("notification".equals(from)|| "IncomingActivity".equals(from)) {
                com.alibaba.wukong.im.Message msg = (com.alibaba.wukong.im.Message) intent.getSerializableExtra("pushed_message");
                Conversation conversation = msg.conversation();
                mainFragment.loadLatestRecordMessage(conversation);
            } else if("from_h5".equals(from)) {
                final String cid = intent.getStringExtra("cid");
                if(!TextUtils.isEmpty(cid)) {
                    IMEngine.getIMService(ConversationService.class).getConversation(new Callback<Conversation>() {
                        @Override
                        public void onException(String code, String reason) {

                        }

                        @Override
                        public void onSuccess(Conversation data) {
                            mainFragment.loadLatestRecordMessage(data);
                        }

                        @Override
                        public void onProgress(Conversation data, int progress) {

                        }
                    }, cid);
                }
            }
        }
    }

    private void startPushAndSendServices() {
        Intent pushIntent = new Intent(this, PushService.class);
        startService(pushIntent);
        // The service is started as well as bound, so it keeps running after unbindService in
        // onDestroy; BIND_AUTO_CREATE creates it if needed.
        bindService(pushIntent, pushServiceConnection, Context.BIND_AUTO_CREATE);

        Intent intent = new Intent(this, SendService.class);
        startService(intent);
    }

    /**
     * All eight receivers go through LocalBroadcastManager, so only broadcasts sent inside this
     * process reach them. onDestroy unregisters each of the eight, so a receiver added here needs
     * a matching unregister there.
     */
    private void registerReceivers() {
        IntentFilter updateProfileFilter = new IntentFilter();
        updateProfileFilter.addAction("update_nickname");
        updateProfileFilter.addAction("update_avatar");
        localBroadcastManager.registerReceiver(updateProfileReceiver, updateProfileFilter);

        IntentFilter photoChooseFilter = new IntentFilter();
        photoChooseFilter.addAction("action_photo_choose");
        photoChooseFilter.addAction("action_take_picture");
        localBroadcastManager.registerReceiver(photoChooseReceiver, photoChooseFilter);

        IntentFilter refreshSessionFilter = new IntentFilter();
        refreshSessionFilter.addAction("action_refresh");
        localBroadcastManager.registerReceiver(refreshReceiver, refreshSessionFilter);

        IntentFilter clearCameraFilter = new IntentFilter();
        clearCameraFilter.addAction("action_clear_camera");
        clearCameraFilter.addAction("give_up_send");
        clearCameraFilter.addAction("reopen_camera");
        localBroadcastManager.registerReceiver(cameraReceiver, clearCameraFilter);

        IntentFilter addOfflineFilter = new IntentFilter();
        addOfflineFilter.addAction("append_offline");
        localBroadcastManager.registerReceiver(appendOfflineReceiver, addOfflineFilter);

        IntentFilter deleteOfflineFilter = new IntentFilter();
        deleteOfflineFilter.addAction("delete_offline");
        localBroadcastManager.registerReceiver(deleteOfflineReceiver, deleteOfflineFilter);

        localBroadcastManager.registerReceiver(shareLocationReceiver, new IntentFilter("action_share_location"));
        localBroadcastManager.registerReceiver(forwardMessageReceiver, new IntentFilter("forward_message"));
    }

    /**
     * Stores the server clock minus the local time at which the request was sent. For example, a
     * request sent at local 1,000,000 ms that gets back server 1,000,500 stores 500. On failure
     * nothing is written, so any earlier stored difference stays.
     */
    private void syncServerTime() {
        final long requestTime = System.currentTimeMillis();
        IDLHaloBizService haloBizService = ServiceFactory.get(IDLHaloBizService.class);
        haloBizService.serverTime(new MainThreadCallback<Long>() {
            @Override
            public void onResult(Long aLong) {
                Long diff = aLong - requestTime;
                AppPreferences.getInstance(HaloActivity.this).setDiffTime(diff);
            }

            @Override
            public void onFailure(String s, String s2, Throwable throwable) {

            }
        });


    }

    private void loadConversations() {
        conversationService = IMEngine.getIMService(ConversationService.class);
        authService = IMEngine.getIMService(AuthService.class);
        // Offline messages are loaded before the asynchronous conversation list, so they are in
        // the controller when the list arrives.
        messageManager.loadOfflineMessages();

        conversationService.listConversations(new Callback<List<Conversation>>() {
            @Override
            public void onException(String code, String reason) {
                Logger.logDebug(TAG, code + reason);
            }

            @Override
            public void onSuccess(List<Conversation> data) {
                // The fetched list goes to the controller; failures and progress are only logged,
                // so the list may stay empty.
                messageManager.loadConversations(data);
            }

            @Override
            public void onProgress(List<Conversation> data, int progress) {
                Logger.logDebug(TAG, data.toString() + progress);
            }
        }, 100, 3);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !hasFocused) {
            hasFocused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The camera is reset only when no captured image is waiting and settings are not open, so
        // returning to the app does not throw away a pending capture.
        if (mainFragment.capturedImage == null && !mainFragment.isSettingShown()) {
            mainFragment.initCamera();
            mainFragment.resetCaptureViews();
        }

        isActive = true;
        // All of this app's notifications are cleared when the screen comes back to the front.
        notificationManager.cancelAll();

        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        // Playback is stopped and updates are removed before super.onPause, so nothing keeps
        // playing or reporting while the screen is hidden.
        HaloApplication.getInstance().getAudioMagician().stopCurrent();
        isActive = false;
        stopLocationUpdates();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        localBroadcastManager.unregisterReceiver(photoChooseReceiver);
        localBroadcastManager.unregisterReceiver(updateProfileReceiver);
        localBroadcastManager.unregisterReceiver(refreshReceiver);
        localBroadcastManager.unregisterReceiver(cameraReceiver);
        localBroadcastManager.unregisterReceiver(appendOfflineReceiver);
        localBroadcastManager.unregisterReceiver(deleteOfflineReceiver);
        localBroadcastManager.unregisterReceiver(shareLocationReceiver);
        localBroadcastManager.unregisterReceiver(forwardMessageReceiver);
        // Pairs with the bindService in startPushAndSendServices; the eight unregisters above pair
        // with registerReceivers.
        unbindService(pushServiceConnection);
        AppPreferences.getInstance(HaloActivity.this).setHasChangedPhoto(false);
        LinkmanDatabase.release();
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled here, while super and the share SSO handler below
        // run for every result, including cancelled ones.
        if (Activity.RESULT_OK == resultCode) {
            // Avatar results are applied only while the panel fragment is visible; otherwise the
            // picked image is dropped.
            if (REQUEST_TAKE_PICTURE == requestCode && mainFragment.isVisible()) {
                AnalyticsHelper.logEvent(this, "set_avatar_from_shoot");
                mainFragment.onSettingIntentResult(data);

            } else if (REQUEST_PHOTO_CHOOSE == requestCode && mainFragment.isVisible()) {
                Uri uri = data.getData();
                AnalyticsHelper.logEvent(this, "set_avatar_from_album");

                // From SDK 19 the file is loaded through ImageUtils, and an unresolved path skips
                // the update. Older versions decode a sample bounded by the screen size.
                if (Build.VERSION.SDK_INT >= 19) {
                    String fileName = DisplayUtils.getRealPathFromUri(this, data.getData());
                    if (!TextUtils.isEmpty(fileName)) {
                        Bitmap bitmap = ImageUtils.loadBitmap(fileName);
                        mainFragment.onSettingBitmapResult(bitmap);
                    }
                } else {
                    if (uri != null) {
                        Pair<Integer, Integer> wh = DisplayUtils.getScreenSize(this);
                        Bitmap bitmap = BitmapUtils
                                .decodeSampledBitmap(DisplayUtils.getRealPathFromUri(this, uri), wh.first,
                                        wh.second);
                        mainFragment.onSettingBitmapResult(bitmap);
                    }
                }
            } else if (REQUEST_ALBUM_IMAGE == requestCode) {
                Uri uri = data.getData();
                if (null != uri) {
                    AnalyticsHelper.logEvent(this, "get_image_from_album");
                    if (Build.VERSION.SDK_INT >= 19) {
                        String fileName = DisplayUtils.getRealPathFromUri(this, data.getData());
                        if (!TextUtils.isEmpty(fileName)) {
                            Bitmap bitmap = ImageUtils.loadBitmap(fileName);
                            mainFragment.saveCapturedImage(bitmap, fileName);
                        }
                    } else {
                        String  path = DisplayUtils.getRealPathFromUri(this, uri);
                        if (!TextUtils.isEmpty(path)) {
                          Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, screenWidth, screenWidth);
                            mainFragment.saveCapturedImage(bitmap, path);
                        }
                    }
                }
            }
            else if(REQUEST_CAPTURE_FILE ==requestCode){
                if(captureUri !=null){
                    String path = captureUri.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, screenWidth, screenWidth);
                        mainFragment.saveCapturedImage(bitmap, null);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the activity's own handling for every request code, so the share SDK sees
        // login results it started.
        shareCenter.handleSSO(requestCode, resultCode, data);
    }

    /**
     * Sends one local "insert_new_message" broadcast for each message, in list order; a null or
     * empty list sends nothing.
     */
    public void broadcastNewMessages(List<com.alibaba.wukong.im.Message> messageList) {
        if (messageList != null && messageList.size() != 0) {
            for (com.alibaba.wukong.im.Message message : messageList) {
                Intent intent = new Intent();
                intent.setAction("insert_new_message");
                intent.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    public void updateConversations(List<Conversation> conversationList) {
        messageManager.receiveConversations(conversationList);
    }

    public void showConversation(Conversation conversation) {
        messageManager.addConversation(conversation);
    }

    public void refreshPanel() {
        if (mainFragment != null) {
            mainFragment.clearCapturedImage();
        }
    }

    /**
     * Passes the camera's visibility state straight to the panel fragment.
     */
    public void setPanelVisible(boolean show) {
        mainFragment.onCameraStateChanged(show);
    }

    /**
     * Runs only when no nickname is stored and an earlier login exists. It looks up the signed-in
     * user's own openId and stores the first returned user's nickname and id. The avatar id is
     * stored only when the user has a non-empty avatar, and lookup errors are ignored.
     */
    private void loadUserProfile() {
        String nick = AppPreferences.getInstance(this).getUserNickname();
        if (TextUtils.isEmpty(nick)) {
            if (IMEngine.getIMService(AuthService.class).latestAuthInfo() != null) {
                long openId = IMEngine.getIMService(AuthService.class).latestAuthInfo().getOpenId();
                List<Long> ids = new ArrayList<Long>(1);
                ids.add(openId);
                UserCache.getInstance(this).loadUsersByIds(ids, new UserCache.UserLoadCallback() {
                    @Override
                    public void onUsersLoaded(List<User> users) {
                        if (users != null && users.size() > 0) {
                            User user = users.get(0);
                            AppPreferences.getInstance(HaloActivity.this).setUserNickname(user.nickname());
                            AppPreferences.getInstance(HaloActivity.this).setUserId(user.openId());
                            if (!TextUtils.isEmpty(user.avatar())) {
                                AppPreferences.getInstance(HaloActivity.this).setUserAvatarMediaId(AudioPathResolver.resolve(user.avatar()));
                            }
                        }
                    }

                    @Override
                    public void onError(String s, String s1) {

                    }
                }, false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A visible AboutFragment gets the key first, and if it consumes the key the activity's
        // default handling is skipped.
        Fragment f = fragmentManager.findFragmentByTag("AboutFragment");
        if(f!=null &&f instanceof AboutFragment&&f.isVisible()){
            AboutFragment about = (AboutFragment)f;
           if(about.handleKeyDown(keyCode,event)){
               return true;
           }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The first back press leaves camera mode when the fragment reports it closed; only
        // otherwise does the default back action run.
        boolean closed = mainFragment.exitCameraMode();
        if(!closed) {
            super.onBackPressed();
        }
    }

    @Override
    public void onAmapLocation(AMapLocation aMapLocation) {
        if(aMapLocation != null) {
            HaloApplication.getInstance().setLastLocation(aMapLocation);
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    public void resetPanelState() {
        if(mainFragment != null) {
            mainFragment.checkCamera();
        }
    }

    public void restorePanel() {
        if(mainFragment != null) {
            mainFragment.reinitCamera();
        }

    }

    /**
     * Returns the panel's current conversation id, or null before the fragment is found.
     */
    public String getPanelTag() {
        return mainFragment == null ? null: mainFragment.currentConversationId;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Removes this listener and stops the helper. The field is cleared either way, so the next
     * startLocationUpdates fetches the helper again.
     */
    private void stopLocationUpdates() {
        if(locationHelper!=null) {
            locationHelper.removeListener(this);
            locationHelper.stop();
        }

        locationHelper = null;
    }
}
