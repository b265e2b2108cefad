/*
 * Shows a system notification for an incoming message, with a custom layout holding the sender's
 * avatar, a title and a play or stop button that targets an audio service. showNotification moves
 * the work onto a parallel executor, downloads the avatar bytes when the user has an avatar, and
 * posts through postNotification whether the download succeeds or fails. Every notification uses
 * the same id, so a new one replaces the previous one and cancelNotification removes it.
 * lastMessageId keeps the message id of the most recently posted notification.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.User;
import com.sytefen.AudioPlayService;
import com.sytefen.HaloActivity;
import com.sytefen.HaloApplication;
import com.sytefen.R;

public class NotificationHelper {

    private static NotificationHelper instance;
    private NotificationManager notificationManager;
    /**
     * Fixed id shared by notify and cancel, so this helper shows at most one notification at a
     * time.
     */
    private int notificationId = 988;
    private Context context;
    /**
     * Written by postNotification on background threads and read through getLastMessageId.
     */
    private long lastMessageId;

    public NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Keeps the application context rather than the passed one, so the long-lived singleton
        // does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The context only matters on the first call; later calls return the existing instance.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public void showNotification(final User user, final Message message, final boolean inDetail) {
        // Shorthand with the play icon shown and sound allowed.
        showNotification(user, message, inDetail, true, false);
    }

    public void showNotification(final User user, final Message message, final boolean inDetail, final boolean playAction, final boolean noSound) {
        // Returns at once; user must not be null, because its avatar is read inside the task.
        ThreadPools.getParallelExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(user.avatar())) {
                    postNotification(null, user, message, inDetail, playAction, noSound);
                } else {
                    // The avatar path is passed through AudioPathResolver before the download;
                    // both callbacks post, so a failed fetch still yields a notification with the
                    // logo.
                    ByteDownloader.fetchBytes(AudioPathResolver.resolve(user.avatar()), new ByteDownloader.DownloadCallback() {
                        @Override
                        public void onSuccess(byte[] data) {
                            postNotification(data, user, message, inDetail, playAction, noSound);
                        }

                        @Override
                        public void onFailure() {
                            postNotification(null, user, message, inDetail, playAction, noSound);
                        }
                    });
                }
            }
        });
    }

    /**
     * data holds avatar image bytes, or null to use the app logo.
     */
    private void postNotification(byte[] data, final User user, final Message message, final boolean inDetail, boolean playAction, boolean noSound) {
        Bitmap bitmap;
        if (data != null) {
            // Bytes that cannot be decoded give a null bitmap, not the logo.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        }

        final Intent intent = new Intent(context, HaloActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("pushed_message", message);
        intent.putExtra("from", "notification");

        // Request code 0 with FLAG_UPDATE_CURRENT makes each new notification replace the extras
        // of the existing pending intent, so a tap opens the latest message.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri ringtone = null;
        // noSound overrides inDetail; otherwise inDetail picks the signal tone and the default
        // case the regular notification tone.
        if (!noSound) {
            if (inDetail) {
                ringtone = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_signal);
            } else {
                ringtone = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);
            }
        }

        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification);
        rv.setImageViewBitmap(R.id.notification_logo, bitmap);
        rv.setTextViewText(R.id.notification_title, context.getString(R.string.new_message_notification, getSenderName(message, user)));
        // playAction sets the button icon and is also sent as the play extra, so the icon and the
        // service request agree.
        if (playAction) {
            rv.setImageViewResource(R.id.notification_play, R.drawable.incoming_play);
        } else {
            rv.setImageViewResource(R.id.notification_play, R.drawable.incoming_stop);
        }
        Intent backgroundPlayIntent = new Intent(context, AudioPlayService.class);
        backgroundPlayIntent.putExtra("pushed_message", message);
        backgroundPlayIntent.putExtra("from", "notification");
        backgroundPlayIntent.putExtra("pushed_user", user);
        backgroundPlayIntent.putExtra("play", playAction);
        // Request code 1 keeps this service intent apart from the activity intent, which uses code
        // 0.
        PendingIntent backgroundIntent = PendingIntent.getService(context, 1, backgroundPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.notification_play, backgroundIntent);

        notification.setContent(rv)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.logo)
                .setWhen(System.currentTimeMillis())
                .setTicker(context.getString(R.string.new_message_notification, getSenderName(message, user)))
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // A tone is attached only when one was chosen and the user's sound preference is on;
        // otherwise the notification stays silent.
        if (ringtone != null && AppPreferences.getInstance(context).isEnableSound()) {
            notification.setSound(ringtone);
        }

        // Recorded just before posting, so it always refers to the message in the notification
        // built here.
        lastMessageId = message.messageId();
        final Notification n = notification.build();

        notificationManager.notify(notificationId, n);
    }

    /**
     * Returns the user's nickname; when it is empty, NickHelper turns the sender's member index in
     * the conversation into a name. Returns an empty string when message or user is null.
     */
    private String getSenderName(Message message, User user) {
        String defaultNick = "";

        if (message != null && user != null) {
            if (TextUtils.isEmpty(user.nickname())) {
                int nick = HaloApplication.getInstance().getSettings().getMemberIndex(Long.valueOf(message.conversation().conversationId()), message.senderId());
                defaultNick = NickHelper.nickFor(nick);
            } else {
                defaultNick = user.nickname();
            }
        }

        return defaultNick;
    }

    public void cancelNotification() {
        // Removes the notification this helper last posted, since all of them share one id.
        notificationManager.cancel(notificationId);
    }

    public long getLastMessageId() {
        return lastMessageId;
    }
}
