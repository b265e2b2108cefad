/*
 * Applies a delivery or read status pushed for one message to the local message cache, then posts
 * events so listeners see the change. The message is first looked up by server id. If that fails
 * it is looked up by its local uuid, which lets a just-sent message pick up its server id and SENT
 * state. Read counts on a known message are only ever lowered. When such a message has no
 * conversation attached, the conversation is fetched over RPC, and onAfterRpc caches it and
 * announces both the conversation and the message.
 */
package com.alibaba.wukong.im.push.handler;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.DeliveryMessageStatusModel;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.conversation.ConversationCache;
import com.alibaba.wukong.im.conversation.ConversationImpl;
import com.alibaba.wukong.im.conversation.ConversationRpc;
import com.alibaba.wukong.im.message.MessageCache;
import com.alibaba.wukong.im.message.MessageImpl;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

import unnamed.DataUtils;
import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.RpcTask;

/**
 * One shared instance per graph, so every caller, ReconnectHandler included, uses the same
 * injected caches and poster.
 */
@Singleton
public class MessageSenderStatusUpdater {

    @Inject
    protected EventPoster mEventPoster;

    @Inject
    protected MessageCache mMessageCache;

    @Inject
    protected ConversationCache mConversationCache;

    @Inject
    protected IMContext mIMContext;

    @Inject
    protected ConversationRpc mConversationRpc;

    /**
     * The callback may be null, as when ReconnectHandler calls this in a batch; every acknowledge
     * and reject is guarded for that case.
     */
    public void updateMessageStatus(final ReceiverMessageHandler.Responder callback,
                                    final DeliveryMessageStatusModel t) {
        // The lookup by server id runs on the calling thread before the task starts. Its result is
        // captured by both task methods.
        final MessageImpl messageImpl = mMessageCache.getMessage(
                t.conversationId, t.messageId);
        new RpcTask<Void, ConversationImpl>(null, false, true, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<ConversationImpl> rpcHandler) {
                // A missing status block counts as zero for both the unread and the total count.
                int unreadCount = (t.status == null) ? 0 : DataUtils.intOrZero(t.status.unReadCount);

                int totalCount = (t.status == null) ? 0 : DataUtils.intOrZero(t.status.totalCount);

                // No message with this server id is cached, so try the sender's local copy,
                // matched by conversation, the current user's openId and the pushed uuid.
                if (messageImpl == null) {
                    if (!TextUtils.isEmpty(t.uuid)) {
                        MessageImpl message = mMessageCache.getMessageByLocalId(t.conversationId, mIMContext.getOpenId(), t.uuid);
                        if (message != null) {
                            // The local copy takes the server message id and the pushed counts and
                            // becomes SENT, so later pushes can find it by server id.
                            message.mMid = t.messageId;
                            message.mUnreadCount = unreadCount;
                            message.mTotalCount = totalCount;
                            message.mMessageStatus = Message.MessageStatus.SENT;
                            mMessageCache.updateMessageState(t.conversationId, message);
                            // The update event is posted only when a conversation is attached.
                            // With none attached, nothing is posted, but the push is still
                            // acknowledged.
                            if (message.mConversation != null) {
                                mEventPoster.post("com.alibaba.wukong.MESSAGE_UPDATED", message, "push");
                            }
                            if (callback != null)
                                callback.acknowledge();
                            return;
                        }
                    }

                    // Reached when the server-id lookup failed and either the uuid was empty or no
                    // local copy matched it.
                    if (callback != null)
                        callback.reject("msg null");
                } else {

                    // Only a lower unread count is applied. For example, cached 3 and pushed 1
                    // gives an update to 1 with the pushed total. Pushed 3 or 5 changes nothing,
                    // but the push is still acknowledged.
                    if (messageImpl.mUnreadCount > unreadCount) {
                        mMessageCache.updateUnreadCount(t.conversationId,
                                messageImpl, unreadCount, totalCount);
                        messageImpl.mUnreadCount = unreadCount;
                        messageImpl.mTotalCount = totalCount;
                        if (messageImpl.mConversation != null) {
                            mEventPoster.post("com.alibaba.wukong.MESSAGE_UPDATED",
                                    messageImpl, "push");
                        } else {
                            // With no conversation attached, fetch it instead of posting now. The
                            // result goes to onAfterRpc, which posts the conversation event and
                            // then MESSAGE_ADD for this message.
                            mConversationRpc.getConversationById(t.conversationId, rpcHandler);
                        }
                    }
                    // The acknowledgement does not wait for the conversation fetch started just
                    // above.
                    if (callback != null)
                        callback.acknowledge();
                }
            }

            @Override
            public RpcResult<ConversationImpl> onAfterRpc(RpcResult<ConversationImpl> rpcResult) {
                // A failed or empty fetch posts nothing and passes the result through unchanged.
                if (rpcResult.success && rpcResult.result != null) {
                    // 2 means the conversation was newly added to the cache
                    if (mConversationCache.addOrUpdate(rpcResult.result) == 2) {
                        mEventPoster.post("com.alibaba.wukong.CONVERSATION_ADDED", rpcResult.result, "push");
                    } else {
                        mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED",
                                mConversationCache.getConversation(rpcResult.result.conversationId()),
                                "push");
                    }
                    // The message is announced as added, not updated, because listeners had no
                    // conversation for it before.
                    mEventPoster.post("com.alibaba.wukong.MESSAGE_ADD", messageImpl, "push");
                }
                return rpcResult;
            }
        }.start();
    }
}
