package com.taobao.statistic.module.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the usertrack SDK's background upload service (an outside analytics upload): it starts and
 * uploads nothing.
 */
public class Yolanda extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
