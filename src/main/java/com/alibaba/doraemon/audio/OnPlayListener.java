package com.alibaba.doraemon.audio;

public interface OnPlayListener {
    /**
     * 播放状态：1 开始，2 停止，3 暂停，5 恢复，6 播放完成
     */
    void onPlayStateListener(String url, int state);

    /**
     * 播放错误：1 读写错误，2 播放器状态或参数错误，3 播放器出错，4 下载失败，5 文件无效
     */
    void onPlayErrorListener(String url, int error);

    /**
     * 播放进度，毫秒
     */
    void onProgressListener(String url, int position, int duration);
}
