/*
 * Declares the audio contract: record takes an OnRecordListener and returns a String, pause and
 * resume take a String id, play and seekTo take a path and an OnPlayListener, and
 * setSampleConverter and setRecordParams return the instance so they can be chained before
 * recording.
 */
package com.alibaba.doraemon.audio;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface AudioMagician {
    public static final String AUDIO_ARTIFACT = "AUDIO";
    AudioMagician setSampleConverter(SampleConverter l);
    /**
     * 开始录音，调用该函数后开始调用onstart
     * 录音完成，调用oncompleted函数
     */
    public String record(OnRecordListener l);
    public void pause(String audioid);
    public void resume(String audioid);
    public void play(String path, OnPlayListener onplaycompleted);
    public void stopRecord();
    /**
     * 片段播放，从seek处开始
     * @param path
     * @param seek
     * @param onplaycompleted
     */
    public void seekTo(String path,int seek, OnPlayListener onplaycompleted);
    public void stop(String result);
    AudioMagician setRecordParams(int samplerate,int ratebit);
    void update2RemoteUrl(final String localpath, final String remoteurl)throws FileNotFoundException, IOException;
    void preDownloadAudio(String uri);
}
