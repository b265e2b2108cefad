/*
 * Read-only pair of a user and that user's read status for a message, returned through the
 * MessageReceiver interface from two public fields.
 */
package com.alibaba.wukong.im.user;

import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageReceiver;
import com.alibaba.wukong.im.User;

public class MessageReceiverImpl implements MessageReceiver {
	private static final long serialVersionUID = 6978743836797086316L;
	public User mUser;
	public Message.ReadStatus mStatus;
	
	@Override
	public User user() {
		return mUser;
	}
	
	@Override
	public Message.ReadStatus readStatus() {
		return mStatus;
	}
}
