/*
 * Plays the voice part of a pushed chat message in the background, or stops it, when started from
 * a notification. onCreate takes the Doraemon AUDIO engine, gives it a sample converter and wraps
 * it in a SingleAudioMagician. Each start command then reads the message, the user and a play flag
 * from the intent. The notification is reshown only while the message matches the helper's last
 * message id: right after play is requested, and again when the player reports state 6, at which
 * point the service stops itself for that start id.
 */
package com.sytefen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.doraemon.audio.OnPlayListener;
import com.alibaba.doraemon.audio.SampleConverter;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.User;
import com.sytefen.util.SingleAudioMagician;

import unnamed.AudioPathResolver;
import unnamed.Logger;
import unnamed.NotificationHelper;

public class AudioPlayService extends Service {
    private static final String TAG = AudioPlayService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // we don't provide binding, so return null
        return null;
    }

    /**
     * Built in onCreate from the Doraemon audio engine; every start command plays or stops through
     * this one field.
     */
    private SingleAudioMagician audioPlayer;

    /**
     * Supplies the last notified message id that gates every notification refresh below.
     */
    private NotificationHelper notificationHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = NotificationHelper.getInstance(this);

        // The converter is set on the engine before it is wrapped, so playback runs with it
        // configured.
        AudioMagician audioMagician = (AudioMagician) Doraemon.getArtifact("AUDIO");
        audioMagician.setSampleConverter(new SampleConverter() {
            @Override
            public Integer convertTo(Integer integer) {
                // The integer division runs first: a sample of 240 gives 240 / 120 = 2, then 20 *
                // ln 2 ≈ 13.86, which is truncated to 13.
                int db = (int) (20 * Math.log(integer / 120));
                return db;
            }
        });
        audioPlayer = SingleAudioMagician.getInstance(audioMagician);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // With a null intent nothing is played or stopped, and only the default result is
        // returned.
        if (intent != null) {
            final Message message = (Message) intent.getSerializableExtra("pushed_message");
            final User user =(User)intent.getSerializableExtra("pushed_user");
            String from = intent.getStringExtra("from");
            if (message != null && user != null) {
                // Only starts whose from value is notification take any action; every other value
                // falls through.
                if ("notification".equals(from)){
                    boolean play = intent.getBooleanExtra("play",true);
                    // With play=false, playback is stopped only if this message is still the
                    // latest notified one, and then that notification is reshown.
                    if(!play){
                        if(message.messageId() == notificationHelper.getLastMessageId()){
                            audioPlayer.stopCurrent();
                            NotificationHelper.getInstance(this).showNotification(user, message, false, true, true);
                        }
                    }else {
                        MessageContent voice = message.messageContent();
                        // For a multi-part message, such as a photo with voice, the loop keeps the
                        // last AUDIO part it finds.
                        if (voice.type() == MessageContent.MessageContentType.MULTIPLE) { // a photo with its voice
                            for (MessageContent content : ((MessageContent.MultiMessageContent) voice).contents()) {
                                voice = content.type() == MessageContent.MessageContentType.AUDIO ? content : voice;
                            }
                        }
                        MessageContent.AudioContent audio = (MessageContent.AudioContent) voice;
                        String url = AudioPathResolver.resolve(audio.url());
                        audioPlayer.play(url, new OnPlayListener() {

                            @Override
                            public void onPlayStateListener(String url, int state) {
                                Logger.logDebug(TAG, "onPlayStateListener:" + "url:" + url + "|state:" + state);
                                // On state 6 the latest message's notification is reshown.
                                // stopSelf(startId) stops the service only if no later start
                                // command has arrived since.
                                if (state == 6) {
                                    if(message.messageId() == notificationHelper.getLastMessageId()){
                                        NotificationHelper.getInstance(AudioPlayService.this).showNotification(user, message, false, true, true);
                                    }
                                    stopSelf(startId);
                                }
                            }

                            @Override
                            public void onProgressListener(String s, int i, int i1) {
                                Logger.logDebug(TAG, "onPlayErrorListener:" + "url:" + s + "|progress:" + i + "|" + i1);
                            }

                            @Override
                            public void onPlayErrorListener(String url, int error) {
                                Logger.logDebug(TAG, "onPlayErrorListener:" + "url:" + url + "|error:" + error);
                            }
                        });
                        // Right after play is requested, the notification is reshown with its
                        // fourth flag false, unlike the true passed when playback stops or reaches
                        // state 6.
                        if(message.messageId() == notificationHelper.getLastMessageId()){
                            NotificationHelper.getInstance(this).showNotification(user, message, false, false, true);
                        }
                    }
                }
            }
        }
        // Returns the Service default start mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
