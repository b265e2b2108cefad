/*
 * Gathers shared constants for the IM layer: the SDK version, error codes with their descriptions,
 * trigger names, event names and two key names, plus one mutable flag. Error codes and
 * descriptions pair up by suffix; for example, ERR_CODE_CANCELED "101008" goes with
 * ERR_DESC_CANCELED "CANCELED_ERR".
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.AuthConstants;

public class IMConstants {

    /**
     * A mutable static, not a constant. It starts false, and nothing in this class changes it, so
     * any change comes from other code.
     */
    public static boolean USER_AVAILABLE = false;

    public static class VERSION {
        /**
         * The version is given in two forms: SDK as text and SDK_INT as a plain integer.
         */
        public static final String SDK = "1.0.3";
        public static final int SDK_INT = 5;
    }

    /**
     * Extends AuthConstants.ErrorCode, so the codes defined there are also reachable through this
     * class. The codes here run from 101001 to 101008 but skip 101002 and 101003;
     * CloudSettingService passes the literal "101002" directly.
     */
    public class ErrorCode extends AuthConstants.ErrorCode {
        public static final String ERR_CODE_UNKNOWN = "101001";
        public static final String ERR_CODE_NOT_LOGIN = "101004";
        public static final String ERR_CODE_UPLOADFAILED = "101005";
        public static final String ERR_CODE_NOT_ENOUGH_SPACE = "101006";
        public static final String ERR_CODE_DATABASE = "101007";
        public static final String ERR_CODE_CANCELED = "101008";

        public static final String ERR_DESC_UNKNOWN = "UNKNOWN_ERR";
        public static final String ERR_DESC_NOT_LOGIN = "NOT_LOGIN_ERR";
        public static final String ERR_DESC_UPLOADFAILED = "UPLOAD_ERR";
        public static final String ERR_DESC_NOT_ENOUGH_SPACE = "NOT_ENOUGH_SPACE_ERR";
        public static final String ERR_DESC_DATABASE = "DATABASE_ERR";
        public static final String ERR_DESC_CANCELED = "CANCELED_ERR";

    }

    public class EventTrigger {
        /**
         * Three short lowercase names. TRIGGER, at the end of this class, is a key of the same
         * plain form.
         */
        public static final String PUSH = "push";
        public static final String APP = "app";
        public static final String SYSTEM = "system";
    }

    //===============================IM Event===================================
    public class Event {
        /**
         * Every event name starts with com.alibaba.wukong. followed by the object concerned and
         * the change, for example MESSAGE_DELETED.
         */
        public static final String EVENT_IM_MESSAGE_ADDED = "com.alibaba.wukong.MESSAGE_ADD";
        public static final String EVENT_IM_MESSAGE_UPDATED = "com.alibaba.wukong.MESSAGE_UPDATED";
        public static final String EVENT_IM_MESSAGE_DELETED = "com.alibaba.wukong.MESSAGE_DELETED";
        public static final String EVENT_IM_CONVERSATION_ADDED = "com.alibaba.wukong.CONVERSATION_ADDED";
        public static final String EVENT_IM_CONVERSATION_DELETED = "com.alibaba.wukong.CONVERSATION_DELETED";
        public static final String EVENT_IM_CONVERSATION_UPDATED = "com.alibaba.wukong.CONVERSATION_UPDATED";
        public static final String EVENT_IM_USER_ADDED = "com.alibaba.wukong.USER_ADD";
        public static final String EVENT_IM_USER_DELETED = "com.alibaba.wukong.USER_DELETED";
        public static final String EVENT_IM_USER_UPDATED = "com.alibaba.wukong.USER_UPDATED";
        public static final String EVENT_IM_CUSTOM_DATA = "com.alibaba.wukong.CUSTOM_DATA";
        public static final String EVENT_IM_DISABLED = "com.alibaba.wukong.IM_DISABLED";
    }

    //===============================IM Event Data===================================
    public static final String DATA = "data";
    /**
     * DATA and TRIGGER are bare key strings. Unlike the Event names above, they carry no
     * com.alibaba.wukong prefix.
     */
    public static final String TRIGGER = "trigger";

}
