/*
 * Picks an AudioModeSetter from the device model and brand, attaches it to an
 * AudioRouteController, and the controller then moves call audio between speaker, earpiece and
 * Bluetooth SCO. Callers get a controller from create, then call switchToSpeaker or
 * switchToEarpiece, and both do nothing while a wired headset is plugged in. The setters differ
 * only in the AudioManager mode used for communication: MODE_IN_CALL for the Samsung group,
 * MODE_IN_COMMUNICATION for the rest. The controller keeps the AudioManager taken from the
 * application singleton when it is built, so every route change acts on that one instance.
 */
package unnamed;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.sytefen.HaloApplication;

public class AudioRouteHelper
{
    /**
     * Read once when the class loads; create compares it by exact match, except the D820 check,
     * which accepts any model that contains that text.
     */
    static final String deviceModel = Build.MODEL;
    private static final String logTag = AudioRouteHelper.class.getSimpleName();

    /**
     * Creates an AudioRouteController with appropriate AudioModeSetter
     */
    public static AudioRouteController create(Context context) {
        // Passing the application context keeps the controller from holding a shorter-lived
        // context.
        AudioRouteController regulator = new AudioRouteController(context.getApplicationContext());
        AudioModeSetter setter;

        Logger.logDebug(logTag, "deviceModel:" + deviceModel);
        // The checks run top to bottom and the first match wins, so a Samsung-branded device with
        // model M040 gets LegacyCommModeSetter, not InCallModeSetter.
        if ("MB860".equals(deviceModel)) {
            setter = new CommModeSetter();
        } else if ("M040".equals(deviceModel) || "M045".equals(deviceModel)
                || "M351".equals(deviceModel)) {
            setter = new LegacyCommModeSetter();
        } else if (isSamsung() || "M460".equals(deviceModel)
                || "M461".equals(deviceModel) || deviceModel.contains("D820")) {
            setter = new InCallModeSetter();
        } else {
            setter = new DefaultCommModeSetter();
        }

        regulator.setModeSetter(setter);
        return regulator;
    }

    public static final boolean isSamsung() {
        String brand = Build.BRAND;
        // A null brand counts as not Samsung, and the case is ignored, so "SAMSUNG" also matches.
        return brand != null ? "samsung".equalsIgnoreCase(brand) : false;
    }

    /**
     * Used for the MB860 model
     * 
     */
    public static class CommModeSetter implements AudioModeSetter {

        @Override
        public void setNormalMode(AudioManager audioManager) {
            audioManager.setMode(AudioManager.MODE_NORMAL);

        }

        @Override
        public void setCommMode(AudioManager audioManager) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

    }

    /**
     * Used for the M040, M045 and M351 models
     * 
     */
    public static class LegacyCommModeSetter implements AudioModeSetter {

        @Override
        public void setNormalMode(AudioManager audioManager) {
            audioManager.setMode(AudioManager.MODE_NORMAL);

        }

