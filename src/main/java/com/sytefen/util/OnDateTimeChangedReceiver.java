/*
 * On each broadcast it receives, asks the server for its time and stores the offset between server
 * time and the local time of the request in app preferences. The result arrives through a
 * MainThreadCallback. On failure the callback does nothing, so preferences are not written.
 */
package com.sytefen.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrovel.halo.client.IDLHaloBizService;
import com.selrovel.idl.client.ServiceFactory;

import unnamed.AppPreferences;
import unnamed.Logger;
import unnamed.MainThreadCallback;

public class OnDateTimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.logDebug("OnDateTimeChangedReceiver", "onReceive:" + System.currentTimeMillis());
        // Captured before the request is sent, so the stored offset includes network delay.
        // Example: a requestTime of 1000000 and a server reply of 1000500 store 500.
        final long requestTime = System.currentTimeMillis();
        ServiceFactory.get(IDLHaloBizService.class).serverTime(new MainThreadCallback<Long>() {
            @Override
            public void onResult(Long aLong) {
                Long l = aLong - requestTime;
                AppPreferences.getInstance(context).setDiffTime(l);
            }

            @Override
            public void onFailure(String code, String reason, Throwable cause) {

            }
        });
    }
}
