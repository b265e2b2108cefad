/*
 * Posts or cancels a status-bar alert for subclasses, keyed by an integer id, and holds only the
 * application context so that no Activity is kept alive. notify does nothing while mIsSilentMode
 * is set; otherwise it builds the alert in the form the running platform version supports.
 * cancelNotify ignores the silent flag. Every title is prefixed with the app's label, or with the
 * package name when there is no label.
 */
package com.alibaba.doraemon.impl.leak;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class Notifiable {
    /**
     * This flag is public so callers can mute alerts, and subclasses read it to skip other work
     * too; for example, the activity leak dump skips its heap dump while it is set.
     */
    public boolean mIsSilentMode = false;
    
    protected Context mContext;

    public Notifiable(Context context) {
        mContext = context.getApplicationContext();
    }

    public void notify(int notifyid, String title, String content, String[] detail) {
        if (mIsSilentMode) {
            return;
        }
        generateNotify(notifyid, title, content, detail);
    }

    public void cancelNotify(int notifyid) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notifyid);
    }
    
    private void generateNotify(int notifyid, String title, String content, String[] detail) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // On versions up to 11, the legacy Notification fields are used: ticker, title and text
        // are the same string, and the detail lines are dropped. On later versions, each detail
        // entry becomes one line of an inbox-style expanded view.
        if (Build.VERSION.SDK_INT <= 11) {
            Notification myNoti = new Notification();
            myNoti.icon = android.R.drawable.ic_dialog_alert;
            myNoti.tickerText = getApplicationName(mContext) + " " + title + " " + content;
            myNoti.defaults = Notification.DEFAULT_SOUND;
            myNoti.flags = Notification.FLAG_AUTO_CANCEL;
            myNoti.setLatestEventInfo(mContext, myNoti.tickerText, myNoti.tickerText, null);
            nm.notify(notifyid, myNoti);
        } else {
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(getApplicationName(mContext) + " " + title + " details");
            // detail must be non-null on this branch. An empty array gives an expanded view that
            // shows only the title.
            for (int i = 0; i < detail.length; i++) {
                inboxStyle.addLine(detail[i]);
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
            mBuilder.setContentTitle(getApplicationName(mContext) + " " + title).setContentText(content).setSmallIcon(android.R.drawable.ic_dialog_alert)
                    .setContentIntent(null).setAutoCancel(true).setStyle(inboxStyle);

            nm.notify(notifyid, mBuilder.build());
        }
    }
    
    private String getApplicationName(Context context) {
        int lableRes = context.getApplicationInfo().labelRes;
        // labelRes is 0 when the manifest gives no string-resource label, so the package name is
        // returned instead.
        return lableRes == 0 ? context.getPackageName() : context.getResources().getString(lableRes);
    }
}
