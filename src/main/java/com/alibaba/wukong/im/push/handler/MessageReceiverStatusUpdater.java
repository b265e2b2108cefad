/*
 * Marks messages as read from a pushed list of read-status entries and posts the resulting
 * conversation and message events. updateReadStatus runs an RpcTask on the IM context's executor.
 * Its onExecuteRpc marks each cached message read, collects messages whose conversation is already
 * attached for immediate events, and parks the rest in pendingMessages keyed by conversation id.
 * Each parked conversation is then fetched, and onAfterRpc caches it, clears its unread count,
 * posts a conversation event and then the parked messages for that conversation. pendingMessages
 * is created once per task and shared by both callbacks.
 */
package com.alibaba.wukong.im.push.handler;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.DeliveryMessageReadStatusModel;
import com.alibaba.wukong.idl.im.models.MessageReadStatusListModel;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.conversation.ConversationCache;
import com.alibaba.wukong.im.conversation.ConversationImpl;
import com.alibaba.wukong.im.conversation.ConversationRpc;
import com.alibaba.wukong.im.message.MessageCache;
import com.alibaba.wukong.im.message.MessageImpl;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.RpcTask;

@Singleton
public class MessageReceiverStatusUpdater {
	@Inject
	protected MessageCache mMessageCache;
	@Inject
	protected IMContext mIMContext;
	@Inject
	protected EventPoster mEventPoster;
	@Inject
	protected ConversationCache mConversationCache;
	@Inject
	protected ConversationRpc mConversationRpc;

	public void updateReadStatus(final ReceiverMessageHandler.Responder callback,
			final MessageReadStatusListModel t) {
		new RpcTask<Void, ConversationImpl>(null, false, true, mIMContext.getExecutor()) {
			// Maps conversation id to a map of message id to message. The inner map holds one
			// entry per message id, so a message read twice in one push is reported only once.
			final Map<String, Map<Long, MessageImpl>> pendingMessages = new HashMap<String, Map<Long, MessageImpl>>();

			@Override
			public RpcResult<ConversationImpl> onAfterRpc(RpcResult<ConversationImpl> rpcResult) {
				if (rpcResult.success && rpcResult.result != null) {
					// The merge result is kept because the conversation is read back from the
					// cache next, and the choice of event below still depends on it.
					int mergeRet = mConversationCache.addOrUpdate(rpcResult.result);
					
					Conversation conversation = mConversationCache.getConversation(rpcResult.result.conversationId());
					// Reading back from the cache means the cached instance is the one that gets
					// reset and reported in the update case.
					if (conversation.unreadMessageCount() > 0) {
						conversation.resetUnreadCount();
					}
					// 2: the conversation was newly added to the cache
					if (mergeRet == 2) {
						mEventPoster.post("com.alibaba.wukong.CONVERSATION_ADDED", rpcResult.result, "push");
					} else {
						mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", conversation, "push");
					}
					
					ArrayList<MessageImpl> messages = new ArrayList<MessageImpl>();
					// The fetched conversation's id must match one of the requested ids, because
					// pendingMessages only has entries for ids passed to getConversationById.
					messages.addAll(pendingMessages.get(rpcResult.result.conversationId()).values());
					if (!messages.isEmpty()) {
						mEventPoster.post("com.alibaba.wukong.MESSAGE_UPDATED", messages, "push");
					}
				}
				return rpcResult;
			}
			
			@Override
			public void onExecuteRpc(Void param,
					Callback<ConversationImpl> listener) {
				// A null or empty list skips all the work, but the push is still acknowledged
				// below.
				if (t.readStatusList != null && !t.readStatusList.isEmpty()) {
					ArrayList<Message> mAddList = new ArrayList<Message>();
					Map<String, Conversation> conversationMap = new HashMap<String, Conversation>();
					for (DeliveryMessageReadStatusModel readModel : t.readStatusList) {
						MessageImpl messageImpl = mMessageCache.getMessage(readModel.conversationId, readModel.messageId);
						if (messageImpl == null) {
							// After a reject the loop moves on to the next entry, and the
							// acknowledge call after the loop still runs.
							if (callback != null) callback.reject("msg null");
						} else {
							// Only messages for which markRead returns true are reported; a false
							// result drops the entry without an event.
							if (mMessageCache.markRead(readModel.conversationId, messageImpl)) {
								if (messageImpl.mConversation != null) {
									mAddList.add(messageImpl);
									// The map keeps one entry per conversation id. For example,
									// three newly read messages in one attached conversation give
									// three entries in mAddList but one conversation in convList.
									if (!conversationMap.containsKey(messageImpl.mConversation.conversationId())) {
										conversationMap.put(messageImpl.mConversation.conversationId(), messageImpl.mConversation);
									}
								} else {
									Map<Long, MessageImpl> messageObjectMap = pendingMessages.get(readModel.conversationId);
									if (messageObjectMap == null) {
										messageObjectMap = new HashMap<Long, MessageImpl>();
										pendingMessages.put(readModel.conversationId, messageObjectMap);
									}
									messageObjectMap.put(messageImpl.messageId(), messageImpl);
								}
							}
						}
					}
					if (!conversationMap.isEmpty()) {
						ArrayList<Conversation> convList = new ArrayList<Conversation>();
						convList.addAll(conversationMap.values());
						for (Conversation conversation : convList) {
							// Each conversation that has a newly read attached message gets its
							// unread count reset, not lowered by the number of messages read.
							conversation.resetUnreadCount();
						}
						mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", convList, "push");
					}
					if (!mAddList.isEmpty()) {
						mEventPoster.post("com.alibaba.wukong.MESSAGE_UPDATED", mAddList, "push");
					}

					Set<String> set = pendingMessages.keySet();
					// One fetch runs per distinct parked conversation id, and each result returns
					// through onAfterRpc via the same listener.
					for (String cid : set) {
						mConversationRpc.getConversationById(cid, listener);
					}
				}
				if (callback != null) {
					// The push is acknowledged before any conversation fetch has finished.
					callback.acknowledge();
				}
			}
		}.start();
	}
}
