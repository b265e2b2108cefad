package com.sytefen.widget.adapter.model;

import com.alibaba.wukong.im.Message;

import unnamed.ListItemModel;

/**
 * 详情页的一条语音回复和它的播放状态.
 */
public class ReplyMsgModel extends ListItemModel {

    public enum State {
        STOP, LOADING, PLAYING, PAUSE
    }

    private static long nextId;

    /** 本地序号, 区分列表中的各条回复. */
    public final long id;
    public final long msgId;
    public final Message message;

    private final long senderId;
    private final long replyToId;
    private final long time;
    private final long duration;
    private final String audioUrl;
    private final String from;
    private final boolean unsupported;
    private String nickname;
    private String drawText;
    private String avatarUrl;
    private State state = State.STOP;
    private long progress;
    private boolean played;

    public ReplyMsgModel(long senderId, long replyToId, long time, long duration, String nickname, String drawText,
                         String audioUrl, String avatarUrl, String from, long msgId, Message message) {
        this.id = newId();
        this.senderId = senderId;
        this.replyToId = replyToId;
        this.time = time;
        this.duration = duration;
        this.nickname = nickname;
        this.drawText = drawText;
        this.audioUrl = audioUrl;
        this.avatarUrl = avatarUrl;
        this.from = from;
        this.msgId = msgId;
        this.message = message;
        this.unsupported = false;
    }

    /**
     * 不是语音的回复: 只显示 "不支持".
     */
    public ReplyMsgModel(Message message, boolean unsupported) {
        this.id = newId();
        this.senderId = message.senderId();
        this.replyToId = 0;
        this.time = message.createdAt();
        this.duration = 0;
        this.audioUrl = null;
        this.from = null;
        this.msgId = message.messageId();
        this.message = message;
        this.unsupported = unsupported;
    }

    private static synchronized long newId() {
        return ++nextId;
    }

    public static synchronized void reset() {
        nextId = 0;
    }

    @Override
    public int getType() {
        return REPLY_MSG_TYPE;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void resetState() {
        state = State.STOP;
        progress = 0;
    }

    public boolean isActive() {
        return state == State.LOADING || state == State.PLAYING;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getDuration() {
        return duration;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public long getTime() {
        return time;
    }

    public long getSenderId() {
        return senderId;
    }

    public long getReplyToId() {
        return replyToId;
    }

    public String getSenderName() {
        return nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDrawText(String drawText) {
        this.drawText = drawText;
    }

    public Message getMessage() {
        return message;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isUnsupported() {
        return unsupported;
    }

    /** 回复来自手机客户端. */
    public boolean isFromMobile() {
        return "1".equals(from);
    }

    /** 回复来自手机网页. */
    public boolean isFromMobileWebsite() {
        return "2".equals(from);
    }
}
