package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

import com.sytefen.R;

/**
 * 应用在前台时的新消息提醒 (振动, 打开声音时放提示音) 和拍照的快门声.
 */
public class AlertNotifier {

    private static AlertNotifier instance;

    private final Context context;

    private AlertNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AlertNotifier(context);
        }
    }

    public static AlertNotifier getInstance(Context context) {
        init(context);
        return instance;
    }

    public void showAlert(boolean inDetail) {
        VibrationHelper.vibrate(context);
        if (AppPreferences.getInstance(context).isEnableSound()) {
            play(inDetail ? R.raw.notification_signal : R.raw.notification);
        }
    }

    public void playAlert() {
        play(R.raw.take_picture);
    }

    private void play(int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }
}
