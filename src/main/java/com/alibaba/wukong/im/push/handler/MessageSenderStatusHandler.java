/*
 * Push handler for delivery-status models. It rejects a null model with a reason, and hands any
 * other model and the responder to the injected sender-status updater, which then answers the
 * responder.
 */
package com.alibaba.wukong.im.push.handler;

import android.util.Log;

import com.alibaba.wukong.idl.im.models.DeliveryMessageStatusModel;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import javax.inject.Inject;

public class MessageSenderStatusHandler extends ReceiverMessageHandler<DeliveryMessageStatusModel> {
	private static final String TAG = "MessageSenderStatusHandler";
	
	@Inject
	protected MessageSenderStatusUpdater mMessageSenderStatusUpdater;
	
	/**
	 * The constructor is protected, so instances are created by the injection adapter in the same
	 * package.
	 */
	protected MessageSenderStatusHandler() {
		super("status");
	}

	@Override
	public void handle(DeliveryMessageStatusModel t,
			ReceiverMessageHandler.Responder ack) {
		Log.v(TAG, "receive DeliveryMessageStatusModel");
		if (t == null) {
			Log.v(TAG, "received model is null");
			if (ack != null) {
				ack.reject("model null");
			}
		} else {
			mMessageSenderStatusUpdater.updateMessageStatus(ack, t);
		}
	}
}
