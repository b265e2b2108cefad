package com.alibaba.wukong.im;

import java.io.Serializable;

/**
 * receiver of a message and its read status
 */
public interface MessageReceiver extends Serializable {

    User user();

    Message.ReadStatus readStatus();
}
