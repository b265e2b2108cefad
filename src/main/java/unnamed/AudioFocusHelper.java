package unnamed;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper {

    public interface FocusChangeListener extends AudioManager.OnAudioFocusChangeListener {
    }

    /** 为语音播放申请短暂的音频焦点. */
    public static boolean requestFocus(Context context, FocusChangeListener listener) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
