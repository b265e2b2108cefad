/*
 * Handles a reconnect push that carries, in one model, missed messages, private message tags, read
 * and delivery statuses, conversation notices and private conversation settings. Each message is
 * converted and filed in one of two maps by conversation id: one for conversations already cached,
 * one held in pendingMessages for those that are not. Tags and read counts are applied straight to
 * messages from the same batch; the rest are forwarded to the matching updater with a null
 * responder. Messages for cached conversations are saved and announced at once, and each
 * conversation's newest message is pushed into the conversation cache. Pending messages are saved
 * but announced only when onAfterRpc receives their fetched conversation.
 */
package com.alibaba.wukong.im.push.handler;

import android.util.Log;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.ConversationNotificationModel;
import com.alibaba.wukong.idl.im.models.ConversationPrivateModel;
import com.alibaba.wukong.idl.im.models.DeliveryMessageStatusModel;
import com.alibaba.wukong.idl.im.models.MessageModel;
import com.alibaba.wukong.idl.im.models.MessageTagNoticeModel;
import com.alibaba.wukong.idl.im.models.OpenIdExModel;
import com.alibaba.wukong.idl.im.models.ReconnectMessageModel;
import com.alibaba.wukong.im.conversation.ConversationCache;
import com.alibaba.wukong.im.conversation.ConversationImpl;
import com.alibaba.wukong.im.conversation.ConversationRpc;
import com.alibaba.wukong.im.message.MessageCache;
import com.alibaba.wukong.im.message.MessageImpl;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import unnamed.DataUtils;
import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.LogUtil;
import unnamed.MessageModelConverter;
import unnamed.RpcTask;

/**
 * Typed on ReconnectMessageModel, so handle receives a deserialized reconnect model and a
 * Responder for the acknowledgement.
 */
public class ReconnectHandler extends ReceiverMessageHandler<ReconnectMessageModel> {

    private static final String TAG = "ReconnectHandler";

    @Inject
    protected ConversationCache mConversationCache;

    @Inject
    protected MessageCache mMessageCache;

    @Inject
    protected IMContext mIMContext;

    @Inject
    protected UserUpdater mUserUpdater;

    @Inject
    protected EventPoster mEventPoster;

    @Inject
    protected ConversationInfoUpdater mConversationInfoUpdater;

    @Inject
    protected MessagePrivateTagUpdater messagePrivateTagUpdater;

    @Inject
    protected MessageSenderStatusUpdater mMessageSenderStatusUpdater;

    @Inject
    protected ConversationRpc mConversationRpc;

    @Inject
    protected ConversationPrivateUpdater mConversationPrivateUpdater;

    protected ReconnectHandler() {
        super("reconn");
    }

