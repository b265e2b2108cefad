/*
 * Receives pushed MessageTagNoticeModel payloads and forwards each non-null one, with its
 * responder, to the injected MessagePrivateTagUpdater so the updater can answer the push.
 */
package com.alibaba.wukong.im.push.handler;

import android.util.Log;

import com.alibaba.wukong.idl.im.models.MessageTagNoticeModel;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import javax.inject.Inject;

public class MessagePrivateTagHandler extends ReceiverMessageHandler<MessageTagNoticeModel> {

    private static final String TAG = "MessagePrivateTagHandler";
    @Inject
    protected MessagePrivateTagUpdater messagePrivateTagUpdater;

    protected MessagePrivateTagHandler() {
        super("msgTag");
    }

    @Override
    public void handle(MessageTagNoticeModel t, Responder ack) {
        Log.v(TAG, "receive MessageTagNoticeModel");

        // A null payload is rejected immediately and never reaches the updater; ack is checked
        // first because it can be null.
        if (t == null) {
            Log.v(TAG, "received model is null");
            if (ack != null) {
                ack.reject("model null");
            }
        } else {
            messagePrivateTagUpdater.updatePrivateTag(ack, t);
        }
    }
}
