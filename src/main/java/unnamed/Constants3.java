/*
 * Collects app-wide constants in one class with no methods: analytics event names for the login,
 * camera and message screens, and keys and action strings for passing conversations, messages,
 * media paths, offline sends and location. It also holds bundled policy page locations, a store
 * link prefix, timing and count values, and an avatar path on external storage. Every member is
 * static and all but sCachedValue are final.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

/**
 * Literal-initialized static final String and primitive fields are compile-time constants inlined
 * into the classes that use them, so changing a value needs those callers recompiled; HTTP_PREFIX
 * and AVATAR_PATH are not inlined.
 */
public class Constants3 {
    /** 登录界面埋点埋点 */
    public static final String OPEN_CAMERA = "open_camera";
    public static final String REOPEN_CAMERA = "reopen_camera";
    public static final String INPUT_PHONE_NUMBER = "input_phone_number";
    /**
     * The emitted value is "input_veriode", not the constant's name, so any code matching raw
     * strings must use that spelling.
     */
    public static final String INPUT_VERICODE = "input_veriode";
    public static final String GET_VERICODE_AGAIN = "get_vericode_again";
    public static final String SET_AVATAR = "set_avatar";
    public static final String SET_AVATAR_FROM_ALBUM = "set_avatar_from_album";
    public static final String SET_AVATAR_FROM_SHOOT = "set_avatar_from_shoot";
    public static final String SET_NICKNAME = "set_nickname";
    public static final String ENTER_CONFIG_PAGE = "enter_config_page";
    public static final String COMPLETE_REGISTER = "complete_register";
    public static final String CANCEL_VERICODE = "cancel_vericode";

    /** 拍摄界面埋点 */
    public static final String ENTER_CAMERA = "enter_camera";
    public static final String RECORD_DIRECT = "record_direct";
    public static final String RECORD_AFTER_SHOOT = "record_after_shoot";
    public static final String BACK_FROM_SHOOT = "back_from_shoot";
    public static final String RESHOOT = "reshoot";
    public static final String CLICK_TO_SHOOT = "click_to_shoot";

    /** 消息界面埋点 */
    public static final String CLICK_TO_LISTEN_TOPIC = "click_to_listen_topic";
    public static final String CLICK_TO_LISTEN_REPLY = "click_to_listen_reply";
    public static final String CLICK_TO_REPLY_TOPIC = "click_to_reply_topic";
    public static final String CLICK_TO_REPLY_PEOPLE = "click_to_reply_people";
    public static final String CHECK_BIG_IMAGE = "check_big_image";

    /** 获取图片 */
    public static final String GET_IMAGE_FROM_ALBUM = "get_image_from_album";

    public static final String PLAY = "play";

    public static final String SEND_TOPIC = "send_topic";

    public static final String ACTION_VOIP_START = "com.alibaba.android.babylon.action.voipstart";
    public static final String CALL_STATE_RINGING = "CALL_STATE_RINGING";
    public static final String ANONYMITY = "anonymity";
    // 通知
    public static final String NOTIFICATION = "notification";
    public static final String VERSION = "version";
    public static final String GIF = "gif";

    // 隐私政策地址
    public static final String PRIVACY_POLICY_URL = "file:///android_asset/policy/dc_privacypolicy.html";
    // 服务条款地址
    public static final String SERVICE_CONTRACT_URL = "file:///android_asset/policy/dc_servicecontract.html";
    // 评论应用跳转前缀
    public static final String MARKET_DETAILS_PREFIX = "market://details?id=";
    public  static final  String AT_SIGN = "@";

    public static final String CONVERSATION = "conversation";
    public static final String MESSAGE = "message";
    public static final String RECORD_PATH = "record_path";
    public static final String INSERT_NEW_MESSAGE = "insert_new_message";
    public static final String FORWARD_MESSAGE = "forward_message";
    public static final String BITMAP = "bitmap";
    public static final String DURATION = "duration";

    public static final String ZERO_STRING = "0";

    /**
     * Typed as CharSequence, so it can go straight to String.contains but needs toString() before
     * String.startsWith.
     */
    public static final CharSequence HTTP_PREFIX = "http://";

    public static final String CLEAN_IMAGE_MODEL = "clean_image_model";
    /**
     * Shares the value "update_avatar" with UPDATE_AVATAR, so the two cannot be told apart once
     * compared by value.
     */
    public static final String UPDATE_AVATAR_EVENT = "update_avatar";

    public static final String USE_PICTURE = "use_picture";
    public static final String INCOMING_CHECK = "incoming_check";
    public static final String INCOMING_CANCEL = "incoming_cancel";