    @Override
    public void handle(final ReconnectMessageModel t, final Responder ack) {
        Log.v(TAG, "receive ReconnectMessageModel");
        {
            // A null model is rejected and no task is started.
            if (t == null) {
                Log.v(TAG, "received model is null");

                if (ack != null)
                    ack.reject("model null");
                return;
            }

            // Each handle call builds a new task, so pendingMessages belongs to one reconnect
            // batch. It is the only state shared between onExecuteRpc and onAfterRpc.
            new RpcTask<Void, ConversationImpl>(null, false, true, mIMContext.getExecutor()) {

                // messages whose conversation is not cached yet, keyed by conversation id
                final Map<String, Map<Long, MessageImpl>> pendingMessages =
                        new HashMap<String, Map<Long, MessageImpl>>();

                @Override
                public void onExecuteRpc(Void params,
                                         Callback<ConversationImpl> rpcHandler) {

                    // messageList holds only messages whose conversation was cached, keyed by
                    // conversation id and then by message id. lastmessageList keeps the newest of
                    // those per conversation.
                    Map<String, Map<Long, MessageImpl>> messageList =
                            new HashMap<String, Map<Long, MessageImpl>>();
                    Map<String, MessageImpl> lastmessageList = new
                            HashMap<String, MessageImpl>();

                    if (t.messageList != null && !t.messageList.isEmpty()) {

                        LogUtil.verboseToFile(TAG, String.format("msgs;size=%d",
                                t.messageList.size()), null, true, "stack_trace.log");

                        List<OpenIdExModel> openIdExModelList = new ArrayList<OpenIdExModel>();

                        // A message the converter turns into null is skipped entirely, including
                        // its openIdEx user data.
                        for (MessageModel model : t.messageList) {
                            String cid = model.baseMessage.conversationId;
                            ConversationImpl conversation = mConversationCache
                                    .getConversation(cid);
                            MessageImpl message = MessageModelConverter
                                    .toMessageImpl(model, mIMContext, conversation);
                            if (message != null) {
                                if (conversation == null) {
                                    Map<Long, MessageImpl> messageObjectMap =
                                            pendingMessages.get(cid);
                                    if (messageObjectMap == null) {
                                        messageObjectMap = new HashMap<Long, MessageImpl>();
                                        pendingMessages.put(cid, messageObjectMap);
                                    }
                                    // Keyed by message id, so a repeated id within one batch keeps
                                    // the copy that came later.
                                    messageObjectMap.put(message.messageId(), message);
                                } else {
                                    Map<Long, MessageImpl> messageObjectMap =
                                            messageList.get(cid);
                                    if (messageObjectMap == null) {
                                        messageObjectMap = new HashMap<Long, MessageImpl>();
                                        messageList.put(cid, messageObjectMap);
                                    }
                                    messageObjectMap.put(message.messageId(), message);

                                    MessageImpl lastMessage = lastmessageList.get(cid);
                                    if (lastMessage == null) {
                                        lastmessageList.put(cid, message);
                                    } else {
                                        // Strictly greater, so on equal createdAt the first
                                        // message seen stays. For example, times 100, 250 and then
                                        // 250 again leave the first message stamped 250 as the
                                        // last message.
                                        if (message.createdAt() > lastMessage.createdAt()) {
                                            lastmessageList.put(cid, message);
                                        }
                                    }
                                }

                                OpenIdExModel openIdModel = model.baseMessage.openIdEx;
                                if (openIdModel != null) {
                                    openIdExModelList.add(openIdModel);
                                }
                            }
                        }

                        // Called once per batch, and with an empty list when no message carried
                        // openIdEx data.
                        mUserUpdater.updateUsers(openIdExModelList);
                    }

                    if (t.messageTagList != null
                            && !t.messageTagList.isEmpty()) {
                        // A tag on a message from this same batch is written onto the object
                        // before it is saved below, so no separate update is needed. Any other tag
                        // goes to the tag updater.
                        for (MessageTagNoticeModel tagNoticeModel :
                                t.messageTagList) {
                            Map<Long, MessageImpl> messageObjectMap =
                                    messageList.get(tagNoticeModel.conversationId);
                            if (messageObjectMap == null) {
                                messageObjectMap = pendingMessages.get(tagNoticeModel.conversationId);
                            }

                            if (messageObjectMap != null) {
                                MessageImpl messageImpl =
                                        messageObjectMap.get(tagNoticeModel.messageId);
                                if (messageImpl != null) {
                                    messageImpl.mPrivateTag = DataUtils.longOrZero(tagNoticeModel.memberTag);
                                    continue;
                                }
                            }
                            // The null responder means the updater's own acknowledge or reject is
                            // skipped; the whole batch is acknowledged once at the end.
                            messagePrivateTagUpdater.updatePrivateTag(null, tagNoticeModel);
                        }
                    }

                    // Read statuses follow the same rule as tags. For a message in this batch the
                    // counts are set before saving, with a missing status giving 0 and 0.
                    // Otherwise MessageSenderStatusUpdater handles the status with no responder.
                    if (t.readList != null && !t.readList.isEmpty()) {
                        for (DeliveryMessageStatusModel deliveryMessageStatusModel :
                                t.readList) {
                            Map<Long, MessageImpl> messageObjectMap =
                                    messageList.get(deliveryMessageStatusModel.conversationId);
                            if (messageObjectMap == null) {
                                messageObjectMap = pendingMessages.get(deliveryMessageStatusModel.conversationId);
                            }

                            if (messageObjectMap != null) {
                                MessageImpl messageImpl = messageObjectMap.get(
                                        deliveryMessageStatusModel.messageId);
                                if (messageImpl != null) {
                                    messageImpl.mUnreadCount = (deliveryMessageStatusModel.status == null) ? 0 : DataUtils
                                            .intOrZero(deliveryMessageStatusModel.status.unReadCount);
                                    messageImpl.mTotalCount = (deliveryMessageStatusModel.status == null) ? 0 : DataUtils
                                            .intOrZero(deliveryMessageStatusModel.status.totalCount);
                                    continue;
                                }
                            }
                            mMessageSenderStatusUpdater
                                    .updateMessageStatus(null, deliveryMessageStatusModel);
                        }
                    }

                    // Conversation notices and private settings have no in-batch shortcut; each
                    // one is forwarded on its own with a null responder.
                    if (t.conversationList != null && !t.conversationList.isEmpty()) {
                        for (ConversationNotificationModel conversationNotificationModel :
                                t.conversationList) {
                            mConversationInfoUpdater
                                    .updateConversation(null, conversationNotificationModel);
                        }
                    }

                    if (t.conversationPrivateList != null && !t.conversationPrivateList.isEmpty()) {
                        for (ConversationPrivateModel conversationPrivateModel :
                                t.conversationPrivateList) {
                            mConversationPrivateUpdater
                                    .updateConversation(null, conversationPrivateModel);
                        }
                    }

                    // Saves each cached conversation's messages and collects whatever saveMessages
                    // returns, skipping null. All of it is posted as one MESSAGE_ADD list.
                    ArrayList<MessageImpl> messages = new ArrayList<MessageImpl>();
                    for (Map.Entry<String, Map<Long, MessageImpl>> msgList : messageList.entrySet()) {
                        String cid = msgList.getKey();
                        Map<Long, MessageImpl> msgMap = msgList.getValue();
                        ArrayList<MessageImpl> addList = mMessageCache.saveMessages(cid, msgMap.values());
                        if (addList != null)
                            messages.addAll(addList);
                    }

                    if (!messages.isEmpty()) {
                        mEventPoster.post("com.alibaba.wukong.MESSAGE_ADD", messages, "push");
                    }

                    // The list is cleared on each pass, so each save receives only that
                    // conversation's messages.
                    ArrayList<MessageImpl> tmpList = new ArrayList<MessageImpl>();
                    for (String conversationCid : pendingMessages.keySet()) {
                        Map<Long, MessageImpl> messageObjectMap =
                                pendingMessages.get(conversationCid);
                        tmpList.clear();
                        tmpList.addAll(messageObjectMap.values());
                        // Pending messages are saved now but not announced here; the announcement
                        // waits for the conversation fetch below.
                        mMessageCache.saveMessages(conversationCid, tmpList);
                        // One fetch per pending conversation id. Each result comes back to
                        // onAfterRpc, which finds its messages by the returned conversation id.
                        mConversationRpc.getConversationById(conversationCid, rpcHandler);
                    }


                    ArrayList<ConversationImpl> tmpCoList = new ArrayList<ConversationImpl>();
                    for (Map.Entry<String, MessageImpl> entry :
                            lastmessageList.entrySet()) {
                        String cid = entry.getKey();
                        // Only conversations whose last message the cache reports as changed are
                        // collected. They are announced together in one CONVERSATION_UPDATED
                        // event.
                        if (mConversationCache.updateLastMessage(cid, entry.getValue())) {
                            ConversationImpl co = mConversationCache.getConversation(cid);
                            if (co != null) {
                                tmpCoList.add(co);
                            }
                        }
                    }

                    if (!tmpCoList.isEmpty()) {
                        mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", tmpCoList, "push");
                    }

                    // Sent when local processing ends. It does not depend on the outcome of the
                    // conversation fetches started above.
                    if (ack != null)
                        ack.acknowledge();

                    Log.d("Reconnected","ack callback success!");
                }

                @Override
                public RpcResult<ConversationImpl> onAfterRpc(RpcResult<ConversationImpl> rpcResult) {
                    // On success the conversation is cached, and it is announced as added when
                    // addOrUpdate returns 2, otherwise as updated. A failed or empty fetch posts
                    // nothing and leaves that conversation's pending messages unannounced.
                    if (rpcResult.success && rpcResult.result != null) {
                        // 2 means the conversation was newly added to the cache
                        if (mConversationCache.addOrUpdate(rpcResult.result) == 2) {
                            mEventPoster.post("com.alibaba.wukong.CONVERSATION_ADDED", rpcResult.result, "push");
                        } else {
                            mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED",
                                    mConversationCache.getConversation(rpcResult.result.conversationId()),
                                    "push");
                        }

                        ArrayList<MessageImpl> messages = new ArrayList<MessageImpl>();

                        // Takes the messages that waited on this conversation.
                        messages.addAll(pendingMessages.get(rpcResult.result.conversationId()).values());
                        for (MessageImpl message : messages) {
                            // Each waiting message is pointed at the now-cached conversation
                            // before being announced, so listeners receive messages with their
                            // conversation attached.
                            message.mConversation = mConversationCache.getConversation(rpcResult.result.conversationId());
                        }

                        if (!messages.isEmpty()) {
                            mEventPoster.post("com.alibaba.wukong.MESSAGE_ADD", messages, "push");
                        }
                    }
                    // The result is passed on unchanged whether or not it succeeded.
                    return rpcResult;
                }
            }.start();
        }
    }
}
