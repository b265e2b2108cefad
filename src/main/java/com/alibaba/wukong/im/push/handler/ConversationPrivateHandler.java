/*
 * Receives pushed ConversationPrivateModel payloads and passes each non-null one, together with
 * its responder, to the injected ConversationPrivateUpdater so the updater can answer the push.
 */
package com.alibaba.wukong.im.push.handler;

import android.util.Log;

import com.alibaba.wukong.idl.im.models.ConversationPrivateModel;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import javax.inject.Inject;

public class ConversationPrivateHandler extends ReceiverMessageHandler<ConversationPrivateModel> {

    private static final String TAG = "ConversationPrivateHandler";

    @Inject
    protected ConversationPrivateUpdater mConversationPrivateUpdater;

    protected ConversationPrivateHandler() {
        super("conp");
    }

    @Override
    public void handle(ConversationPrivateModel t, Responder ack) {
        Log.v(TAG, "receive ConversationSortModel");

        // A null payload is rejected at once and never reaches the updater; ack is checked first
        // because it can be null here.
        if (t == null) {
            Log.v(TAG, "received model is null");
            if (ack != null) {
                ack.reject("model null");
            }
        } else {
            mConversationPrivateUpdater.updateConversation(ack, t);
        }
    }
}
