/*
 * Push handler for read-status lists. It rejects a null model with a reason, and passes any other
 * model together with the responder to the injected updater, which then answers the responder.
 */
package com.alibaba.wukong.im.push.handler;

import android.util.Log;

import com.alibaba.wukong.idl.im.models.MessageReadStatusListModel;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import javax.inject.Inject;

public class MessageReceiverStatusHandler extends ReceiverMessageHandler<MessageReadStatusListModel> {
	private static final String TAG = "MessageReceiverStatusHandler";
	
	@Inject
	protected MessageReceiverStatusUpdater mMessageReceiverStatusUpdater;
	
	/**
	 * The constructor is protected, so instances come from the injection adapter in the same
	 * package.
	 */
	protected MessageReceiverStatusHandler() {
		super("readstatus");
	}

	@Override
	public void handle(MessageReadStatusListModel t,
			ReceiverMessageHandler.Responder ack) {
		Log.v(TAG, "receive MessageReadStatusListModel");
		if (t == null) {
			Log.v(TAG, "received model is null");
			if (ack != null) {
				ack.reject("model null");
			}
		} else {
			mMessageReceiverStatusUpdater.updateReadStatus(ack, t);
		}
	}
}
