/*
 * Lets a newly registered user pick an avatar and a nickname, then submits both to the IM user
 * service before moving on. Choosing a new avatar bitmap starts an upload right away. The media id
 * from that upload is kept in avatarMediaId, and a volatile flag blocks submission while the
 * upload is running. The host activity delivers camera or gallery results back through the public
 * setAvatar methods. Those hand the bitmap to the clip layout, which calls onAvatarChanged here.
 * On a successful update, the fragment stores the profile in AppPreferences, notifies the halo
 * service and asks the hosting LoginActivity to continue.
 */
package com.sytefen.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.UserService;
import com.selrovel.halo.client.IDLHaloBizService;
import com.selrovel.idl.client.ServiceFactory;
import com.sytefen.LoginActivity;
import com.sytefen.R;
import com.sytefen.api.UploadAPI;
import com.sytefen.view.AvatarClipLayout;
import com.sytefen.view.CircleImageView;
import com.sytefen.view.ImageSelectDialog;

import java.io.File;

import unnamed.AnalyticsHelper;
import unnamed.AppPreferences;
import unnamed.AudioPathResolver;
import unnamed.BitmapUtils;
import unnamed.Constants3;
import unnamed.DisplayUtils;
import unnamed.EditTextHelper;
import unnamed.ImageSelectDialogs;
import unnamed.Logger;
import unnamed.MainThreadCallback;
import unnamed.NickHelper;
import unnamed.UploadApiImpl;

/**
 * Registers itself as the clip layout's AvatarChangedListener in initViews, so every avatar change
 * routes through onAvatarChanged.
 */
public class CompileProfileFragment extends Fragment implements AvatarClipLayout.AvatarChangedListener {
    private static final String TAG = CompileProfileFragment.class.getSimpleName();

    private AvatarClipLayout avatarClipLayout;

    private CircleImageView avatarImage;

    private EditText nicknameInput;

    /**
     * Created lazily on the first tap of the avatar area and reused for later taps.
     */
    private ImageSelectDialog imageSelectDialog;

    private FrameLayout avatarContainer;

    private TextView updateButton;

    private ImageView plusAvatarImage;
    private ImageView emptyAvatarImage;

    /**
     * Created in onCreateView; uploadAvatar depends on it, so the avatar must not change before
     * the view has been created.
     */
    private UploadApiImpl uploadHelper;

    /**
     * Stays null until an upload finishes, and is passed as-is to updateNickAndAvatar, so a
     * profile submitted without an avatar sends null. A failed upload leaves any earlier id in
     * place.
     */
    private String avatarMediaId;

