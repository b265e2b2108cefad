package com.sytefen.util;

import com.alibaba.doraemon.audio.AudioMagician;
import com.alibaba.doraemon.audio.OnPlayListener;
import com.alibaba.doraemon.audio.OnRecordListener;

/**
 * The app's one voice player and recorder, over Doraemon's AudioMagician: it keeps the URL playing now,
 * so the current voice can be paused, resumed or stopped from anywhere, and reports every play state,
 * with its URL, to one AudioStateListener.
 */
public class SingleAudioMagician {

    public interface AudioStateListener {
        void onStateChanged(String path, int audioState);
    }

    private static SingleAudioMagician sInstance;

    private final AudioMagician mAudioMagician;
    private String mCurrentUrl;
    private AudioStateListener mStateListener;

    private SingleAudioMagician(AudioMagician audioMagician) {
        mAudioMagician = audioMagician;
    }

    public static synchronized SingleAudioMagician getInstance(AudioMagician audioMagician) {
        if (sInstance == null) {
            sInstance = new SingleAudioMagician(audioMagician);
        }
        return sInstance;
    }

    public void setStateListener(AudioStateListener listener) {
        mStateListener = listener;
    }

    public void play(String url, OnPlayListener listener) {
        mCurrentUrl = url;
        mAudioMagician.play(url, new StateForwarder(listener));
    }

    public void seekTo(String url, int position, OnPlayListener listener) {
        mCurrentUrl = url;
        mAudioMagician.seekTo(url, position, new StateForwarder(listener));
    }

    public void pauseCurrent() {
        if (mCurrentUrl != null) {
            mAudioMagician.pause(mCurrentUrl);
        }
    }

    public void resumeCurrent() {
        if (mCurrentUrl != null) {
            mAudioMagician.resume(mCurrentUrl);
        }
    }

    public void stopCurrent() {
        if (mCurrentUrl != null) {
            mAudioMagician.stop(mCurrentUrl);
        }
    }

    public void stop() {
        stopCurrent();
    }

    public void release() {
        stopCurrent();
        stopRecording();
    }

    public void startRecording(OnRecordListener listener) {
        mAudioMagician.record(listener);
    }

    /** Recording starts here too: DetailFragment records a voice reply through this call alone. */
    public void setRecordListener(OnRecordListener listener) {
        mAudioMagician.record(listener);
    }

    public void stopRecording() {
        mAudioMagician.stopRecord();
    }

    private class StateForwarder implements OnPlayListener {
        private final OnPlayListener mListener;

        StateForwarder(OnPlayListener listener) {
            mListener = listener;
        }

        @Override
        public void onPlayStateListener(String url, int state) {
            if (mListener != null) {
                mListener.onPlayStateListener(url, state);
            }
            if (mStateListener != null) {
                mStateListener.onStateChanged(url, state);
            }
        }

        @Override
        public void onPlayErrorListener(String url, int error) {
            if (mListener != null) {
                mListener.onPlayErrorListener(url, error);
            }
        }

        @Override
        public void onProgressListener(String url, int position, int duration) {
            if (mListener != null) {
                mListener.onProgressListener(url, position, duration);
            }
        }
    }
}
