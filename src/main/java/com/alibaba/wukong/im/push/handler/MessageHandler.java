/*
 * Turns each pushed BaseMessageModel into a stored message and the matching events. handle wraps
 * the model in a MessageModel marked unread, adds sender counts when the conversation is cached,
 * converts it to a MessageImpl, and hands the rest to an RpcTask on the IMContext executor. That
 * task passes any openIdEx id and tag to UserUpdater and saves the message. It then either posts
 * events at once or, when the message has no conversation, fetches it by id so that onAfterRpc can
 * merge it and post the events.
 */
package com.alibaba.wukong.im.push.handler;

import android.util.Log;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.BaseMessageModel;
import com.alibaba.wukong.idl.im.models.MessageModel;
import com.alibaba.wukong.idl.im.models.OpenIdExModel;
import com.alibaba.wukong.idl.im.models.ReceiverMessageStatusModel;
import com.alibaba.wukong.idl.im.models.SenderMessageStatusModel;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.conversation.ConversationCache;
import com.alibaba.wukong.im.conversation.ConversationImpl;
import com.alibaba.wukong.im.conversation.ConversationRpc;
import com.alibaba.wukong.im.message.MessageCache;
import com.alibaba.wukong.im.message.MessageImpl;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import javax.inject.Inject;

import unnamed.DataUtils;
import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.LogUtil;
import unnamed.MessageModelConverter;
import unnamed.RpcTask;

public class MessageHandler extends ReceiverMessageHandler<BaseMessageModel> {

    private static final String TAG = "MessageHandler";

    @Inject
    protected IMContext mIMContext;

    @Inject
    protected MessageCache mMessageCache;

    @Inject
    protected ConversationCache mConversationCache;

    @Inject
    protected ConversationRpc mConversationRpc;

    @Inject
    protected UserUpdater mUserUpdater;

    @Inject
    protected EventPoster mEventPoster;

    protected MessageHandler() {
        super("msg");
    }

