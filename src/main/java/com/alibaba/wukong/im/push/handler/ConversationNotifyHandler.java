/*
 * Receives conversation notifications on the "convex" topic. It rejects a null model itself and
 * hands every other model, together with the responder, to the shared ConversationInfoUpdater.
 */
package com.alibaba.wukong.im.push.handler;

import android.util.Log;

import com.alibaba.wukong.idl.im.models.ConversationNotificationModel;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import javax.inject.Inject;

public class ConversationNotifyHandler extends
        ReceiverMessageHandler<ConversationNotificationModel> {

    private static final String LOG_TAG = "ConversationNotifyHandler";

    @Inject
    protected ConversationInfoUpdater mConversationInfoUpdater;

    protected ConversationNotifyHandler() {
        super("convex");
    }

    @Override
    public void handle(final ConversationNotificationModel t,
            final Responder ack) {

        Log.v(LOG_TAG, "receive ConversationNotificationModel");

        if (t == null) {
            Log.v(LOG_TAG, "received model is null");
            if (ack != null) ack.reject("model null");
            return ;
        }

        // The responder is passed on, so ConversationInfoUpdater sends the acknowledgement once
        // its cache work has started.
        mConversationInfoUpdater.updateConversation(ack, t);
    }
}
