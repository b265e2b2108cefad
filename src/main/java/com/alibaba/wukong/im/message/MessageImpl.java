/*
 * Represents one chat message and carries its send, read, delete and tag operations, built on
 * collaborators held in static fields that must be injected first. isOffline treats an mMid of
 * zero or below as a local-only message, and that test routes sendTo between forwarding an
 * existing server message and saving, uploading and sending a new one. Remote work runs through
 * RpcTask: onExecuteRpc calls MessageRpc or MessageMediaSender, and onAfterRpc, on success,
 * updates MessageCache and ConversationCache. It posts an EventPoster event mostly when the cache
 * call reports a change. Argument errors found before any task starts are sent to the callback on
 * the main thread.
 */
package com.alibaba.wukong.im.message;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.AudioStreamController;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.MessageReceiver;
import com.alibaba.wukong.im.UnreadMember;
import com.alibaba.wukong.im.conversation.ConversationCache;
import com.alibaba.wukong.im.conversation.ConversationImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import unnamed.ArgChecker;
import unnamed.AsyncUtils;
import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.MessageStreamController;
import unnamed.RpcTask;

public class MessageImpl implements Message {

    private static final long serialVersionUID = 7113016418373461228L;

    /**
     * Starts empty; equals matches on it only when it is non-empty and the sender ids agree.
     */
    public String mLocalId = "";
    /**
     * Server message id. sendTo captures it before sending, so that the cache entry stored under
     * the local value can later be replaced by the server copy.
     */
    public long mMid;
    public long mSenderId;
    public MessageType mMessageType;
    /**
     * Starts OFFLINE; checkAndSend moves it to SENDING, and an offline send ends in SENT on
     * success or OFFLINE on failure.
     */
    public MessageStatus mMessageStatus = MessageStatus.OFFLINE;
    public CreatorType mCreatorType;
    public int mSendProgress = 0;
    public long mCreatedAt;
    /**
     * The initializer sets this to true, but the no-arg constructor resets it to false, so sync
     * does nothing for instances built through that constructor.
     */
    private transient boolean mIsSnapshot = true;
    /**
     * Stops sync from starting a second background load while one is pending; it is set under the
     * instance lock but cleared on the executor thread.
     */
    private transient boolean mIsSyncing = false;
    /**
     * checkAndSend sets this to the member count minus one, leaving out the sender;
     * allReceiversRead is true only at 0.
     */
    public int mUnreadCount;
    public int mTotalCount;
    public boolean mIsRead;

    public long mTag;
    public Map<String, String> mExtension;
    //update time
    public long mLastModify;
    public long mPrivateTag;
    public Map<String, String> mPrivateExtension;
    public Map<Long, String> mAtOpenIds;
    public MessageContent mMessageContent;
    public ConversationImpl mConversation;

    /**
     * If this is non-null when an offline message is sent, the media is uploaded through
     * sendWithController first; uploadWithSend clears it after the upload succeeds.
     */
    public MessageStreamController mController;

    /**
     * Shared by all instances and assigned by the static injector; every method that touches these
     * fields needs injection to have run.
     */
    @Inject
    protected static IMContext sIMContext;

    @Inject
    protected static MessageRpc sMessageRpc;

    @Inject
    protected static MessageCache sMessageCache;

    @Inject
    protected static EventPoster sEventPoster;

    @Inject
    protected static ConversationCache sConversationCache;

    @Inject
    protected static MessageMediaSender sMessageMediaSender;
    
    @Inject
    protected static MessageReadTask sMessageReadTask;

    /**
     * Copy loaded by sync; once it is set, sync does not load it again.
     */
    private transient MessageImpl mSyncMessage;

    public MessageImpl() {
        mIsSnapshot = false;
    }

