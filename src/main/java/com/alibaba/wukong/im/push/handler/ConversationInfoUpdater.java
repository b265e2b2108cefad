/*
 * Applies a pushed conversation notification to the local conversation cache and posts change
 * events. updateConversation starts an RpcTask on the IMContext executor. onExecuteRpc either
 * updates a cached conversation in place or, for one not cached and not kicked, fetches it over
 * the network. onAfterRpc then stores any fetched result through ConversationCache.addOrUpdate and
 * posts an added or an updated event. The push is acknowledged at the end of onExecuteRpc in every
 * branch.
 */
package com.alibaba.wukong.im.push.handler;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.ConversationNotificationModel;
import com.alibaba.wukong.im.Conversation;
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
public class ConversationInfoUpdater {
    // system dependencies
    @Inject
    protected EventPoster mEventPoster;
    @Inject
    protected IMContext mIMContext;
    @Inject
    protected ConversationCache mConversationCache;
    @Inject
    protected ConversationRpc mConversationRpc;

    public void updateConversation(final ReceiverMessageHandler.Responder callback,
            final ConversationNotificationModel t) {
        
        // The constructor arguments are passed to RpcTask as given, together with the IMContext
        // executor; start begins the task.
        new RpcTask<Void, ConversationImpl>(null, false, true, mIMContext.getExecutor()) {
            @Override
            public void onExecuteRpc(Void p, Callback<ConversationImpl> rpcHandler) {
                String cid = t.conversationId;
                // if exist
                ConversationImpl co = mConversationCache.getConversation(cid);
                // Three cases: not cached and not kicked, so it fetches by id; not cached and
                // kicked, so it does nothing but acknowledge; cached, so it updates status, then
                // info, then posts an update event.
                if (co == null) {
                    if (!t.isKicked) {
                        // get from network
                        mConversationRpc.getConversationById(cid, rpcHandler);
                    }
                } else {
                    if (t.isKicked) {
                        mConversationCache.updateStatus(t.conversationId, Conversation.ConversationStatus.KICKOUT);
                    } else {
                        mConversationCache.updateStatus(t.conversationId, Conversation.ConversationStatus.NORMAL);
                    }
                    
                    // memberCount and tag are passed through DataUtils.intOrZero and
                    // DataUtils.longOrZero before reaching the cache; title, icon and extension
                    // are passed unchanged.
                    mConversationCache.updateInfo(cid, t.title, t.icon,
                            DataUtils.intOrZero(t.memberCount), DataUtils.longOrZero(t.tag), t.extension);
                    
                    mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED",
                        co, "push");
                }
                
                // The acknowledgement is sent as soon as the fetch has been started, not after it
                // finishes, so a failed network fetch does not turn into a reject.
                if (callback != null) {
                    callback.acknowledge();
                }
            }
            
            @Override
            public RpcResult<ConversationImpl> onAfterRpc(RpcResult<ConversationImpl> rpcResult) {
                // A failed RPC or an empty result is returned unchanged and posts no event; this
                // also covers the paths where no fetch was made.
                if (!rpcResult.success || rpcResult.result == null) {
                    return rpcResult;
                }
                
                int changedType = mConversationCache.addOrUpdate(rpcResult.result);
    
                // addOrUpdate returns 2 for a newly added conversation, which is posted as the
                // fetched object. Any other value posts an update, carrying the instance re-read
                // from the cache rather than the fetched one.
                if (changedType == 2) { // add
                    mEventPoster.post("com.alibaba.wukong.CONVERSATION_ADDED",
                            rpcResult.result, "push");
                } else { // update
                    mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED",
                            mConversationCache.getConversation(rpcResult.result.conversationId()),
                            "push");
                }
                
                return rpcResult;
            }
        }.start();
        
    };
}
