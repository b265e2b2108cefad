package com.taobao.statistic;

/** Stand-in for the Taobao usertrack SDK's control types (outside code that can't be had). */
public enum CT {
    Button
}
