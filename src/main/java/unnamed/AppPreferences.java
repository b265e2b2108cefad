/*
 * Stores app settings and signed-in user data as typed key-value pairs in two private
 * SharedPreferences files named after the package. Most keys live in the user file, which clear()
 * wipes. The slide flag lives in a second file with a "_permanently" suffix, so it survives
 * clear(). Each getter supplies its own default when the key is absent, and setters save in the
 * background with apply().
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sytefen.HaloApplication;

public class AppPreferences {

    private static final String KEY_USER_NICKNAME = "user_nickname";

    private static final String KEY_USER_AVATAR_MEDIA_ID = "user_avatar_media_id";

    private static final String KEY_AUTO_SAVE_PHOTO = "auto_save_photo";

    private static final String KEY_ENABLE_SOUND = "key_enable_sound";

    private static final String KEY_OPEN_FLASHLIGHT = "open_flashlight";

    private static final String KEY_RECENT_CONTACT = "recent_contact";

    private static final String KEY_CURRENT_PHONENUMBER = "current_phonenumber";

    private static final String EMPTY_STRING = "";

    private static final String KEY_USER_ID = "user_id";

    private static final String KEY_HAS_CHANGED_PHOTO = "has_changed_photo";

    private static final String KEY_GUIDE_SETUP = "key_guide_setup";

    private static final String KEY_DIFF_TIME = "key_diff_time";

    private static final String KEY_SHOW_SLIDE = "show_slide";

    private static final String KEY_ENVIRONMENT = "environment";

    private static final String KEY_SHARE_LOCATION = "share_location";

    private static final String KEY_VIDEO_PLAY_POS = "video_play_pos";

    /**
     * User-scoped store for every key except the slide flag; it is the only file clear() empties.
     */
    private SharedPreferences userPrefs;

    /**
     * Second store that clear() leaves alone; it holds only the slide flag.
     */
    private SharedPreferences permanentPrefs;

    private static AppPreferences instance;

    /**
     * Values stored under KEY_ENVIRONMENT; getEnvironment() falls back to ENVIRONMENT_RELEASE when
     * nothing has been set.
     */
    public static final int ENVIRONMENT_TEST = 0;

    public static final int ENVIRONMENT_RELEASE = 1;

    public static final int ENVIRONMENT_PRE = 2;


    /**
     * Builds the preferences from the application context that HaloApplication returns, not from
     * the argument, so any context the caller has will do.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(HaloApplication.getInstance().getApplicationContext());
        }
        return new AppPreferences(HaloApplication.getInstance().getApplicationContext());
    }

    public AppPreferences(Context context) {
        userPrefs = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        permanentPrefs = context.getSharedPreferences(context.getApplicationContext().getPackageName() + "_permanently", Context.MODE_PRIVATE);
    }

    public String getUserNickname() {
        return userPrefs.getString(KEY_USER_NICKNAME, EMPTY_STRING);
    }

    public void setUserNickname(String nickname) {
        // A null or empty nickname is ignored and the stored value stays unchanged.
        if (!TextUtils.isEmpty(nickname))
            userPrefs.edit().putString(KEY_USER_NICKNAME, nickname).apply();
    }

    public String getUserAvatarMediaId() {
        return userPrefs.getString(KEY_USER_AVATAR_MEDIA_ID, EMPTY_STRING);
    }

    public void setRecentContact(String recentContact) {
        userPrefs.edit().putString(KEY_RECENT_CONTACT, recentContact).apply();
    }

    public String getRecentContact() {
        return userPrefs.getString(KEY_RECENT_CONTACT, EMPTY_STRING);
    }

    public void setUserAvatarMediaId(String url) {
        userPrefs.edit().putString(KEY_USER_AVATAR_MEDIA_ID, url).apply();
    }

    public boolean isAutoSavePhoto() {
        return userPrefs.getBoolean(KEY_AUTO_SAVE_PHOTO, false);
    }

    public void setAutoSavePhoto(boolean isAuto) {
        userPrefs.edit().putBoolean(KEY_AUTO_SAVE_PHOTO, isAuto).apply();
    }

    public boolean isEnableSound() {
        return userPrefs.getBoolean(KEY_ENABLE_SOUND, true);
    }

    public void setEnableSound(boolean isOpen) {
        userPrefs.edit().putBoolean(KEY_ENABLE_SOUND, isOpen).apply();
    }

    public boolean isOpenFlashlight() {
        return userPrefs.getBoolean(KEY_OPEN_FLASHLIGHT, false);
    }

    public void setOpenFlashlight(boolean isOpenFlashlight) {
        userPrefs.edit().putBoolean(KEY_OPEN_FLASHLIGHT, isOpenFlashlight).apply();
    }

    public void clear() {
        // Uses commit(), so the wipe finishes before this returns; permanentPrefs is untouched, so
        // the slide flag keeps its value.
        userPrefs.edit().clear().commit();
    }


    public void setUserId(Long uid) {
        // uid must be non-null, since putLong unboxes it.
        userPrefs.edit().putLong(KEY_USER_ID, uid).apply();
    }

    public long getUserId() {
        // Returns 0 when no user id has been stored.
        return userPrefs.getLong(KEY_USER_ID, 0);
    }

    public String getCurrentPhonenumber() {
        // Defaults to null, unlike the other string getters here, which default to the empty
        // string.
        return userPrefs.getString(KEY_CURRENT_PHONENUMBER, null);
    }

    public void setCurrentPhonenumber(String currentPhonenumber) {
        userPrefs.edit().putString(KEY_CURRENT_PHONENUMBER, currentPhonenumber).apply();
    }

    public void setHasChangedPhoto(boolean has) {
        userPrefs.edit().putBoolean(KEY_HAS_CHANGED_PHOTO, has).apply();
    }

    public int getGuideSetup() {
        return userPrefs.getInt(KEY_GUIDE_SETUP, 0);
    }

    public void setGuideSetup(int setup) {
        userPrefs.edit().putInt(KEY_GUIDE_SETUP, setup).apply();
    }

    public boolean hasChangedPhoto() {
        return userPrefs.getBoolean(KEY_HAS_CHANGED_PHOTO, false);
    }

    /**
     * Offset in milliseconds that getServerTime() adds to the local clock; a positive value means
     * the server is ahead.
     */
    public void setDiffTime(long diff) {
        userPrefs.edit().putLong(KEY_DIFF_TIME, diff).apply();
    }

    public long getDiffTime() {
        return userPrefs.getLong(KEY_DIFF_TIME, 0);
    }

    public long getServerTime() {
        // Example: a local clock of 1,000,000 ms and a stored diff of -500 give 999,500. With no
        // stored diff the result is just the local clock.
        return System.currentTimeMillis() + getDiffTime();
    }

    public boolean shouldShowSlide() {
        // True until hideSlide() runs once; because the flag lives in permanentPrefs, clear() does
        // not bring it back.
        return permanentPrefs.getBoolean(KEY_SHOW_SLIDE, true);
    }

    public void hideSlide() {
        permanentPrefs.edit().putBoolean(KEY_SHOW_SLIDE, false).apply();
    }

    public int getEnvironment() {
        return userPrefs.getInt(KEY_ENVIRONMENT, ENVIRONMENT_RELEASE);
    }

    public void setEnvironment(int environment) {
        userPrefs.edit().putInt(KEY_ENVIRONMENT, environment).apply();
    }

    public boolean isShareLocation() {
        return userPrefs.getBoolean(KEY_SHARE_LOCATION, true);
    }

    public void setShareLocation(boolean shareLocation) {
        userPrefs.edit().putBoolean(KEY_SHARE_LOCATION, shareLocation).apply();
    }

    public int getVideoPlayPos() {
        return userPrefs.getInt(KEY_VIDEO_PLAY_POS, 0);
    }

    public void setVideoPlayPos(int pos) {
        // Negative positions are clamped before saving, so -300 is stored as 0.
        if (pos < 0) {
            pos = 0;
        }
        userPrefs.edit().putInt(KEY_VIDEO_PLAY_POS, pos).apply();
    }
}
