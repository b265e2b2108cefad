package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * 录音期间占住音频焦点, 让别的应用暂停播放; 录完再还回去.
 */
public class RecordNotifier {

    private static final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    public static void notifyStart(Context context) {
        audioManager(context).requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static void notifyStop(Context context) {
        audioManager(context).abandonAudioFocus(focusListener);
    }

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
