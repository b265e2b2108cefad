/*
 * Advances playback progress for reply audio messages with a main-looper Handler tick every 10 ms.
 * Each tick stores the elapsed time in the current ReplyMsgModel and forwards start, progress,
 * pause, resume and stop events to a PlaybackListener. Only one message plays at a time: playing
 * another tag resets the previous model to STOP. A StopListener hears when playback ends or is
 * stopped, with a flag that tells a stop() call from reaching the end; switching tracks does not
 * notify it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.sytefen.widget.adapter.model.ReplyMsgModel;

/**
 * Drives the playback progress of reply audio messages.
 */
public class ReplyAudioController {
    /**
     * progress interval in ms
     */
    private static final int PROGRESS_INTERVAL_MS = 10;
    private static ReplyAudioController instance;

    private ReplyMsgModel currentModel;
    /**
     * Elapsed ms of the current message, advanced by the measured time between ticks.
     */
    private long playedMillis;
    private long durationMillis;
    private PlaybackListener listener;
    private Handler progressHandler;
    private static final int MSG_PROGRESS = 0;
    private String currentTag;
    private StopListener stopListener;
    private DetailAdapter adapter;
    /**
     * use this to decide whether should notify listener methods
     */
    private boolean shouldNotify;
    private static final Object lock = new Object();

    private ReplyAudioController(DetailAdapter adp) {
        // Uses the main looper, so ticks and the listener calls they make run on the UI thread.
        progressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null && msg.what == MSG_PROGRESS) {
                    // Each tick carries the uptime at which it was scheduled. Adding now minus
                    // that value keeps playedMillis on real time even when a tick runs late: a
                    // tick scheduled at 1000 and handled at 1013 adds 13, not 10.
                    long lastUptime = (long) msg.obj;
                    long now = SystemClock.uptimeMillis();
                    long deltaMillis = now - lastUptime;
                    playedMillis += deltaMillis;
                    /**
                     * in case some mills lost because of sendMessageDelayed
                     */
                    long updatePlayedMillis = playedMillis;
                    // Handles the final overshoot. With 995 of 1000 ms played, a tick 12 ms later
                    // gives 1007, which ends playback instead of reporting 1007.
                    if (updatePlayedMillis <= durationMillis) {
                        if (shouldNotify && listener != null) {
                            listener.onProgress(updatePlayedMillis);
                        }
                        updateProgress(updatePlayedMillis);
                        // The next tick's baseline is this tick's now, so no interval is counted
                        // twice.
                        Message message = Message.obtain(progressHandler, MSG_PROGRESS, now);
                        progressHandler.sendMessageDelayed(message, PROGRESS_INTERVAL_MS);
                    } else {
                        if (shouldNotify && listener != null) {
                            listener.onStop();
                        }
                        // Cleared, so later pause or stop calls have no listener to notify until
                        // play sets a new one.
                        listener = null;
                        // Passing false and false resets the model and tells the StopListener that
                        // playback ended on its own.
                        updateStopState(false, false);
                        progressHandler.removeMessages(MSG_PROGRESS);
                    }
                }
            }
        };
        adapter = adp;
    }

    /**
     * adp only matters on the first call. Later calls return the existing instance and ignore it,
     * and the adapter is used to find the holder of a stopped model.
     */
    public static ReplyAudioController getInstance(DetailAdapter adp) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ReplyAudioController(adp);
            }
        }
        return instance;
    }

    public void release() {
        // stop reports a user stop. Clearing instance makes the next getInstance build a fresh
        // controller with the adapter it is given.
        stop();
        instance = null;
    }

    public void setShouldNotify(boolean shouldNotify) {
        this.shouldNotify = shouldNotify;
    }

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void play(PlaybackListener listener, ReplyMsgModel model, String tag) {
        long playedMillis = model.getProgress();
        long durationMillis = model.getDuration();
        // The call is ignored when listener is null or the model has already reached its duration.
        if (listener != null && playedMillis < durationMillis) {
            // Drops any pending tick, so only one tick chain runs.
            progressHandler.removeMessages(MSG_PROGRESS);
            // When switching to another tag, the old listener gets onStop and the old model, still
            // held in currentModel here, is reset. This must run before currentModel is replaced.
            // isStart true keeps the StopListener quiet. Replaying the same tag skips this step.
            if (currentTag != null && !currentTag.equals(tag)) {
                if (this.listener != null) {
                    this.listener.onStop();
                }
                updateStopState(true, false);
            }
            this.listener = listener;
            currentModel = model;
            currentTag = tag;
            // Turns notifications back on for each new play, even after an earlier
            // setShouldNotify(false).
            shouldNotify = true;
            this.playedMillis = playedMillis;
            this.durationMillis = durationMillis;

            Message message = Message.obtain(progressHandler, MSG_PROGRESS,
                    SystemClock.uptimeMillis());
            progressHandler.sendMessageDelayed(message, PROGRESS_INTERVAL_MS);
            // onStart fires only when starting from zero, so a model with saved progress gets no
            // onStart. The first tick still arrives 10 ms later.
            if (playedMillis == 0) {
                if (shouldNotify && this.listener != null) {
                    this.listener.onStart();
                }
            }
        }
    }

    public void pause() {
        // playedMillis is kept, so resume continues from that point.
        progressHandler.removeMessages(MSG_PROGRESS);
        if (shouldNotify && listener != null) {
            listener.onPause();
        }
        showPausedState();
    }

    public void resume() {
        // The baseline is the resume time, so paused time is not counted. The message is sent
        // without delay.
        Message message = Message.obtain(progressHandler, MSG_PROGRESS,
                SystemClock.uptimeMillis());
        progressHandler.sendMessage(message);
        if (shouldNotify && listener != null) {
            listener.onResume();
        }
        showPlayingState();
    }

    public void stop() {
        stopPlayback(true);
    }

    /**
     * isStop is passed on to StopListener.onStopped. It is true from stop() and false when the
     * tick reaches the end. The playback listener is not cleared here.
     */
    public void stopPlayback(boolean isStop) {
        progressHandler.removeMessages(MSG_PROGRESS);
        if (shouldNotify && listener != null) {
            listener.onStop();
        }
        updateStopState(false, isStop);
    }

    private void showPausedState() {
        if (currentModel != null) {
            currentModel.setState(ReplyMsgModel.State.PAUSE);
        }
    }

    private void showPlayingState() {
        if (currentModel != null) {
            currentModel.setState(ReplyMsgModel.State.PLAYING);
        }
    }

    /**
     * Resets the model to STOP with progress 0 and refreshes its on-screen holder if the adapter
     * finds one. isStart true suppresses the StopListener for track switches.
     */
    private void updateStopState(boolean isStart, boolean isStop) {
        if (currentModel != null) {
            currentModel.setState(ReplyMsgModel.State.STOP);
            currentModel.setProgress(0L);
            /**
             * update current holder
             */
            ReplyMsgHolder holder = adapter.findReplyHolder(currentModel);
            if (holder != null) {
                holder.onPlayStopped();
            }
        }
        if (!isStart && stopListener != null) {
            stopListener.onStopped(isStop);
        }
    }

    private void updateProgress(long progress) {
        if (currentModel != null) {
            currentModel.setProgress(progress);
        }
    }

    public interface StopListener {
        void onStopped(boolean isUser);
    }

    public interface PlaybackListener {
        void onStart();

        void onProgress(long progress);

        void onPause();

        void onResume();

        void onStop();
    }
}