        @Override
        public void setCommMode(AudioManager audioManager) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        }

    }

    /**
     * Used by Samsung devices and some other models
     * 
     */
    public static class InCallModeSetter implements AudioModeSetter {

        @Override
        public void setNormalMode(AudioManager audioManager) {
            audioManager.setMode(AudioManager.MODE_NORMAL);

        }

        @Override
        public void setCommMode(AudioManager audioManager) {
            // Only this setter uses MODE_IN_CALL for the communication mode.
            audioManager.setMode(AudioManager.MODE_IN_CALL);

        }

    }

    /**
     * Used by all other devices
     * 
     */
    public static class DefaultCommModeSetter implements AudioModeSetter {

        @Override
        public void setNormalMode(AudioManager audioManager) {
            audioManager.setMode(AudioManager.MODE_NORMAL);

        }

        @Override
        public void setCommMode(AudioManager audioManager) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        }

    }

    /**
     * Sets the audio modes used by AudioRouteController
     * 
     */
    public static interface AudioModeSetter {
        void setNormalMode(AudioManager audioManager);

        void setCommMode(AudioManager audioManager);
    }

    /**
     * This class takes responsibility of enabling / disabling communication audio route by
     * connected headset types
     * 
     */
    public static class AudioRouteController {
        /**
         * Null until setModeSetter is called; create always sets it before returning the
         * controller.
         */
        private AudioModeSetter modeSetter;
        private AudioManager audioManager;
        private Context context;

        public AudioRouteController(Context context) {
            this.context = context;
            audioManager = HaloApplication.getInstance().getAudioManager();
        }

        public void setModeSetter(AudioModeSetter setter) {
            modeSetter = setter;
        }

        /**
         * Sends audio to the speaker unless a Bluetooth headset is carrying SCO audio. It first
         * resets to normal mode. The SCO branch then switches to communication mode before
         * starting SCO, while the speaker branch stays in normal mode.
         */
        public void enableCommRoute(){
            if (isWiredHeadsetAbsent()) {
                if (modeSetter != null) {
                    modeSetter.setNormalMode(audioManager);
                }
                if (audioManager.isBluetoothScoOn() && isBluetoothHeadsetConnected()) {
                    modeSetter.setCommMode(audioManager);
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                } else {
                    audioManager.setSpeakerphoneOn(true);
                }
            }

        }
        
        /**
         * Counterpart of enableCommRoute: it sets communication mode first, then keeps SCO running
         * if a Bluetooth headset is active, and otherwise turns the speakerphone off so audio goes
         * to the earpiece.
         */
        public void disableCommRoute(){
            if (isWiredHeadsetAbsent()) {
                if (modeSetter != null) {
                    modeSetter.setCommMode(audioManager);
                }
                if (audioManager.isBluetoothScoOn() && isBluetoothHeadsetConnected()) {
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                } else {
                    audioManager.setSpeakerphoneOn(false);
                }
            }

        }
        
        /**
         * Returns false both when a wired headset is in and when audioManager is null, so the
         * route methods do nothing without an AudioManager.
         */
        public boolean isWiredHeadsetAbsent() {
            boolean headset = false;
            if (audioManager != null) {
                boolean isHeadsetOn = audioManager.isWiredHeadsetOn();
                headset = !isHeadsetOn;
            }
            return headset;
        }

        @TargetApi(14)
        public boolean isBluetoothHeadsetConnected() {
            try {
                // Below API 14 this branch is skipped and the method reports connected. Any state
                // other than STATE_DISCONNECTED, such as connecting, also counts as connected.
                if (android.os.Build.VERSION.SDK_INT >= 14) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    return bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) != BluetoothProfile.STATE_DISCONNECTED;
                }
            } catch (Exception exception) {
                // state could not be read; treat the headset as connected
            }
            return true;
        }
        
        public boolean isSpeakerOn(){
            return audioManager == null ? false : audioManager.isSpeakerphoneOn();
        }

        public void switchToEarpiece() {
            switchToEarpieceFor(false);
        }

        /**
         * Checks the wired headset before disableCommRoute, which checks it again itself.
         */
        public void switchToEarpieceFor(boolean initState) {
            if (isWiredHeadsetAbsent()) {
                disableCommRoute();
            }
        }

        public void switchToSpeaker() {
            switchToSpeakerFor(false);
        }

        public void switchToSpeakerFor(boolean initState) {
            if (isWiredHeadsetAbsent()) {
                enableCommRoute();
            }
        }

        public void requestAudioFocus() {
            if (audioManager != null) {
                // The listener ignores every focus change, so losing focus leaves the audio route
                // as it is.
                AudioFocusHelper.requestFocus(HaloApplication.getInstance().getApplicationContext(), new AudioFocusHelper.FocusChangeListener() {

                    @Override
                    public void onAudioFocusChange(int focusChange) {

                    }

                });
            }
        }

        public void disableSpeakerphone() {
            if (audioManager != null) {
                audioManager.setSpeakerphoneOn(false);
            }
        }

    }

}