    /**
     * Set true when uploadAvatar starts and cleared by either upload callback; the update button
     * refuses to submit while it is true.
     */
    private volatile boolean avatarUploading;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public CompileProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = View.inflate(getActivity(), R.layout.compile_profile_lay, null);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the view that was just inflated, with the HIDE_NOT_ALWAYS flag.
        imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);

        // initViews runs before uploadHelper and localBroadcastManager are assigned; its listeners
        // read those fields only later, on clicks and callbacks.
        initViews(view);
        uploadHelper = new UploadApiImpl();

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        return view;
    }

    private void initViews(View view) {
        avatarClipLayout = (AvatarClipLayout) view.findViewById(R.id.avatar_clip_lay);
        avatarClipLayout.setAvatarChangedListener(this);

        avatarImage = (CircleImageView) view.findViewById(R.id.user_setting_avatar_img);
        avatarContainer = (FrameLayout) view.findViewById(R.id.avatar_lay);
        plusAvatarImage = (ImageView) view.findViewById(R.id.plus_avatar_img);
        emptyAvatarImage = (ImageView) view.findViewById(R.id.empty_avatar_img);
        updateButton = (TextView) view.findViewById(R.id.update_user_profile_img);
        nicknameInput = (EditText) view.findViewById(R.id.nickname_edit);

        // Focus handling for the nickname field is delegated to EditTextHelper.
        EditTextHelper.setupFocus(nicknameInput);

        avatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageSelectDialog == null) {
                    imageSelectDialog = new ImageSelectDialog(getActivity());
                    imageSelectDialog.setItemClickListener(new ImageSelectDialogs.ImageSelectListener() {
                        @Override
                        public void onCameraSelected() {
                            // The broadcast goes through LocalBroadcastManager, so only receivers
                            // registered in this app's process can open the camera. The fragment
                            // gets the picture later, through setAvatarFromIntent or
                            // setAvatarBitmap.
                            if (null != avatarClipLayout) {
                                Intent intent = new Intent();
                                intent.setAction("open_camera");
                                localBroadcastManager.sendBroadcast(intent);
                            }
                            // The dialog is dismissed in every branch, whether or not the action
                            // ran.
                            imageSelectDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            imageSelectDialog.dismiss();
                        }

                        @Override
                        public void onGallerySelected() {
                            // The album is opened on the activity with LoginActivity's request
                            // code, so the result lands in the activity's onActivityResult, not in
                            // this fragment.
                            if (null != avatarClipLayout) {
                                // 33 is the request code for the picked image
                                DisplayUtils.openAlbum(getActivity(), LoginActivity.REQUEST_CODE_ALBUM);
                            }
                            imageSelectDialog.dismiss();
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
                // Shown on each tap; the listener attached on the first tap keeps working for
                // later ones.
                imageSelectDialog.show();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checks run in order: an empty trimmed nickname, then the nickname length through
                // NickHelper, then an unfinished avatar upload. The first failing check shows a
                // toast and stops the submit.
                if (TextUtils.isEmpty(nicknameInput.getText().toString().trim())) {
                    Toast.makeText(getActivity(), getString(R.string.complete_profile_verify_fail), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!NickHelper.isNameLengthValid(nicknameInput.getText().toString().trim())) {
                	Toast.makeText(getActivity(), getString(R.string.check_nick_length_fail), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Submitting mid-upload would send whatever avatarMediaId held before the upload
                // finished, so the submit is refused with the same message as an empty name.
                if (avatarUploading) {
                    Toast.makeText(getActivity(), getString(R.string.complete_profile_verify_fail), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Trimmed once more into a final local so the success callback stores exactly the
                // name that was sent.
                final String name = nicknameInput.getText().toString().trim();

                IMEngine.getIMService(UserService.class).updateNickAndAvatar(new Callback<Void>() {

                                                                                 @Override
                                                                                 public void onSuccess(Void arg0) {
                                                                                     // An avatar entry is written only when an upload
                                                                                     // produced an id. The value stored is the id
                                                                                     // resolved by AudioPathResolver, not the raw id.
                                                                                     if (!TextUtils.isEmpty(avatarMediaId)) {
                                                                                         String avatarUrl = AudioPathResolver.resolve(avatarMediaId);
                                                                                         AppPreferences.getInstance(getActivity()).setUserAvatarMediaId(avatarUrl);
                                                                                     }
                                                                                     IDLHaloBizService haloService = ServiceFactory.get(IDLHaloBizService.class);

                                                                                     // The halo notification runs alongside the rest of
                                                                                     // this method: its result is only logged, and
                                                                                     // navigation does not wait for it.
                                                                                     haloService.newUserLogined(new MainThreadCallback<Void>() {
                                                                                         @Override
                                                                                         public void onResult(Void result) {
                                                                                             Logger.logDebug(TAG, "newUserLogined:success");
                                                                                         }

                                                                                         @Override
                                                                                         public void onFailure(String errorCode, String reason, Throwable exception) {
                                                                                             Logger.logDebug(TAG, "exception code:" + errorCode + "|" + "reason:" + reason);
                                                                                         }
                                                                                     });
                                                                                     AnalyticsHelper.logEvent(getActivity(), "complete_register");

                                                                                     AppPreferences.getInstance(getActivity()).setUserNickname(name);

                                                                                     // The cast requires the host to be LoginActivity;
                                                                                     // any other host throws ClassCastException here.
                                                                                     LoginActivity loginActivity = (LoginActivity) getActivity();

                                                                                     loginActivity.goToHalo();
                                                                                 }

                                                                                 @Override
                                                                                 public void onProgress(Void arg0, int arg1) {

                                                                                 }

                                                                                 @Override
                                                                                 public void onException(String arg0, String arg1) {
                                                                                     Logger.logDebug(TAG, "exception code:" + arg0 + "|" + "reason:" + arg1);
                                                                                     // The fragment may be detached by the time the
                                                                                     // service answers, and getString would fail without
                                                                                     // an activity, so the toast is skipped in that case.
                                                                                     if (getActivity() != null) {
                                                                                         Toast.makeText(getActivity(), getString(R.string.complete_profile_verify_fail), Toast.LENGTH_SHORT).show();
                                                                                     }
                                                                                 }
                                                                             }, name,
                        avatarMediaId);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Ignores the intent's contents and decodes the file at Constants3.AVATAR_PATH, the place the
     * camera flow writes to, passing the screen width and height as the decode dimensions.
     */
    public void setAvatarFromIntent(Intent data) {
        Pair<Integer, Integer> wh = DisplayUtils.getScreenSize(getActivity());

        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(Constants3.AVATAR_PATH,
                wh.first.intValue(),
                wh.second.intValue());

        avatarClipLayout.setAvatarBitmap(bitmap);
    }

    /**
     * The content Uri is first turned into a file path by DisplayUtils.getRealPathFromUri, then
     * decoded like the camera case.
     */
    public void setAvatarFromUri(Uri uri) {
        Pair<Integer, Integer> wh = DisplayUtils.getScreenSize(getActivity());

        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(DisplayUtils.getRealPathFromUri(getActivity(), uri),
                wh.first.intValue(),
                wh.second.intValue());

        avatarClipLayout.setAvatarBitmap(bitmap);
    }

    /**
     * Passes an already decoded bitmap straight to the clip layout, which then raises
     * onAvatarChanged.
     */
    public void setAvatarBitmap(Bitmap bitmap) {
        avatarClipLayout.setAvatarBitmap(bitmap);
    }

    private void uploadAvatar() {
        // Uploads the file that the clip layout produced, as returned by
        // AvatarClipLayout.getAvatarFile.
        final File file = AvatarClipLayout.getAvatarFile();
        // Set before the upload begins, so a submit tapped in the meantime is refused.
        avatarUploading = true;
        uploadHelper.doUploadFile(file, new UploadAPI.UploadObserver() {
            @Override
            public void updateUploadProgress(String tag, long total, long current, int progress) {
                Logger.logDebug(TAG, "progress:" + progress);
            }

            @Override
            public void onUploadFinished(String url, String mediaId) {
                Logger.logDebug(TAG, "mediaId:" + mediaId);
                // The id is stored before the flag is cleared, so a submit that sees the flag
                // cleared after a success gets the new id.
                avatarMediaId = mediaId;
                avatarUploading = false;
                // The local avatar file is deleted once the upload ends, whether it succeeded or
                // failed.
                file.delete();
            }

            @Override
            public void onUploadFail(String tag, int errorCode, String errorDesc) {
                Logger.logDebug(TAG, "errorDesc:" + errorDesc);
                // A failure only clears the flag; the user can still submit, and any earlier media
                // id is sent.
                avatarUploading = false;
                file.delete();
            }
        }, 1000 * 60);
    }

    @Override
    public void onAvatarChanged(Bitmap bm) {
        // Both placeholder images are hidden and the cropped bitmap is shown before the upload
        // starts. Each change starts a new upload.
        plusAvatarImage.setVisibility(View.GONE);
        emptyAvatarImage.setVisibility(View.GONE);
        avatarImage.setImageBitmap(bm);
        avatarImage.setVisibility(View.VISIBLE);
        uploadAvatar();
    }
}
