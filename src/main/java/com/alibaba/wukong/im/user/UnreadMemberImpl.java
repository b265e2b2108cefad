/*
 * Read-only record of an unread member's openId, user object and message read status, exposed
 * through the UnreadMember interface from three public fields.
 */
package com.alibaba.wukong.im.user;

import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.UnreadMember;
import com.alibaba.wukong.im.User;

public class UnreadMemberImpl implements UnreadMember {
	/**
	 * openId
	 */
	public long mOpenId;
	/**
	 * U对象
	 */
	public User mUser;
	/**
	 * 消息阅读状态
	 */
	public Message.ReadStatus mStatus;

	private static final long serialVersionUID = 7946372955798628015L;

	@Override
	public long openId() {
		return mOpenId;
	}
	@Override
	public User user() {
		return mUser;
	}
	@Override
	public Message.ReadStatus readStatus() {
		return mStatus;
	}
}
