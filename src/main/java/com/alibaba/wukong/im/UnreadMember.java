package com.alibaba.wukong.im;

import java.io.Serializable;

/**
 * unread member user information in person which future message receiver
 * 
 */
public interface UnreadMember extends Serializable {
    /**
     * get user information
     * 
     * @return user information instance
     */
    User user();

    /**
     * open id
     * 
     * @return open id
     * @see User#openId()
     */
    @Deprecated
    long openId();

    /**
     * read status
     * 
     * @return {@link Message.ReadStatus} read status
     */
    Message.ReadStatus readStatus();
}
