/*
 * Applies a pushed conversation-private change on the executor taken from IMContext. If the
 * conversation is cached, its top value is set from the model's sort and an update event is
 * posted. Otherwise the conversation is fetched by id, and onAfterRpc merges it into the cache and
 * posts an added or updated event. One instance is shared, and each call starts its own RpcTask.
 */
package com.alibaba.wukong.im.push.handler;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.ConversationPrivateModel;
import com.alibaba.wukong.im.conversation.ConversationCache;
import com.alibaba.wukong.im.conversation.ConversationImpl;
import com.alibaba.wukong.im.conversation.ConversationRpc;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import javax.inject.Inject;
import javax.inject.Singleton;

import unnamed.DataUtils;
import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.RpcTask;

@Singleton
public class ConversationPrivateUpdater {

    @Inject
    protected IMContext mIMContext;

    @Inject
    protected ConversationCache mConversationCache;

    @Inject
    protected ConversationRpc mConversationRpc;

    @Inject
    protected EventPoster mEventPoster;

    public void updateConversation(final ReceiverMessageHandler.Responder callback, final ConversationPrivateModel t) {
        new RpcTask<Void, ConversationImpl>(null, false, true, mIMContext.getExecutor()) {
            @Override
            public void onExecuteRpc(Void param, Callback<ConversationImpl> callback) {
                runRpc(param, callback);
            }

            public void runRpc(Void param, Callback<ConversationImpl> rpcHandler) {
                String cid = t.conversationId;
                ConversationImpl ret = mConversationCache.getConversation(cid);

                // A cache miss is the only case that needs the network; the fetch reports to
                // rpcHandler, the same Callback type that onAfterRpc's RpcResult carries.
                if (ret == null) {
                    mConversationRpc.getConversationById(cid, rpcHandler);
                } else {
                    mConversationCache.setTop(cid, DataUtils.longOrZero(t.sort));
                    mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", ret, "push");
                }

                // callback here is the outer Responder, not the RPC callback, because runRpc names
                // its own parameter rpcHandler. acknowledge is called from runRpc for both
                // branches rather than from onAfterRpc, so it does not depend on the fetch's
                // outcome.
                if (callback != null) {
                    callback.acknowledge();
                }
            }

            @Override
            public RpcResult<ConversationImpl> onAfterRpc(RpcResult<ConversationImpl> rpcResult) {
                // Only a successful, non-null fetch changes the cache. A return of 2 from
                // addOrUpdate yields an ADDED event with the fetched object, while any other value
                // re-reads the instance now held in the cache and posts that as updated.
                if (rpcResult.success && rpcResult.result != null) {
                    int mergeRet = mConversationCache.addOrUpdate(rpcResult.result);
                    if (mergeRet == 2) {
                        mEventPoster
                            .post("com.alibaba.wukong.CONVERSATION_ADDED", rpcResult.result, "push");
                    } else {
                        ConversationImpl conv =
                            mConversationCache.getConversation(rpcResult.result
                                .conversationId());
                        mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", conv, "push");
                    }
                }

                return rpcResult;
            }
        }.start();

    }
}
