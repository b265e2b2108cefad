package com.alibaba.wukong.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * preferences of the IM SDK
 */
@Singleton
public class PrefsTools {

    private static final String PREFERENCES_NAME = "wukong_im";

    private final SharedPreferences mPreferences;

    @Inject
    public PrefsTools(@Named("wukongim") Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
