package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK (an outside service): it records that an update check was asked for and
 * asks nothing.
 */
public class UmengUpdateAgent {

    public static int updateCalls = 0;

    public static void update(Context context) {
        updateCalls++;
    }
}
