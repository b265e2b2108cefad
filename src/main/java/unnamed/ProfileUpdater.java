/*
 * Pushes the user's nickname or avatar to the IM user service and mirrors a successful change into
 * AppPreferences and UserCache. updateNickname() sends the nickname already stored locally.
 * uploadAvatar() first uploads the clipped avatar file and then sends the returned media id as the
 * avatar. On success the changed value is saved, and the user's own record is fetched again so the
 * cached copy refreshes.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.UserService;
import com.sytefen.api.UploadAPI;
import com.sytefen.view.AvatarClipLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileUpdater {

    private static final String TAG = "UpdateProfileHelper";

    private UploadAPI uploadApi;

    private Context context;

    public ProfileUpdater(Context context) {
        this.context = context;

        uploadApi = new UploadApiImpl();
    }

    public void updateNickname() {
        final String nick = AppPreferences.getInstance(context).getUserNickname();
        // Passing null for the avatar sends only the nickname.
        updateRemoteProfile(null, nick);
    }

    public void uploadAvatar() {
        final File file = AvatarClipLayout.getAvatarFile();

        // The avatar file is deleted after either a finished or a failed upload, so each upload
        // uses it up.
        uploadApi.doUploadFile(file,
                new UploadAPI.UploadObserver() {

                    @Override
                    public void updateUploadProgress(String requestId, long totalSize, long uploadSize, int
                            progress) {
                        Logger.logDebug(TAG, "progress:" + progress);
                    }

                    @Override
                    public void onUploadFinished(String requestId, String mediaId) {
                        Logger.logDebug(TAG, "mediaId:" + mediaId);

                        // The media id becomes the avatar; the nickname is null, so only the
                        // avatar changes.
                        updateRemoteProfile(mediaId, null);

                        file.delete();
                    }

                    @Override
                    public void onUploadFail(String requestId, int errorCode, String errorDesc) {
                        Logger.logDebug(TAG, "errorDesc:" + errorDesc + "    errorCode: " + errorCode);

                        file.delete();
                    }
                }, 60_000L);
    }

    /**
     * Either argument may be null, and only non-empty values are written back to AppPreferences on
     * success. Progress and exceptions get no handling.
     */
    private void updateRemoteProfile(final String avatar, final String nick) {
        IMEngine.getIMService(UserService.class).updateNickAndAvatar(new Callback<Void>() {
            @Override
            public void onProgress(Void data, int progress) {

            }

            @Override
            public void onSuccess(Void data) {
                Logger.logDebug(TAG, "update profile success");

                if (!TextUtils.isEmpty(nick)) {
                    AppPreferences.getInstance(context).setUserNickname(nick);
                }
                if (!TextUtils.isEmpty(avatar)) {
                    // The avatar is stored as the value AudioPathResolver.resolve returns for the
                    // media id.
                    AppPreferences.getInstance(context).setUserAvatarMediaId(AudioPathResolver.resolve(avatar));
                }
                long myId = AppPreferences.getInstance(context).getUserId();
                List<Long> ids = new ArrayList<>(1);
                ids.add(myId);
                // Fetches the current user again by id, with no callback and no broadcast, to
                // refresh UserCache's maps.
                UserCache.getInstance(context).fetchUsersByIds(ids, null, false);
            }

            @Override
            public void onException(String code, String reason) {

            }
        }, nick, avatar);
    }
}
