/*
 * Settings screen that toggles three stored options (notification sound, auto-save photo, location
 * sharing), edits the nickname, changes the avatar, opens the feedback and about screens, shares
 * the app and logs out. Every option is read from and written back to AppPreferences, and the
 * switch views only mirror those values through their background drawable. Tapping the avatar
 * broadcasts a request for a camera or gallery picture; handleCameraResult or handlePhotoChosen
 * then load the picture into the clip layout, and its onAvatarChanged callback shows and announces
 * the result. Nickname edits are checked as they are typed but only saved and broadcast in
 * onDestroyView, and only if they changed. Both ways of closing, by dragging down or by leaving
 * normally, send reopen_camera exactly once, because closedByDrag tells onDestroyView whether the
 * drag already sent it.
 */
package com.sytefen.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.image.ImageMagician;
import com.alibaba.wukong.auth.AuthInfo;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.User;
import com.sytefen.HaloActivity;
import com.sytefen.HaloApplication;
import com.sytefen.LoginActivity;
import com.sytefen.R;
import com.sytefen.sender.OfflineManager;
import com.sytefen.util.ShareCenter;
import com.sytefen.view.AvatarClipLayout;
import com.sytefen.view.DragDownLayout;
import com.sytefen.view.ImageSelectDialog;
import com.sytefen.view.SimpleCircleImageView;
import com.sytefen.view.dialog.NiftyDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppComponent;
import unnamed.AppPreferences;
import unnamed.AnalyticsHelper;
import unnamed.AudioPathResolver;
import unnamed.AvatarColors;
import unnamed.BitmapUtils;
import unnamed.Constants3;
import unnamed.DialogStyler;
import unnamed.DisplayUtils;
import unnamed.EditTextHelper;
import unnamed.ImageSelectDialogs;
import unnamed.Logger;
import unnamed.NickHelper;
import unnamed.UploadApiImpl;
import unnamed.UserCache;

/**
 * 设置界面fragment.
 * 界面退出有两种:
 * 1.点击关闭按钮.
 * 2.向下拖拽设置页退出.
 * 不论哪种退出, 都会发送一个广播reopen_camera, 来重新打开相机.
 */
public class SettingFragment extends Fragment implements AvatarClipLayout.AvatarChangedListener {
    /** log标识 */
    private static final String TAG = "SettingFragment";

    /** 图片选择dialog */
    private ImageSelectDialog imageSelectDialog;

    /** 分享 */
    private ShareCenter shareCenter;

    /** 昵称是否有修改 */
    private boolean nicknameChanged;

    private UploadApiImpl settingsHelper;

    /** session管理 */
    private AppComponent sessionManager;

    /** sp工具 */
    private AppPreferences preferences;

    /** 通知声音开关 */
    private View notificationSoundCheck;

    /** 是否保存照片选择开关 */
    private View savePhotoCheck;

    /** 昵称 */
    private String nickname;

    /** 当前头像路径 */
    private String avatarUrl;

    /** 图片加载器 */
    private ImageMagician imageLoader;

    /** 输入法管理 */
    private InputMethodManager inputMethodManager;

    /** 头像 */
    private SimpleCircleImageView avatarImage;

    /** 昵称 */
    private EditText nicknameEdit;

    /** local广播 */
    private LocalBroadcastManager broadcastManager;

    /** 设置界面drag layout */
    private DragDownLayout dragDownLayout;

    /** 关于我们fragment */
    private AboutFragment aboutFragment;

    /** 反馈fragment */
    private FeedbackFragment feedbackFragment;

    /** 头像剪切控件 */
    private AvatarClipLayout avatarClipLayout;

    /** 设置界面的scrollview */
    private ScrollView settingScroll;

    /** 共享地理位置选择开关 */
    private View shareLocationCheck;

    /** 分享布局 */
    private View shareLayout;

    /**
     * Entry row that opens the feedback screen; bound in bindViews and routed to clickListener.
     */
    private View feedbackView;