    @Override
    public void handle(final BaseMessageModel model, final Responder ack) {
        Log.v(TAG, "receive BaseMessageModel");

        // A null model is rejected and nothing else happens; ack is null-checked because it can be
        // null here.
        if (model == null) {
            Log.v(TAG, "received model is null");
            if (ack != null) {
                ack.reject("model null");
            }
        } else {

            // The message id and creation time are logged before any processing, so the later
            // db_suc, db_failed and rpc_conv entries for the same message can be matched by these
            // two values.
            LogUtil.verboseToFile(TAG, String.format("msgId=%s;createAt=%d",
                                                   model.messageId,
                                                   model.createdAt), null, true,
                                  "stack_trace.log");
            
            MessageModel messageModel = new MessageModel();
            messageModel.baseMessage = model;

            messageModel.receiverMessageStatus = new ReceiverMessageStatusModel();
            messageModel.receiverMessageStatus.readStatus = Message.ReadStatus.UNREAD.typeValue();

            ConversationImpl conversation = mConversationCache.getConversation(model
                .conversationId);
            // Sender counts are set only for a cached conversation, with every member but one
            // counted unread: 5 members give unReadCount 4 and totalCount 5. Without a cached
            // conversation, senderMessageStatus stays unset.
            if (conversation != null) {
                messageModel.senderMessageStatus = new SenderMessageStatusModel();
                messageModel.senderMessageStatus.unReadCount = conversation.totalMembers() - 1;
                messageModel.senderMessageStatus.totalCount = conversation.totalMembers();
            }

            // The possibly null conversation goes to the converter, and storeMessage later tests
            // message.conversation() to decide whether a fetch is needed; final lets the anonymous
            // task read these values.
            final MessageImpl message = MessageModelConverter.toMessageImpl(messageModel,
                mIMContext, conversation);
            final OpenIdExModel openIdModel = model.openIdEx;
            new RpcTask<Void, ConversationImpl>(null, false, true, mIMContext.getExecutor()) {
                @Override
                public void onExecuteRpc(Void param, Callback<ConversationImpl> callback) {
                    storeMessage(param, callback);
                }

                public void storeMessage(Void param, Callback<ConversationImpl> rpcHandler) {

                    if (openIdModel != null) {
                        // The user update runs before the save and does not depend on its result.
                        mUserUpdater.updateUser(DataUtils.longOrZero(openIdModel.openId),
                                                DataUtils.longOrZero(openIdModel.tag));
                    }

                    if (mMessageCache.saveMessage(model.conversationId, message)) {
                        LogUtil.verboseToFile(TAG, String.format("db_suc;msgId=%s;createAt=%d",
                                                               model.messageId,
                                                               model.createdAt), null, true,
                                              "stack_trace.log");
                        // Without a conversation, MESSAGE_ADD is left to onAfterRpc, which first
                        // attaches the fetched conversation.
                        if (message.conversation() == null) {
                            mConversationRpc.getConversationById(model.conversationId, rpcHandler);
                        } else {

                            // A KICKOUT conversation still has its last message updated, but no
                            // MESSAGE_ADD is posted.
                            if (message.conversation().status() != Conversation.ConversationStatus.KICKOUT) {
                                mEventPoster.post("com.alibaba.wukong.MESSAGE_ADD", message, "push");
                            }

                            if (mConversationCache.updateLastMessage(model.conversationId,
                                                                     message)) {
                                mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED",
                                        message.conversation(), "push");

                            }
                        }

                        // Acknowledgement follows a successful save whether or not a fetch was
                        // started.
                        if (ack != null) {
                            ack.acknowledge();
                        }
                    } else {
                        // On a failed save only the error is logged; ack gets neither acknowledge
                        // nor reject, and no event is posted.
                        LogUtil.errorToFile("MessageHandler" + "db_failed",
                                            String.format("msgId=%s;createAt=%d", model.messageId,
                                                          model.createdAt),
                                            null, true, "error.log");
                        Log.w(TAG, "receive BaseMessageModel, save message exception");
                    }
                }

                @Override
                public RpcResult<ConversationImpl> onAfterRpc(RpcResult<ConversationImpl> rpcResult) {
                    if (rpcResult.success && rpcResult.result != null) {
                        LogUtil.verboseToFile(TAG,
                                              String.format("rpc_conv_suc;msgId=%s;createAt=%d",
                                                            model.messageId, model.createdAt),
                                              null, true,
                                              "stack_trace.log");
                        // A return of 2 uses the fetched object as the message's conversation and
                        // posts ADDED. Any other value takes the cached instance, so the message
                        // and the UPDATED event refer to the same object.
                        int mergeRet = mConversationCache.addOrUpdate(rpcResult.result);
                        if (mergeRet == 2) {
                            message.mConversation = rpcResult.result;
                            mEventPoster.post("com.alibaba.wukong.CONVERSATION_ADDED", rpcResult.result,
                                "push");
                        } else {
                            ConversationImpl conv = mConversationCache
                                .getConversation(rpcResult.result.conversationId());
                            message.mConversation = conv;
                            mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", conv, "push");
                        }

                        // messages sent by the current user get their unread counts from the conversation size
                        if (message.mSenderId == mIMContext.getOpenId()) {
                            // With the fetched conversation, 5 members again give 4 unread of 5
                            // total.
                            mMessageCache.updateUnreadCount(rpcResult.result
                                                                .conversationId(),
                                                            message,
                                                            rpcResult.result
                                                                .totalMembers() - 1,
                                                            rpcResult.result
                                                                .totalMembers());
                        }
                        // Posted after mConversation is set, so listeners see the conversation
                        // attached.
                        mEventPoster.post("com.alibaba.wukong.MESSAGE_ADD", message, "push");
                    } else {
                        // A failed or empty fetch is only logged; the saved message keeps no
                        // conversation and no event is posted.
                        LogUtil.errorToFile(TAG + "rpc_conv_failed",
                                            String.format("msgId=%s;createAt=%d", model.messageId,
                                                          model.createdAt), null, true,
                                            "error.log");
                    }

                    return rpcResult;
                }

            }.start();
        }
    }
}