    public static final String APPEND_OFFLINE = "append_offline";
    public static final String AUDIO_PATH = "audio_path";
    public static final String IMAGE_PATH = "image_path";
    public static final String AUDIO_DURATION = "audio_duration";
    public static final String SELECTED_PEOPLE = "selected_people";
    /**
     * 50000 ms is 50 seconds and LONG_60000_MS is one minute; both are long, so millisecond
     * arithmetic with them stays in long.
     */
    public static final long LONG_50000_MS = 50000;
    public static final long LONG_60000_MS = 60000;

    public static final String DELETE_OFFLINE = "delete_offline";
    public static final String OFFLINE_ID = "offline_id";
    public static final String OFFLINE_CREATE_TIME = "offline_create_time";

    public static final String RESEND_OFFLINE = "resend_offline";
    // 调用 resent offline接口发送成功
    public static final String RESEND_SUCCESS = "resend_success";
    public static final String SEND_DING = "send_ding";
    public static final String SEND_MEDIA = "send_media";
    public static final String ACTION_SEND_DING_ERROR = "action_send_ding_error";

    /**
     * Plain int constants 1 to 3; VALUE_1_STRING and VALUE_2_STRING hold the same numbers as
     * strings.
     */
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_THREE = 3;
    public static final String GIVE_UP_SEND = "give_up_send";

    public static final String KEY_HASH_1 = "3c4e3213c94d8bb19fec3508456203a1";
    public static final String KEY_HASH_2 = "252f72f1d33ee87286f82c0cb48d94f1";
    public static final String ZHUOJI = "zhuoji";
    public static final String ALIBABA = "alibaba";
    public static final String UPLOAD_FAIL = "upload_fail";
    public static final String ACTION_CLEAR_CAMERA = "action_clear_camera";

    public static final String APP_NAME = "Zhuoji";
    public static final String SEND_CONVERSATION_FROM_RETRY = "send_conversation_from_retry";
    public static final String PUSHED_MESSAGE = "pushed_message";
    public static final String PUSHED_USER = "pushed_user";
    public static final String ACTION_SHARE_LOCATION = "action_share_location";
    public static final String OPTION_SHARE_LOCATION = "option_share_location";
    /**
     * These location keys use camelCase values, unlike the snake_case keys elsewhere, so they must
     * be matched exactly as written.
     */
    public static final String PHOTO_LATITUDE = "photoLatitude";
    public static final String PHOTO_LONGITUDE = "photoLongitude";
    public static final String PHOTO_ADDRESS = "photoAddress";

    public static final String ACTION_SAVE_IMAGE_TO_ALBUM = "action_save_image_to_album";
    public static final String NOTIFY_CONTACTS_LOAD_SUCCEED = "notify_contacts_load_succeed";

    public static final String AVATAR_FILE_NAME = "avatar.png";

    public static final int COUNT_TEN = 10;
    public static final int COUNT_FIFTEEN = 15;

    /**
     * The only mutable member: public, static and starting at null, so any class can overwrite it
     * and readers must handle null.
     */
    public static String sCachedValue = null;

    // cell更新消息
    public static final String UPDATE_SESSION_LIST = "halo_update_session_list";
    public static final String KEY_DATA = "key_data";
    public static final String KEY_FROM = "from";
    public static final String KEY_REPLY_TO_UID = "replyToUid";
    public static final String VALUE_1_STRING = "1";
    public static final String VALUE_2_STRING = "2";
    public static final long ONE_LONG = 1;

    public static final String KEY_USER_NAME = "key_user_name";
    public static final String KEY_PHONE_NUMBER = "key_phone_number";
    public static final String KEY_USER_AVATAR = "key_user_avatar";

    public static final String KEY_AUDIO_URL = "key_audio_url";
    public static final String KEY_AUDIO_LENGTH = "key_audio_length";
    public static final String KEY_COVER_IMAGE = "key_cover_image";

    public static final String UPDATE_PROFILE = "update_profile";
    public static final String UPDATE_NICKNAME = "update_nickname";
    public static final String UPDATE_AVATAR = "update_avatar";
    public static final String ACTION_PHOTO_CHOOSE = "action_photo_choose";
    public static final String ACTION_TAKE_PICTURE = "action_take_picture";

    public static final int THIRTY = 30;
    /**
     * SECOND_MS and LONG_1000_MS both equal 1000 ms, one second, so either gives the same result.
     */
    public static final long SECOND_MS = 1000;
    public static final long LONG_1000_MS = 1000;

    /**
     * Being float, dividing an int by it yields a fractional result, e.g. 1920 / FLOAT_960 = 2.0
     * and 1280 / FLOAT_960 ≈ 1.333.
     */
    public static final float FLOAT_960 = 960.0f;
    public static final String ACTION_REFRESH = "action_refresh";

    /**
     * Built once when the class is initialized, by concatenating the external storage directory's
     * path with "/avartar.png"; that name differs from AVATAR_FILE_NAME's "avatar.png", so the two
     * do not name the same file.
     */
    public static final String AVATAR_PATH = new File(Environment.getExternalStorageDirectory() + "/avartar.png").getAbsolutePath();
}
