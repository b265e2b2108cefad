package org.usertrack.android.library.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import unnamed.NetworkTrafficMonitor;
import unnamed.UploadManager;

/**
 * Stand-in for the usertrack SDK's connectivity receiver (outside code that can't be had): on a change it
 * hands the new access type to the upload manager and the traffic monitor.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    private UploadManager status;
    private NetworkTrafficMonitor traffic;
    private Context context;

    public void a(UploadManager statusObj) {
        status = statusObj;
    }

    public void a(NetworkTrafficMonitor monitor) {
        traffic = monitor;
    }

    public void a(Context appContext) {
        context = appContext;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        String access = info == null ? null : info.getTypeName();
        String subAccess = info == null ? null : info.getSubtypeName();
        if (status != null) {
            status.setAccessInfo(access, subAccess);
        }
        if (traffic != null) {
            traffic.onNetworkChanged(context, access, subAccess);
        }
    }
}
