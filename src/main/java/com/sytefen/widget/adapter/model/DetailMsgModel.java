package com.sytefen.widget.adapter.model;

import com.alibaba.wukong.im.Message;

import java.io.Serializable;

import unnamed.ListItemModel;

/**
 * 详情页第一项: 消息本身 (图片和录音).
 */
public class DetailMsgModel extends ListItemModel implements Serializable {

    private final int recordDuration;
    private final String imagePath;
    private final String recordPath;
    private final Message message;

    public DetailMsgModel(int recordDuration, String imagePath, String recordPath, Message message) {
        this.recordDuration = recordDuration;
        this.imagePath = imagePath;
        this.recordPath = recordPath;
        this.message = message;
    }

    @Override
    public int getType() {
        return DETAIL_MSG_TYPE;
    }

    public Message getMessage() {
        return message;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public int getRecordDuration() {
        return recordDuration;
    }
}
