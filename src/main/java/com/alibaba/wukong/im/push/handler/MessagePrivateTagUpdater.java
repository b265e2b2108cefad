/*
 * Applies a pushed message-tag notice to a cached message and announces the change.
 * updatePrivateTag looks the message up in the message cache on the calling thread. It then runs
 * an RpcTask on the IM context's executor, which writes the member tag and extension into the
 * cache and onto the message object. If the message already has a conversation attached, a
 * MESSAGE_UPDATED event is posted right away. Otherwise the conversation is fetched by id, and
 * onAfterRpc caches it, posts a conversation event and then MESSAGE_ADD for the message.
 */
package com.alibaba.wukong.im.push.handler;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.MessageTagNoticeModel;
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

@Singleton
public class MessagePrivateTagUpdater {
	@Inject
	protected IMContext mIMContext;
	@Inject
	protected MessageCache mMessageCache;
	@Inject
	protected EventPoster mEventPoster;
	@Inject
	protected ConversationCache mConversationCache;
	@Inject
	protected ConversationRpc mConversationRpc;

	public void updatePrivateTag(final ReceiverMessageHandler.Responder callback, final MessageTagNoticeModel messageTagNoticeModel) {
		// The lookup runs before the task starts, so a message cached later is not seen, and a
		// missing message is only reported once the task runs.
		final MessageImpl messageImpl = mMessageCache.getMessage(messageTagNoticeModel.conversationId,
				messageTagNoticeModel.messageId);
		new RpcTask<Void, ConversationImpl>(null, false, true, mIMContext.getExecutor()) {
			@Override
			public void onExecuteRpc(Void param, Callback<ConversationImpl> listener) {
				if (messageImpl == null) {
					if (callback != null) {
						callback.reject("msg null");
					}
				} else {
					mMessageCache.updatePrivateData(messageTagNoticeModel.conversationId, messageImpl,
							messageTagNoticeModel.memberTag, messageTagNoticeModel.memberExtension);
					// The tag goes through longOrZero before it is stored on the object, while the
					// extension is copied unchanged.
					messageImpl.mPrivateTag = DataUtils.longOrZero(messageTagNoticeModel.memberTag);
					messageImpl.mPrivateExtension = messageTagNoticeModel.memberExtension;
					if (messageImpl.mConversation != null) {
						mEventPoster.post("com.alibaba.wukong.MESSAGE_UPDATED", messageImpl, "push");
					} else {
						// The fetched conversation reaches onAfterRpc through this listener; the
						// attached-conversation branch never calls it.
						mConversationRpc.getConversationById(messageTagNoticeModel.conversationId, listener);
					}
					if (callback != null) {
						// The push is acknowledged as soon as the cache is updated, without
						// waiting for the conversation fetch to finish.
						callback.acknowledge();
					}
				}
			}

			@Override
			public RpcResult<ConversationImpl> onAfterRpc(RpcResult<ConversationImpl> rpcResult) {
				// A failed or empty fetch posts no events, so MESSAGE_ADD is skipped as well.
				if (rpcResult.success && rpcResult.result != null) {
					// 2: the conversation was newly added to the cache
					if (mConversationCache.addOrUpdate(rpcResult.result) == 2) {
						mEventPoster.post("com.alibaba.wukong.CONVERSATION_ADDED", rpcResult.result, "push");
					} else {
						mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED",
								mConversationCache.getConversation(rpcResult.result.conversationId()), "push");
					}
                    // The message event is posted after the conversation event, so listeners can
                    // already find the conversation when the message arrives.
                    mEventPoster.post("com.alibaba.wukong.MESSAGE_ADD", messageImpl, "push");
				}
				return rpcResult;
			}
		}.start();
	}
}
