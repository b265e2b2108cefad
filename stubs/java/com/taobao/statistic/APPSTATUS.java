package com.taobao.statistic;

/** Stand-in for the Taobao usertrack SDK's application states (outside code that can't be had). */
public enum APPSTATUS {
    RUNNING, STOPPED, CRASHED, SCREEN_OFF, INIT_USERTRACK_SDK_FAIL
}