    /**
     * Entry row that opens the about screen; bound in bindViews and routed to clickListener.
     */
    private View aboutAppView;

    /** 设置界面是否通过drag down关闭*/
    private boolean closedByDrag = false;

    /** 屏幕信息 */
    private DisplayMetrics displayMetrics;

    /** 控件点击事件 */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener is shared by every clickable view in bindClickListeners, so each action
            // is chosen by the clicked view's id.
            switch (view.getId()) {
                case R.id.setting_share_location: {
                    // 发送选择按钮的广播, 修改邻近列表的共享地理位置选项.
                    final Intent notify = new Intent("action_share_location");

                    // Each switch follows the same flip pattern: read the stored value, redraw the
                    // switch as the opposite, and store the opposite. For example, stored true
                    // becomes an off drawable, a stored false, and an extra of false.
                    if (preferences.isShareLocation()) {
                        // 关闭共享地理位置选择
                        setShareLocationChecked(false);
                        preferences.setShareLocation(false);
                        notify.putExtra("option_share_location", false);
                    } else {
                        // 选择共享地理位置
                        setShareLocationChecked(true);
                        preferences.setShareLocation(true);
                        notify.putExtra("option_share_location", true);
                    }

                    // Sent in either branch after the preference write, so the extra always equals
                    // the value just stored.
                    broadcastManager.sendBroadcast(notify);
                    break;
                }
                case R.id.save_photo_check_setting:
                    // Same flip as location sharing, but no broadcast is sent, so only the
                    // preference and the drawable change.
                    if (preferences.isAutoSavePhoto()) {
                        setSavePhotoChecked(false);
                        preferences.setAutoSavePhoto(false);
                    } else {
                        setSavePhotoChecked(true);
                        preferences.setAutoSavePhoto(true);
                    }
                    break;
                case R.id.open_notification_sound_setting:
                    if (preferences.isEnableSound()) {
                        // 关闭了声音通知
                        setNotificationSoundChecked(false);
                        preferences.setEnableSound(false);
                    } else {
                        // 选择了声音通知
                        setNotificationSoundChecked(true);
                        preferences.setEnableSound(true);
                    }
                    break;
                case R.id.setting_lay_share:
                    shareCenter.share(getActivity(), "你“捉鸡”的时候，一定要打开捉急发给我！");
                    break;
                case R.id.setting_feedback: //反馈
                    // The instance is created once in onCreate and reused. The isAdded check stops
                    // a second tap from adding the same instance again while it is still on
                    // screen.
                    if (feedbackFragment != null && !feedbackFragment.isAdded()) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.push_in, R.anim.push_out,
                                R.anim.push_in, R.anim.push_out);
                        // Added to the back stack so that back removes it again; the four
                        // animations cover enter, exit, pop-enter and pop-exit.
                        ft.add(R.id.container, feedbackFragment).addToBackStack("").commit();
                    }
                    break;
                case R.id.logout_btn:  //退出登录
                    // Logout asks for confirmation first; only the confirm button clears local
                    // state and switches to the login screen.
                    final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
                    DialogStyler.applyStyle(dialogBuilder, getActivity());
                    dialogBuilder.withoutMessage()
                            .withTitle(getActivity().getString(R.string.confirm_quit_title))
                            .withConfirmText(getActivity().getString(R.string.confirm))
                            .withCancelText(getActivity().getString(R.string.cancel))
                            .setConfirmClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.cancel();

                                    //调用登出方法
                                    IMEngine.getIMService(AuthService.class).logout();

                                    // Reset before the preferences are cleared, so that
                                    // onDestroyView, which runs as the activity finishes, does not
                                    // write the old nickname back into the cleared preferences.
                                    nicknameChanged = false;
                                    preferences.clear();
                                    sessionManager.clearSession();
                                    //清除上次未发送消息
                                    OfflineManager.getInstance(getActivity()).clear();
                                    getActivity().finish();

                                    // getActivity() is still usable here because finish() only
                                    // schedules the activity's destruction.
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), LoginActivity.class);
                                    getActivity().startActivity(intent);
                                }
                            })
                            .setCancelClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.cancel();
                                }
                            })
                            .show();
                    break;
                case R.id.close_lay: //关闭设置页
                    // The text watcher only assigns nickname when the input is valid, so an empty
                    // field does not empty it. This check therefore fires only when no nickname
                    // was ever loaded or accepted; in every failing case the screen stays open
                    // with a toast.
                    if (TextUtils.isEmpty(nickname)) {
                        Toast.makeText(getActivity(), R.string.not_empty_nick, Toast.LENGTH_SHORT).show();
                    } else if (!NickHelper.isNameLengthValid(nickname)) { //昵称长度判断
                        Toast.makeText(getActivity(), R.string.check_nick_length_fail,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Leaves through the activity's back handling, the same path the back key
                        // takes.
                        getActivity().onBackPressed();
                    }
                    break;
                case R.id.avatar_img: //头像
                    // Created lazily on the first avatar tap and then reused, so the listener
                    // below is attached only once.
                    if (imageSelectDialog == null) {
                        imageSelectDialog = new ImageSelectDialog(getActivity());
                        imageSelectDialog.setItemClickListener(new ImageSelectDialogs.ImageSelectListener() {
                            @Override
                            public void onCameraSelected() {
                                // The request is broadcast only when the clip layout is bound. The
                                // picture then comes back through handleCameraResult, which loads
                                // it into that layout.
                                if (avatarClipLayout != null) {
                                    AnalyticsHelper.logEvent(getActivity(), "set_avatar");
                                    Intent intent = new Intent();
                                    intent.setAction("action_take_picture");
                                    broadcastManager.sendBroadcast(intent);
                                }
                                imageSelectDialog.dismiss();
                            }

                            @Override
                            public void onGallerySelected() {
                                // Same as the camera choice, except the picture comes back through
                                // handlePhotoChosen as a content Uri.
                                if (avatarClipLayout != null) {
                                    final Intent intent = new Intent();
                                    intent.setAction("action_photo_choose");
                                    broadcastManager.sendBroadcast(intent);
                                }
                                imageSelectDialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                imageSelectDialog.dismiss();
                            }

                            @Override
                            public void onDismiss() {
                            }
                        });
                    }
                    imageSelectDialog.show();
                    break;
                case R.id.about_app_tv:
                    // Unlike feedback, the about screen is added under the "AboutFragment" tag and
                    // back-stack name, so it can be found or popped by that name.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.push_in, R.anim.push_out,
                            R.anim.push_in, R.anim.push_out);
                    ft.add(R.id.container, aboutFragment, "AboutFragment").addToBackStack("AboutFragment").commit();
            }
        }
    };

    /**
     * Gathers the shared singletons and the cached nickname before any view exists. The cast
     * requires the host activity to be a HaloActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        sessionManager = HaloApplication.getInstance().getSettings();
        preferences = AppPreferences.getInstance(getActivity());
        shareCenter = ((HaloActivity) getActivity()).getShareCenter();
        displayMetrics = getResources().getDisplayMetrics();
        nickname = preferences.getUserNickname();

        settingsHelper = new UploadApiImpl();
        feedbackFragment = new FeedbackFragment();

        // loadSelfProfile runs before onCreateView, so its callback checks nicknameEdit for null
        // before touching the view.
        if (TextUtils.isEmpty(nickname)) {
            // 昵称为空时重新加载用户信息
            loadSelfProfile();
        }
        aboutFragment = new AboutFragment();

        // The image loader is fetched from the artifact registry by the "IMAGE" key and cast to
        // ImageMagician.
        imageLoader = (ImageMagician) Doraemon.getArtifact("IMAGE");

        // 获取local广播
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container plays no part in the root
        // view's layout params.
        View view = inflater.inflate(R.layout.setting_lay, null, false);

        // Order matters: bindViews fills the view fields that bindClickListeners and
        // initSettingViews both read.
        bindViews(view);
        bindClickListeners(view);
        initSettingViews(view);

        // 先重置昵称修修改标识.
        nicknameChanged = false;
        // The flag is cleared after initSettingViews, so text set while the view is being built
        // never counts as a user edit.
        return view;
    }

    /**
     * Caches every view the fragment later touches; all of them must exist in setting_lay or the
     * casts and later calls fail.
     */
    private void bindViews(View root) {
        notificationSoundCheck = root.findViewById(R.id.open_notification_sound_setting);
        savePhotoCheck = root.findViewById(R.id.save_photo_check_setting);
        avatarImage = (SimpleCircleImageView) root.findViewById(R.id.avatar_img);
        nicknameEdit = (EditText) root.findViewById(R.id.nickname_edit);
        avatarClipLayout = (AvatarClipLayout) root.findViewById(R.id.avatar_clip_lay);
        dragDownLayout = (DragDownLayout) root.findViewById(R.id.setting_lay);
        settingScroll = (ScrollView) root.findViewById(R.id.setting_scroll);
        shareLocationCheck = root.findViewById(R.id.setting_share_location);
        shareLayout = root.findViewById(R.id.setting_lay_share);
        feedbackView = root.findViewById(R.id.setting_feedback);
        aboutAppView = root.findViewById(R.id.about_app_tv);
    }

    /**
     * Close and logout are looked up inline because no other method needs them as fields.
     */
    private void bindClickListeners(View root) {
        shareLayout.setOnClickListener(clickListener);   //分享
        notificationSoundCheck.setOnClickListener(clickListener);   //声音开关
        savePhotoCheck.setOnClickListener(clickListener);  //保存照片开关
        shareLocationCheck.setOnClickListener(clickListener);  //共享地理位置
        feedbackView.setOnClickListener(clickListener);  //反馈入口
        aboutAppView.setOnClickListener(clickListener); //关于我们
        avatarImage.setOnClickListener(clickListener);   //头像点击事件
        root.findViewById(R.id.close_lay).setOnClickListener(clickListener);  // 关闭设置页
        root.findViewById(R.id.logout_btn).setOnClickListener(clickListener);
    }

    /**
     * 初始化设置界面.
     */
    public void initSettingViews(View view) {
        // Sets up the drag-to-close behaviour, fills the nickname field before attaching its
        // watcher, then loads the profile and syncs the avatar and the switches.
        EditTextHelper.setupFocus(nicknameEdit);

        // 监听dragdown事件.
        dragDownLayout.setOnDragListener(new DragDownLayout.DragListener() {
            @Override
            public boolean shouldBlockDrag() {
                if (avatarClipLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }

                Logger.logDebug(TAG, "scroll:" + settingScroll.getScrollY());
                if (settingScroll.getScrollY() > 0) {
                    return true;
                }
                return false;
            }

            @Override
            public void onDrag(int draged, int deltaY) {
            }

            @Override
            public void onDismiss() {
                // Disables further drags and sets closedByDrag before broadcasting, so
                // onDestroyView does not send reopen_camera a second time. Any exception from the
                // immediate pop is printed instead of propagated.
                dragDownLayout.setEnabled(false);
                closedByDrag = true;
                sendReopenCameraBroadcast();
                try {
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        avatarClipLayout.setAvatarChangedListener(this);

        // 初始化昵称输入框
        nicknameEdit.setText(nickname);
        String realImgUrl = preferences.getUserAvatarMediaId();
        Logger.logDebug(TAG, "realImgUrl:" + realImgUrl);

        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the trimmed text. Empty input shows a toast and clears nicknameChanged but
                // keeps the last valid nickname. Too-long input is reverted to that nickname,
                // which calls this watcher again with a value that is already equal and valid.
                final String newNick = nicknameEdit.getText().toString().trim();

                if (TextUtils.isEmpty(newNick)) {
                    Toast.makeText(getActivity(), R.string.not_empty_nick, Toast.LENGTH_SHORT).show();
                    nicknameChanged = false;
                } else if (!NickHelper.isNameLengthValid(newNick)) { //昵称长度判断
                    Toast.makeText(getActivity(), R.string.check_nick_length_fail,
                            Toast.LENGTH_SHORT).show();
                    nicknameEdit.setText(nickname);
                    // Puts the cursor at the end of the restored text. For example, restoring
                    // "Tom" gives position 3, and an empty or null nickname gives 0.
                    int cursorPos = !TextUtils.isEmpty(nickname) ? nickname.length() : 0;
                    nicknameEdit.setSelection(cursorPos);
                } else {
                    // 标志昵称已经被修改
                    if (!newNick.equals(nickname)) {
                        nicknameChanged = true;
                    }
                    nickname = newNick;
                }

                // Runs after every edit, but refreshDefaultAvatar returns early once a real avatar
                // exists, so only the letter placeholder follows the name.
                refreshDefaultAvatar();
            }
        });

        // 加载用户信息.
        loadNicknameAndAvatar();
        refreshAvatarImage();
        refreshCheckStates();
    }

    /**
     * Called from the drag dismissal or from onDestroyView; the closedByDrag flag keeps one close
     * from sending it twice.
     */
    private void sendReopenCameraBroadcast() {
        final Intent intent = new Intent();
        intent.setAction("reopen_camera");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * The switch keeps no checked state of its own; the drawable is set from the value the caller
     * passes, and the preferences hold the real state.
     */
    private void setNotificationSoundChecked(boolean check) {
        if (check) {
            notificationSoundCheck.setBackgroundResource(R.drawable.check_on);
        } else {
            notificationSoundCheck.setBackgroundResource(R.drawable.check_off);
        }
    }

    private void setSavePhotoChecked(boolean check) {
        if (check) {
            savePhotoCheck.setBackgroundResource(R.drawable.check_on);
        } else {
            savePhotoCheck.setBackgroundResource(R.drawable.check_off);
        }
    }

    private void setShareLocationChecked(boolean check) {
        if (check) {
            shareLocationCheck.setBackgroundResource(R.drawable.check_on);
        } else {
            shareLocationCheck.setBackgroundResource(R.drawable.check_off);
        }
    }

    /**
     * Syncs all three switches from the stored preferences; it can be called again whenever those
     * values change elsewhere.
     */
    public void refreshCheckStates() {
        setNotificationSoundChecked(preferences.isEnableSound());
        setSavePhotoChecked(preferences.isAutoSavePhoto());
        setShareLocationChecked(preferences.isShareLocation());
    }

    /**
     * Picks one of three sources. With no avatar URL it draws a letter placeholder. With a URL, if
     * the local file at AVATAR_PATH exists and hasChangedPhoto is set, it decodes that file.
     * Otherwise it loads the resolved URL through the image loader.
     */
    private void refreshAvatarImage() {
        Logger.logDebug(TAG, "mAvatarUrl:" + avatarUrl);
        if (TextUtils.isEmpty(avatarUrl)) {
            // Takes the first character of the nickname as the placeholder text, or an empty
            // string when there is no nickname.
            String initial = TextUtils.isEmpty(nickname) ? "" : NickHelper.firstCharOf(nickname);
            avatarImage.setDrawColor(Color.parseColor(AvatarColors.colorForNick(nickname)));
            avatarImage.setDrawText(initial);
        } else {
            File avatarFile = new File(Constants3.AVATAR_PATH);
            if (avatarFile.exists() && preferences.hasChangedPhoto()) {
                Bitmap bitmap = BitmapFactory.decodeFile(Constants3.AVATAR_PATH);
                avatarImage.setImageBitmap(bitmap);
            } else {
                //使用ImageLoader加载
                imageLoader.setImageDrawable(avatarImage, AudioPathResolver.resolve(avatarUrl), null);
            }
        }
    }

    /**
     * 刷新默认头像, 就是刷新title占位符.
     */
    private void refreshDefaultAvatar() {
        // Skipped when a URL is set or a bitmap is already shown, so a real picture is never
        // replaced by the letter placeholder. Here the placeholder colour is chosen from the
        // initial.
        if (!TextUtils.isEmpty(avatarUrl) || avatarImage.getBitmap() != null) {
            return;
        }

        final String initial = TextUtils.isEmpty(nickname) ? "" : NickHelper.firstCharOf(nickname);
        avatarImage.setDrawText(initial);
        avatarImage.setDrawColor(Color.parseColor(AvatarColors.colorForNick(initial)));
    }

    /**
     * Broadcasts the IM auth library's kickout action; used when no logged-in user id is
     * available.
     */
    public void sendKickoutBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.alibaba.wukong.auth.KICKOUT");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Needs the latest auth info with a non-zero open id, otherwise it broadcasts kickout and
     * stops. It looks up that one user and, on success, stores the nickname, resolved avatar URL
     * and id in both fields and preferences. Errors are ignored.
     */
    public void loadSelfProfile() {
        AuthInfo authInfo = IMEngine.getIMService(AuthService.class).latestAuthInfo();
        if (authInfo == null || authInfo.getOpenId() == 0) {
            sendKickoutBroadcast();
            return;
        }

        long openId = authInfo.getOpenId();
        List<Long> ids = new ArrayList<Long>(1);
        ids.add(openId);

        UserCache.getInstance(getActivity()).loadUsersByIds(ids,
                new UserCache.UserLoadCallback() {
                    @Override
                    public void onUsersLoaded(List<User> users) {
                        User user;

                        if (users != null && users.size() > 0) {
                            user = users.get(0);
                            nickname = user.nickname();
                            // The avatar is resolved before it is stored, so the preference holds
                            // the resolved URL.
                            avatarUrl = AudioPathResolver.resolve(user.avatar());

                            preferences.setUserNickname(nickname);
                            preferences.setUserAvatarMediaId(avatarUrl);
                            preferences.setUserId(user.openId());

                            if (nicknameEdit != null) { // from the cache in onCreate, onCreateView shows the nickname
                                nicknameEdit.setText(nickname);
                                refreshDefaultAvatar();
                            }
                        }
                    }

                    @Override
                    public void onError(String code, String reason) {
                    }
                }, false);
    }

    /**
     * Shows the bitmap directly without touching hasChangedPhoto; the view must already be
     * created.
     */
    public void setAvatarBitmap(Bitmap avatar) {
        avatarImage.setImageBitmap(avatar);
    }

    /**
     * Preferences come first. The IM user lookup runs only when no nickname is cached and a
     * non-zero open id exists. Unlike loadSelfProfile, a missing login just returns without a
     * kickout.
     */
    private void loadNicknameAndAvatar() {
        // 先从preference里面读取.
        nickname = preferences.getUserNickname();
        avatarUrl = preferences.getUserAvatarMediaId();

        final AuthInfo authInfo = IMEngine.getIMService(AuthService.class).latestAuthInfo();
        // The auth info is read before this check but is only used after it.
        if (!TextUtils.isEmpty(nickname)) {
            return;
        }
        if (authInfo == null || authInfo.getOpenId() == 0) {
            return;
        }

        // 从Wukong查询用户信息.
        long openId = IMEngine.getIMService(AuthService.class).latestAuthInfo().getOpenId();
        List<Long> ids = new ArrayList<Long>(1);
        ids.add(openId);
        UserCache.getInstance(getActivity()).loadUsersByIds(ids,
                new UserCache.UserLoadCallback() {
                    @Override
                    public void onUsersLoaded(List<User> users) {
                        User user;
                        if (users != null && users.size() > 0) {
                            user = users.get(0);
                            preferences.setUserNickname(user.nickname());
                            preferences.setUserId(user.openId());
                            nickname = user.nickname();
                            // nickname already equals this text, so the watcher this setText
                            // triggers sees no change and leaves nicknameChanged alone.
                            nicknameEdit.setText(user.nickname());

                            // The avatar field and preference are only updated when the user
                            // actually has an avatar; otherwise the placeholder stays.
                            if (!TextUtils.isEmpty(user.avatar())) {
                                avatarUrl = AudioPathResolver.resolve(user.avatar());
                                preferences.setUserAvatarMediaId(avatarUrl);
                                refreshAvatarImage();
                            }
                        }
                    }

                    @Override
                    public void onError(String code, String reason) {
                    }
                }, false);
    }

    /**
     * Asks the host activity to reset its panel state; this again needs a HaloActivity host.
     */
    @Override
    public void onActivityCreated(@NonNull Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((HaloActivity) getActivity()).resetPanelState();
    }

    /**
     * Sends reopen_camera unless the drag already did, hides the keyboard, and, if the nickname
     * was edited, logs the event. It then saves the nickname to preferences before broadcasting
     * update_nickname.
     */
    @Override
    public void onDestroyView() {
        // 如过不是通过dragdown关闭的,在退出时可以发消息, 让相机预览继续.
        if (!closedByDrag) {
            sendReopenCameraBroadcast();
        }

        // 关闭输入法.
        inputMethodManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
        if (nicknameChanged) {
            AnalyticsHelper.logEvent(getActivity(), "set_nickname");
            final Intent intent = new Intent();
            preferences.setUserNickname(nickname);
            intent.setAction("update_nickname");
            broadcastManager.sendBroadcast(intent);
        }
        super.onDestroyView();
    }

    @Override
    public void onAvatarChanged(Bitmap bm) {
        // Once this is set, later refreshAvatarImage calls decode the local file at AVATAR_PATH,
        // when it exists, instead of loading the URL.
        preferences.setHasChangedPhoto(true);
        avatarImage.setImageBitmap(bm);
        AnalyticsHelper.logEvent(getActivity(), "update_avatar");
        final Intent intent = new Intent();
        intent.setAction("update_avatar");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Ignores the Intent and reads the photo from AVATAR_PATH. inSampleSize 2 halves each
     * dimension, so a 4000x3000 image decodes as 2000x1500. The image is then rotated by the angle
     * readRotation reports and scaled when it is larger than the screen.
     */
    public void handleCameraResult(Intent data) {
        Pair<Integer, Integer> screenSize = DisplayUtils.getScreenSize(getActivity());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(Constants3.AVATAR_PATH, options);
        int rotation = BitmapUtils.readRotation(Constants3.AVATAR_PATH);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        // Uses the larger of the two scale factors, so the result covers the screen instead of
        // fitting inside it. For example, a 1080x1920 screen and a 1500x2000 bitmap give ph 0.96
        // and pw 0.72; 0.96 is chosen, producing 1440x1920.
        if (height > screenSize.second || width > screenSize.first) {
            float ph = (float) screenSize.second / (float) height;
            float pw = (float) screenSize.first / (float) width;
            pw = (ph > pw) ? ph : pw;
            Matrix matrix = new Matrix();
            matrix.postScale(pw, pw);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        avatarClipLayout.setAvatarBitmap(bitmap);
    }

    /**
     * Resolves the Uri to a file path and decodes a bitmap sampled to the screen width and height
     * before handing it to the clip layout.
     */
    public void handlePhotoChosen(Uri uri) {
        Pair<Integer, Integer> screenSize = DisplayUtils.getScreenSize(getActivity());
        avatarClipLayout.setAvatarBitmap(BitmapUtils.decodeSampledBitmap(DisplayUtils.getRealPathFromUri(getActivity(), uri),
                screenSize.first, screenSize.second));
    }

    /**
     * Passes an already decoded bitmap straight to the clip layout without any sampling, rotation
     * or scaling.
     */
    public void clipAvatarBitmap(Bitmap bitmap) {
        DisplayUtils.getScreenSize(getActivity());
        avatarClipLayout.setAvatarBitmap(bitmap);
    }

}