    // Loads the cached copy of a snapshot message in the background.
    public synchronized void sync() {
        // All four conditions must hold, so a message that is already loaded, already loading, or
        // has no conversation starts no read.
        if (this.mIsSnapshot 
                && this.mSyncMessage == null 
                && !this.mIsSyncing
                && this.mConversation != null) {
            mIsSyncing = true;
            sIMContext.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the context executor outside the lock; if this returns null, a later
                    // sync call tries again.
                    mSyncMessage = sMessageCache.getMessage(
                            mConversation.conversationId(), mMid);
                    
                    mIsSyncing = false;
                }
            });
        }
    }
    
    @Override
    public Conversation conversation() {
        return mConversation;
    }

    @Override
    public long messageId() {
        return this.mMid;
    }

    @Override
    public String localId() {
        return this.mLocalId;
    }

    /**
     * Checks the conversation, then its id and status, then the content, in that order. The first
     * failure is reported as 101002 on the main thread and no task starts; with a null callback it
     * returns silently. The lock covers only this setup, because the task bodies run later on the
     * executor.
     */
    @Override
    public synchronized void sendTo(Conversation conversation, Callback<Message> callback) {
        
        if (conversation == null) {
            if (callback != null) {
                AsyncUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onException("101002", "PARAMETER_ERR:  conversation is empty");
                    }
                });
            }
            
            return;
        }
        final String cid = conversation.conversationId();
        // Only NORMAL and OFFLINE conversations accept a message; any other status, or a null or
        // empty id, is rejected.
        if (TextUtils.isEmpty(cid) || 
                (conversation.status() != Conversation.ConversationStatus.NORMAL 
                && conversation.status() != Conversation.ConversationStatus.OFFLINE)) {
            if (callback != null) {
                AsyncUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onException("101002", "PARAMETER_ERR:  conversation is invalid");
                    }
                });
            }
            
            return;
        }
        
        if (this.mMessageContent == null) {
            if (callback != null) {
                AsyncUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onException("101002", "PARAMETER_ERR:  message has no messageContent");
                    }
                });
            }
            
            return;
        }

        if (!ArgChecker.check(callback, sIMContext)) {
            return;
        }
        
        // Captured before the send so that onAfterRpc can replace the cache entry stored under the
        // local id once the server returns the message with its new id.
        final long oldMid = this.mMid;
        
        // A message that already has a server id is forwarded to cid, and the returned message is
        // saved as a new entry rather than replacing this one.
        if (!this.isOffline()) {
            RpcTask<Void, MessageImpl> task = new RpcTask<Void, MessageImpl>(callback, false, true, sIMContext.getExecutor()) {
                
                @Override
                public void onExecuteRpc(Void param, Callback<MessageImpl> listener) {
                    // Uses the cached conversation instance when there is one. Otherwise it falls
                    // back to the argument, which is cast and so must be a ConversationImpl.
                    ConversationImpl co = sConversationCache.getConversation(cid);
                    if (co == null) {
                        mConversation = (ConversationImpl) conversation;
                    } else {
                        mConversation = co;
                    }
                    
                    sMessageRpc.forwardMessage(MessageImpl.this, cid, listener);
                }
                
                @Override
                public RpcResult<MessageImpl> onAfterRpc(RpcResult<MessageImpl> rpcResult) {
                    if (rpcResult.success) {

                        // A type 1 conversation that is still OFFLINE becomes NORMAL on its first
                        // successful send, and CONVERSATION_ADDED is posted only if the cache
                        // reports the change.
                        if (conversation.status() == Conversation.ConversationStatus.OFFLINE && conversation.type() == 1) {
                            if (sConversationCache.updateStatus(cid, Conversation.ConversationStatus.NORMAL)) {
                                sEventPoster.post("com.alibaba.wukong.CONVERSATION_ADDED", mConversation, "app");
                            }
                        }
                        MessageImpl message = rpcResult.result;
                        if (sMessageCache.saveMessage(cid, message)) {
                            sEventPoster.post("com.alibaba.wukong.MESSAGE_ADD", message, "app");
                        }
                        if (sConversationCache.updateLastMessage(cid, message)) {
                            sEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", mConversation, "app");
                        }
                    }
                    return rpcResult;
                }
                
            };
            task.start();
        } else {
            RpcTask<Void, MessageImpl> task = new RpcTask<Void, MessageImpl>(callback, false, true, sIMContext.getExecutor()) {
                
                @Override
                public void onExecuteRpc(Void param, Callback<MessageImpl> listener) {
                    ConversationImpl co = sConversationCache.getConversation(cid);
                    if (co == null) {
                        mConversation = (ConversationImpl) conversation;
                    } else {
                        mConversation = co;
                    }

                    // With a stream controller, the media is uploaded first and checkAndSend runs
                    // from the upload's success callback; otherwise checkAndSend runs at once.
                    if (mController != null) {
                        uploadWithSend(cid, listener, callback);
                    } else {
                        checkAndSend(cid, listener);
                    }
                }

                @Override
                public RpcResult<MessageImpl> onAfterRpc(RpcResult<MessageImpl> rpcResult) {
                    if (rpcResult.success) {
                        mMessageStatus = MessageStatus.SENT;
                        // Swaps the entry stored under oldMid, for example 0 for a fresh local
                        // message, for the server result. The last message is updated only if this
                        // replace reports a change.
                        if (sMessageCache.replaceMessage(cid, oldMid, rpcResult.result)) {
                            sEventPoster.post("com.alibaba.wukong.MESSAGE_UPDATED", rpcResult.result, "app");
    
                            if (sConversationCache.updateLastMessage(cid, rpcResult.result)) {
                                sEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", mConversation, "app");
                            }
                        }
                    } else {
                        // On failure the message returns to OFFLINE, and both update events are
                        // posted without consulting either cache.
                        mMessageStatus = MessageStatus.OFFLINE;
                        
                        sEventPoster.post("com.alibaba.wukong.MESSAGE_UPDATED", MessageImpl.this, "app");
                        sEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", mConversation, "app");
                    }
                    return rpcResult;
                }
                
            };
            task.start();
        }
    }
    
    /**
     * Bridges the upload callbacks to the caller. Progress is forwarded on the main thread and an
     * upload error becomes 101005. On success, checkAndSend continues with the task's listener,
     * unless the controller was canceled, which reports 101008 instead.
     */
    private void uploadWithSend(final String cid, final Callback<MessageImpl> listener, final Callback<Message> outCallback) {
        
        sMessageMediaSender.sendWithController(this, new Callback<MessageImpl>() {

            @Override
            public void onSuccess(MessageImpl data) {
                if (mController == null || !mController.canceled) {
                    checkAndSend(cid, listener);
                } else {
                    if (outCallback != null) {
                        AsyncUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                outCallback.onException("101008", "CANCELED_ERR");
                            }
                        });
                    }
                }
                mController = null;
            }
            
            @Override
            public void onException(final String code, String reason) {
                if (outCallback != null) {
                    AsyncUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            outCallback.onException("101005", "UPLOAD_ERR");
                        }
                    });
                }
            }
            
            @Override
            public void onProgress(final MessageImpl data, final int progress) {
                if (outCallback != null) {
                    AsyncUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            outCallback.onProgress(data, progress);
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Records the receiver counts, marks the message SENDING and stores it before the RPC. For a
     * conversation of 5 members, mUnreadCount becomes 4 and mTotalCount becomes 5.
     */
    private void checkAndSend(final String cid, final Callback<MessageImpl> listener) {
        
        if (mConversation.status() == Conversation.ConversationStatus.OFFLINE && mConversation.type() == 1) {
            if (sConversationCache.updateStatus(cid, Conversation.ConversationStatus.NORMAL)) {
                sEventPoster.post("com.alibaba.wukong.CONVERSATION_ADDED", mConversation, "app");
            }
        }
        
        mUnreadCount = mConversation.totalMembers() - 1;
        mTotalCount = mConversation.totalMembers();
        mMessageStatus = MessageStatus.SENDING;
        
        if (sMessageCache.saveMessage(cid, this)) {
            sEventPoster.post("com.alibaba.wukong.MESSAGE_ADD", this, "app");
        }
        if (sConversationCache.updateLastMessage(cid, this)) {
            sEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", mConversation, "app");
        }
        
        this.mCreatorType = CreatorType.SELF;
        // Text goes through MessageRpc and the listed media types through MessageMediaSender; for
        // any other content type nothing is sent and the listener is not called.
        switch (this.mMessageContent.type()) {
            case TEXT:
                sMessageRpc.sendMessage(this, listener);
                break;
            case IMAGE:
            case AUDIO:
            case FILE:
            case LINKED:
            case MULTIPLE:
                sMessageMediaSender.send(this, listener);
                break;
            default:
                break;
        }
    }

    @Override
    public int sendProgress() {
        return this.mSendProgress;
    }

    @Override
    public long senderId() {
        return this.mSenderId;
    }

    @Override
    public MessageType messageType() {
        return this.mMessageType;
    }

    @Override
    public CreatorType creatorType() {
        return this.mCreatorType;
    }

    @Override
    public long createdAt() {
        return this.mCreatedAt;
    }

    @Override
    public int unReadCount() {
        return this.mUnreadCount;
    }
    
    @Override
    public int receiverCount() {
        return this.mTotalCount;
    }
    
    @Override
    public void read() {
        read(null);
    }
    
    /**
     * Returns early for a message already read, a local-only message, or one the current user
     * sent. Otherwise it queues the id in MessageReadTask and schedules a flush, so reads are sent
     * in batches rather than one RPC each.
     */
    @Override
    public void read(Callback<Void> callback) {
        if (!ArgChecker.check(null, sIMContext)) {
            return;
        }
        
        if (mIsRead || isOffline() || sIMContext.getOpenId() == this.mSenderId) {
            return;
        }
        
        String cid = null;
        if (this.mConversation != null) {
            cid = this.mConversation.conversationId();
        }
        
        // A message without a conversation id is not queued.
        if (!TextUtils.isEmpty(cid)) {
            
            sMessageReadTask.addPendingMid(cid, this.mMid);
            
            sMessageReadTask.scheduleFlush();
        }
    }

    @Override
    public boolean allReceiversRead() {
        return this.mUnreadCount == 0;    
    }

    @Override
    public boolean isRead() {
        return this.mIsRead;
    }

    @Override
    public boolean iHaveRead() {
        return this.mIsRead;
    }

    /**
     * A local-only message completes its listener directly, without a server call; in both cases
     * onAfterRpc removes the message locally only on success.
     */
    @Override
    public void delete(Callback<Void> callback) {
        
        if (!ArgChecker.check(callback, sIMContext)) {
            return;
        }
        
        RpcTask<Void, Void> task = new RpcTask<Void, Void>(callback, false, true, sIMContext.getExecutor()) {
            
            @Override
            public void onExecuteRpc(Void param, Callback<Void> listener) {
                if (isOffline()) {
                    if (listener != null) {
                        listener.onSuccess(null);
                    }
                } else {
                    sMessageRpc.removeMessage(mMid, listener);
                }
            }
            
            @Override
            public RpcResult onAfterRpc(RpcResult rpcResult) {
                if (rpcResult.success) {
                    deleteMessage();
                }
                return rpcResult;
            }
            
        };
        task.start();
    }
    
    /**
     * Marks the message DELETED, posts the event and removes it from the cache. If it was the
     * conversation's latest message, the cache's new last message, possibly null, replaces it.
     */
    private void deleteMessage() {
        String cid = null;
        if (this.mConversation != null) {
            cid = this.mConversation.conversationId();
        }
        
        this.mMessageStatus = MessageStatus.DELETED;
        sEventPoster.post("com.alibaba.wukong.MESSAGE_DELETED", this, "app");
        sMessageCache.removeMessage(cid, this);
        
        ConversationImpl conversation = sConversationCache.getConversation(cid);
        if (conversation == null) {
            return;
        }
        
        MessageImpl message = (MessageImpl) conversation.latestMessage();
        // Matches on mMid rather than equals. When the conversation has no latest message, the
        // last message is recomputed as well.
        if (message == null || (message.mMid == this.mMid)) {
            if (message != null) {
                message.mMessageStatus = MessageStatus.DELETED;
            }
            
            Message mo = sMessageCache.getLastMessage(cid);
            if (sConversationCache.updateLastMessage(cid, (MessageImpl) mo)) {
                sEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", conversation, "app");
            }
        }
    }

    @Override
    public MessageStatus status() {
        return this.mMessageStatus;
    }

    @Override
    public long tag() {
        return this.mTag;
    }

    @Override
    public String extension(String key) {
        return this.mExtension == null ? null : this.mExtension.get(key);
    }

    @Override
    public long privateTag() {
        return this.mPrivateTag;
    }

    /**
     * Returns early when the tag is unchanged. No callback is passed, so the outcome is visible
     * only through MESSAGE_UPDATED. For a server message, the member list holds only the current
     * user's open id.
     */
    @Override
    public void updatePrivateTag(final long tag) {
        if (this.mPrivateTag == tag || !ArgChecker.check(null, sIMContext)) {
            return;
        }
        
        RpcTask<Void, Void> task = new RpcTask<Void, Void>(null, false, true, sIMContext.getExecutor()) {
            
            @Override
            public void onExecuteRpc(Void param, Callback<Void> listener) {
                if (isOffline()) {
                    if (listener != null) {
                        listener.onSuccess(null);
                    }
                } else {
                    List<Long> list = new ArrayList<Long>();
                    list.add(sIMContext.getOpenId());
                    sMessageRpc.updateMemberTag(mMid, tag, list, listener);
                }
            }
            
            @Override
            public RpcResult onAfterRpc(RpcResult rpcResult) {
                if (rpcResult.success) {
                    // The field changes only after success, so the early equality check compares
                    // against the last confirmed tag.
                    mPrivateTag = tag;
                    String cid = mConversation == null ? null : mConversation.conversationId();
                    sMessageCache.updatePrivateData(cid, MessageImpl.this, tag, null);
                    sEventPoster.post("com.alibaba.wukong.MESSAGE_UPDATED", MessageImpl.this, "app");
                }
                return rpcResult;
            }
            
        };
        task.start();
    }

    @Override
    public String privateExtension(String key) {
        return this.mPrivateExtension == null ? null : this.mPrivateExtension.get(key);
    }

    @Override
    public void updatePrivateExtension(String key, String value) {
    }
    
    @Override
    public void unreadMembers(Callback<List<UnreadMember>> callback) {

        // A local-only message gets an empty list on the main thread, before any argument check
        // and without starting a task.
        if (isOffline()) {
            if (callback != null) {
                AsyncUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(new ArrayList<UnreadMember>());
                    }
                });
            }
            
            return;
        }
        
        if (!ArgChecker.check(callback, sIMContext)) {
            return;
        }
        
        RpcTask<Void, List<UnreadMember>> task = new RpcTask<Void, List<UnreadMember>>(callback, false, false, sIMContext.getExecutor()) {
            
            @Override
            public void onExecuteRpc(Void param, Callback<List<UnreadMember>> listener) {
                sMessageRpc.listUnreadMembers(mMid, listener);
            }
            
        };
        task.start();
    }
    
    @Override
    public MessageContent messageContent() {
        return this.mMessageContent;
    }

    @Override
    public AudioStreamController getAudioStreamController() {
        return this.mController;
    }
    
    /**
     * Looks up the current user's open id as a key, so it needs the injected context; a null map
     * means the user is not mentioned.
     */
    @Override
    public boolean isAt() {
        return this.mAtOpenIds != null && this.mAtOpenIds.containsKey(sIMContext.getOpenId());
    }


    @Override
    public Map<Long, String> atOpenIds() {
        return this.mAtOpenIds;
    }

    @Override
    public void messageReceivers(Callback<List<MessageReceiver>> callback) {
        
        if (isOffline()) {
            if (callback != null) {
                AsyncUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(new ArrayList<MessageReceiver>());
                    }
                });
            }
            
            return;
        }
        
        if (!ArgChecker.check(callback, sIMContext)) {
            return;
        }
        
        RpcTask<Void, List<MessageReceiver>> task = new RpcTask<Void, List<MessageReceiver>>(callback, false, false, sIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void param, Callback<List<MessageReceiver>> listener) {
                sMessageRpc.listMemberStatus(null, mMid, listener);
            }
            
        };
        task.start();
    }
    
    /**
     * Equal only when this conversation is non-null and equals the other's. Then either the server
     * ids match, or the sender ids match and the non-empty local ids are equal. For example, mMid
     * 7 and mMid 0 from the same sender with the same local id match on the second test.
     */
    @Override
    public boolean equals(Object o) {
        boolean same = false;
        if (o != null && (o instanceof MessageImpl)) {
            MessageImpl msg = (MessageImpl) o;
            if ((this.mConversation != null) && (this.mConversation.equals(msg.mConversation))) {
                same = ((msg.mMid == this.mMid) 
                        || (msg.mSenderId == this.mSenderId 
                        && !TextUtils.isEmpty(this.mLocalId) 
                        && this.mLocalId.equals(msg.mLocalId)));
            }
        }
        
        return same;
    }
    
    /**
     * Orders by creation time only, and places this after null. The long difference is reduced to
     * its sign rather than cast to int, so a gap of 3,000,000,000 ms gives 1 instead of a
     * truncated value.
     */
    @Override
    public int compareTo(Message another) {
        if (another == null) {
            return 1;
        }

        long ret = this.mCreatedAt - another.createdAt();
        return ret > 0 ? 1 :(ret < 0 ? -1 : 0);
    }
    
    /**
     * A fresh message has mMid 0, so it counts as local-only until a server id is assigned.
     */
    public boolean isOffline() {
        return this.mMid <= 0;
    }
    
}
