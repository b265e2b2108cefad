package com.sytefen.support;

import android.content.Context;
import android.media.AudioManager;

/**
 * 语音从哪里放出来: 插着耳机 (有线或蓝牙) 时是 Headset, 否则是 Speaker.
 */
public class VoiceModeManager {

    public enum VoiceMode {
        Speaker, Headset
    }

    public static VoiceMode getVoiceMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn()) {
            return VoiceMode.Headset;
        }
        return VoiceMode.Speaker;
    }
}
