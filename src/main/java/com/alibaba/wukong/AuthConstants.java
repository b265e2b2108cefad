/*
 * Groups fixed values of the auth module: numeric error codes held as strings with matching
 * description strings, event name strings, and an Environment enum whose int value indexes the
 * server tables in AuthExtension.Config.
 */
package com.alibaba.wukong;

/**
 * define constants for auth
 */
public class AuthConstants {

    public static class ErrorCode {
        public static final String ERR_CODE_UNKNOWN = "101001";
        /**
         * 参数错误，请检查各个参数的格式
         */
        public static final String ERR_CODE_PARAMS = "101002";
        /**
         * 系统繁忙，请稍后重试
         */
        public static final String ERR_CODE_BUSY = "101003";
        /**
         * 未登录
         */
        public static final String ERR_CODE_NOT_LOGIN = "101004";
        /**
         * 正在尝试登录
         */
        public static final String ERR_CODE_TRYING = "100";

        public static final String ERR_DESC_UNKNOWN = "UNKNOWN_ERR";
        /**
         * Unlike the other descriptions, this one ends in a colon and a space.
         */
        public static final String ERR_DESC_PARAMS = "PARAMETER_ERR: ";
        public static final String ERR_DESC_BUSY = "SYSTEM_BUSY_ERR";
        public static final String ERR_DESC_NOT_LOGIN = "NOT_LOGIN_ERR";
        public static final String ERR_DESC_TRYING = "TRYING_ERR";
    }

    public static class Event {

        public static final String EVENT_AUTH_LOGIN = "com.alibaba.wukong.auth.LOGIN";
        public static final String EVENT_AUTH_KICKOUT = "com.alibaba.wukong.auth.KICKOUT";
        public static final String EVENT_AUTH_LOGOUT = "com.alibaba.wukong.auth.LOGOUT";
    }

    public static enum Environment {
        /**
         * These values must stay 0 and 1, and any new constant needs an entry in both Config
         * arrays, or the lookup runs past the end of the array.
         */
        ONLINE(0), SANDBOX(1);

        private final int value;

        private Environment(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }
}
