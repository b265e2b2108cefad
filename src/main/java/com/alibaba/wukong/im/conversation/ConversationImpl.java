package com.alibaba.wukong.im.conversation;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.BaseConversationModel;
import com.alibaba.wukong.idl.im.models.ConversationModel;
import com.alibaba.wukong.idl.im.models.SendMessageModel;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;
import com.alibaba.wukong.im.message.MessageCache;
import com.alibaba.wukong.im.message.MessageImpl;
import com.alibaba.wukong.im.message.MessageRpc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import unnamed.AsyncUtils;
import unnamed.DataUtils;
import unnamed.MessageModelConverter;
import unnamed.RpcTask;

/**
 * A conversation: its fields as cached and stored, and the per-conversation API over the RPCs and the caches.
 */
public class ConversationImpl implements Conversation {

    private static final long serialVersionUID = -3346543394617853120L;

    @Inject
    static IMContext sIMContext;

    @Inject
    static ConversationRpc sConversationRpc;

    @Inject
    static ConversationCache sConversationCache;

    @Inject
    static EventPoster sEventPoster;

    @Inject
    static MessageCache sMessageCache;

    @Inject
    static MessageRpc sMessageRpc;

    public String mCid;
    public String mTitle;
    public String mIcon;
    public String mDesc;
    public String mDraftText;
    public int mConversationType;
    public int mTotalMemberCount;
    public int mUnreadCount;
    public long mCreateAt;
    public long mTag;
    public long mTop;
    public Map<String, String> mExtension;
    public Map<String, String> mPrivateExtension;
    public boolean mAtStatus;
    public boolean mIsNotification = true;
    public MessageImpl mLastMessage;
    public ConversationStatus mStatus = ConversationStatus.NORMAL;

    public ConversationImpl() {
    }

    public static ConversationImpl fromConversationModel(ConversationModel model, IMContext context) {
        if (model == null || model.baseConversation == null) {
            return null;
        }
        BaseConversationModel base = model.baseConversation;
        ConversationImpl conversation = new ConversationImpl();
        conversation.mCid = base.conversationId;
        conversation.mConversationType = DataUtils.intOrZero(base.type);
        conversation.mTotalMemberCount = DataUtils.intOrZero(base.memberCount);
        conversation.mTitle = base.title;
        conversation.mIcon = base.icon;
        conversation.mExtension = base.extension;
        conversation.mCreateAt = DataUtils.longOrZero(base.createAt);
        conversation.mPrivateExtension = base.memberExtension;
        conversation.mIsNotification = DataUtils.intOrZero(base.notificationOff) == 0;
        conversation.mTag = DataUtils.longOrZero(base.tag);
        conversation.mTop = DataUtils.longOrZero(base.sort);
        conversation.mStatus = ConversationStatus.NORMAL;
        if (model.lastMessages != null && !model.lastMessages.isEmpty()) {
            conversation.mLastMessage = MessageModelConverter.toMessageImpl(model.lastMessages.get(0), context,
                    conversation);
        }
        return conversation;
    }

    public static ConversationImpl fromDBEntry(ConversationDBEntry entry) {
        if (entry == null) {
            return null;
        }
        ConversationImpl conversation = new ConversationImpl();
        conversation.mCid = entry.cid;
        conversation.mTag = entry.tag;
        conversation.mConversationType = entry.type;
        conversation.mTitle = entry.title;
        conversation.mIcon = entry.icon;
        conversation.mUnreadCount = entry.unreadCount;
        conversation.mDraftText = entry.draftContent;
        conversation.mStatus = ConversationStatus.fromValue(entry.status);
        conversation.mTotalMemberCount = entry.memberCount;
        conversation.mExtension = DataUtils.jsonToMap(entry.ext);
        conversation.mPrivateExtension = DataUtils.jsonToMap(entry.memberExt);
        conversation.mCreateAt = entry.createAt;
        conversation.mIsNotification = entry.isNotification == 1;
        conversation.mAtStatus = entry.atStatus == 1;
        conversation.mDesc = entry.desc;
        conversation.mTop = entry.top;
        return conversation;
    }

    public ConversationDBEntry toDBEntry() {
        ConversationDBEntry entry = new ConversationDBEntry();
        entry.cid = mCid;
        entry.tag = mTag;
        entry.type = mConversationType;
        entry.title = mTitle;
        entry.lastMid = mLastMessage == null ? 0 : mLastMessage.messageId();
        entry.icon = mIcon;
        entry.unreadCount = mUnreadCount;
        entry.draftContent = mDraftText;
        entry.status = mStatus.value;
        entry.memberCount = mTotalMemberCount;
        entry.ext = DataUtils.mapToJson(mExtension);
        entry.memberExt = DataUtils.mapToJson(mPrivateExtension);
        entry.createAt = mCreateAt;
        entry.isNotification = mIsNotification ? 1 : 0;
        entry.atStatus = mAtStatus ? 1 : 0;
        entry.desc = mDesc;
        entry.top = mTop;
        return entry;
    }

    public void copyFrom(ConversationImpl other) {
        mCid = other.mCid;
        mTitle = other.mTitle;
        mIcon = other.mIcon;
        mDesc = other.mDesc;
        mDraftText = other.mDraftText;
        mConversationType = other.mConversationType;
        mTotalMemberCount = other.mTotalMemberCount;
        mUnreadCount = other.mUnreadCount;
        mCreateAt = other.mCreateAt;
        mTag = other.mTag;
        mTop = other.mTop;
        mExtension = other.mExtension;
        mPrivateExtension = other.mPrivateExtension;
        mAtStatus = other.mAtStatus;
        mIsNotification = other.mIsNotification;
        mLastMessage = other.mLastMessage;
        mStatus = other.mStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConversationImpl)) {
            return false;
        }
        String cid = ((ConversationImpl) o).mCid;
        return mCid == null ? cid == null : mCid.equals(cid);
    }

    @Override
    public int hashCode() {
        return mCid == null ? 0 : mCid.hashCode();
    }

    /**
     * conversations on top first, then the latest active first
     */
    @Override
    public int compareTo(Conversation another) {
        if (mTop != another.getTop()) {
            return mTop > another.getTop() ? -1 : 1;
        }
        long mine = activeTime(this);
        long theirs = activeTime(another);
        return mine == theirs ? 0 : (mine > theirs ? -1 : 1);
    }

    private static long activeTime(Conversation conversation) {
        Message last = conversation.latestMessage();
        return last == null ? conversation.createdAt() : last.createdAt();
    }

    @Override
    public String conversationId() {
        return mCid;
    }

    @Override
    public int type() {
        return mConversationType;
    }

    @Override
    public long getOtherOpenId() {
        return ConversationServiceImpl.parseOtherUid(mCid, sIMContext.getOpenId());
    }

    @Override
    public int totalMembers() {
        return mTotalMemberCount;
    }

    @Override
    public String title() {
        return mTitle;
    }

    @Override
    public String extension(String key) {
        return mExtension == null ? null : mExtension.get(key);
    }

    @Override
    public String privateExtension(String key) {
        return mPrivateExtension == null ? null : mPrivateExtension.get(key);
    }

    @Override
    public Message latestMessage() {
        return mLastMessage;
    }

    @Override
    public String icon() {
        return mIcon;
    }

    @Override
    public String description() {
        return mDesc;
    }

    @Override
    public String draftMessage() {
        return mDraftText;
    }

    @Override
    public long createdAt() {
        return mCreateAt;
    }

    @Override
    public long tag() {
        return mTag;
    }

    @Override
    public int unreadMessageCount() {
        return mUnreadCount;
    }

    @Override
    public boolean hasUnreadAtMeMessage() {
        return mAtStatus;
    }

    @Override
    public boolean isNotificationEnabled() {
        return mIsNotification;
    }

    @Override
    public ConversationStatus status() {
        return mStatus;
    }

    @Override
    public long getTop() {
        return mTop;
    }

    @Override
    public boolean isValid() {
        return mStatus == ConversationStatus.NORMAL || mStatus == ConversationStatus.OFFLINE;
    }

    @Override
    public void getMessage(final long messageId, Callback<Message> callback) {
        new RpcTask<Void, MessageImpl>(callback, false, true, sIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<MessageImpl> rpcHandler) {
                MessageImpl message = sMessageCache.getMessage(mCid, messageId);
                if (message != null) {
                    rpcHandler.onSuccess(message);
                } else {
                    sMessageRpc.getMessageInConversation(messageId, ConversationImpl.this, rpcHandler);
                }
            }

            @Override
            public RpcResult<MessageImpl> onAfterRpc(RpcResult<MessageImpl> result) {
                if (result.success && result.result != null && sMessageCache.saveMessage(mCid, result.result)) {
                    sEventPoster.post("com.alibaba.wukong.MESSAGE_ADD", result.result, "app");
                }
                return result;
            }
        }.start();
    }

    @Override
    public void listPreviousMessages(Message fromMsg, int count, Callback<List<Message>> callback) {
        listMessages(fromMsg, count, false, callback);
    }

    @Override
    public void listNextMessages(Message fromMsg, int count, Callback<List<Message>> callback) {
        listMessages(fromMsg, count, true, callback);
    }

    /**
     * the cached and stored messages first; the server's when they are too few
     */
    private void listMessages(Message fromMsg, final int count, final boolean next,
                              Callback<List<Message>> callback) {
        final MessageImpl cursor = (MessageImpl) fromMsg;
        new RpcTask<Void, List<MessageImpl>>(new AsyncUtils.ListCallbackAdapter<Message>(callback), false, true,
                sIMContext.getExecutor()) {

            List<MessageImpl> local;

            @Override
            public void onExecuteRpc(Void params, Callback<List<MessageImpl>> rpcHandler) {
                local = sMessageCache.loadMessagesWithCache(mCid, cursor, count, next);
                if (local != null && local.size() >= count) {
                    rpcHandler.onSuccess(local);
                } else {
                    sMessageRpc.listMessages(mCid, cursor, next, count, rpcHandler);
                }
            }

            @Override
            public RpcResult<List<MessageImpl>> onAfterRpc(RpcResult<List<MessageImpl>> result) {
                if (result.success && result.result != local) {
                    sMessageCache.saveMessages(mCid, result.result);
                    Collections.sort(result.result);
                } else if (!result.success && local != null && !local.isEmpty()) {
                    result.success = true;
                    result.result = local;
                }
                return result;
            }
        }.start();
    }

    @Override
    public void listPreviousLocalMessages(Message fromMsg, int count, MessageContent.MessageContentType msgContentType,
                                          Callback<List<Message>> callback) {
        listLocalMessages(fromMsg, count, false, msgContentType, callback);
    }

    @Override
    public void listNextLocalMessages(Message fromMsg, int count, MessageContent.MessageContentType msgContentType,
                                      Callback<List<Message>> callback) {
        listLocalMessages(fromMsg, count, true, msgContentType, callback);
    }

    private void listLocalMessages(final Message fromMsg, final int count, final boolean next,
                                   final MessageContent.MessageContentType type, Callback<List<Message>> callback) {
        new RpcTask<Void, List<MessageImpl>>(new AsyncUtils.ListCallbackAdapter<Message>(callback), false, true,
                sIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<List<MessageImpl>> rpcHandler) {
                List<MessageImpl> messages = sMessageCache.loadMessagesByType(mCid, (MessageImpl) fromMsg, count,
                        next, type);
                rpcHandler.onSuccess(messages == null ? new ArrayList<MessageImpl>() : messages);
            }
        }.start();
    }

    @Override
    public void sync() {
        new RpcTask<Void, ConversationImpl>(null, false, true, sIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<ConversationImpl> rpcHandler) {
                sConversationRpc.getConversationById(mCid, rpcHandler);
            }

            @Override
            public RpcResult<ConversationImpl> onAfterRpc(RpcResult<ConversationImpl> result) {
                if (result.success && sConversationCache.addOrUpdate(result.result) != ConversationCache.STATUS_NONE) {
                    postUpdated();
                }
                return result;
            }
        }.start();
    }

    @Override
    public void addUnreadCount(int unreadCount) {
        if (sConversationCache.adjustUnreadCount(mCid, unreadCount)) {
            postUpdated();
        }
    }

    @Override
    public void resetUnreadCount() {
        if (sConversationCache.setUnreadCount(mCid, 0)) {
            postUpdated();
        }
    }

    @Override
    public void quit(final Message message, Callback<Void> callback) {
        new RpcTask<Void, Void>(callback, false, true, sIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<Void> rpcHandler) {
                sConversationRpc.quitConversation(mCid, false, toSendModel(message), rpcHandler);
            }

            @Override
            public RpcResult<Void> onAfterRpc(RpcResult<Void> result) {
                if (result.success && sConversationCache.updateStatus(mCid, ConversationStatus.QUIT)) {
                    postUpdated();
                }
                return result;
            }
        }.start();
    }

    @Override
    public void remove() {
        new RpcTask<Void, Void>(null, false, true, sIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<Void> rpcHandler) {
                sConversationRpc.hideConversation(mCid, rpcHandler);
            }

            @Override
            public RpcResult<Void> onAfterRpc(RpcResult<Void> result) {
                if (result.success) {
                    sConversationCache.updateStatus(mCid, ConversationStatus.HIDE);
                    sConversationCache.removeConversation(mCid);
                    sMessageCache.evictConversation(mCid);
                    ArrayList<Conversation> list = new ArrayList<Conversation>();
                    list.add(ConversationImpl.this);
                    sEventPoster.post("com.alibaba.wukong.CONVERSATION_DELETED", list, "app");
                }
                return result;
            }
        }.start();
    }

    @Override
    public void updateTitle(final String title, final Message message, Callback<Void> callback) {
        new RpcTask<Void, Void>(callback, false, true, sIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<Void> rpcHandler) {
                sConversationRpc.updateTitle(mCid, title, toSendModel(message), rpcHandler);
            }

            @Override
            public RpcResult<Void> onAfterRpc(RpcResult<Void> result) {
                if (result.success && sConversationCache.updateTitle(mCid, title)) {
                    postUpdated();
                }
                return result;
            }
        }.start();
    }

    @Override
    public void updateIcon(final String icon, final Message message, Callback<Void> callback) {
        new RpcTask<Void, Void>(callback, false, true, sIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<Void> rpcHandler) {
                sConversationRpc.updateIcon(mCid, icon, toSendModel(message), rpcHandler);
            }

            @Override
            public RpcResult<Void> onAfterRpc(RpcResult<Void> result) {
                if (result.success && sConversationCache.updateIcon(mCid, icon)) {
                    postUpdated();
                }
                return result;
            }
        }.start();
    }

    @Override
    public void updateDescription(String description) {
        if (sConversationCache.updateDesc(mCid, description)) {
            postUpdated();
        }
    }

    @Override
    public void updateDraftMessage(String draftMessage) {
        if (sConversationCache.updateDraft(mCid, draftMessage)) {
            postUpdated();
        }
    }

    @Override
    public void updateTag(final long tag) {
        new RpcTask<Void, Void>(null, false, true, sIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<Void> rpcHandler) {
                sConversationRpc.updateTag(mCid, tag, rpcHandler);
            }

            @Override
            public RpcResult<Void> onAfterRpc(RpcResult<Void> result) {
                if (result.success && sConversationCache.updateTag(mCid, tag)) {
                    postUpdated();
                }
                return result;
            }
        }.start();
    }

    @Override
    public void updateAtMeStatus(boolean atMe) {
        if (sConversationCache.setAtStatus(mCid, atMe)) {
            postUpdated();
        }
    }

    @Override
    public void updateNotification(final boolean enabled, Callback<Void> callback) {
        new RpcTask<Void, Void>(callback, false, true, sIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<Void> rpcHandler) {
                sConversationRpc.updateNotificationOff(mCid, enabled ? 0 : 1, rpcHandler);
            }

            @Override
            public RpcResult<Void> onAfterRpc(RpcResult<Void> result) {
                if (result.success && sConversationCache.setNotificationEnabled(mCid, enabled)) {
                    postUpdated();
                }
                return result;
            }
        }.start();
    }

    @Override
    public void updateExtension(String key, String value) {
        final Map<String, String> extension = mExtension == null ? new HashMap<String, String>()
                : new HashMap<String, String>(mExtension);
        extension.put(key, value);
        new RpcTask<Void, Void>(null, false, true, sIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<Void> rpcHandler) {
                sConversationRpc.updateExtension(mCid, extension, rpcHandler);
            }

            @Override
            public RpcResult<Void> onAfterRpc(RpcResult<Void> result) {
                if (result.success && sConversationCache.updateExtension(mCid, extension)) {
                    postUpdated();
                }
                return result;
            }
        }.start();
    }

    @Override
    public void stayOnTop(final boolean isTop, Callback<Long> callback) {
        new RpcTask<Void, Long>(callback, false, true, sIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, Callback<Long> rpcHandler) {
                sConversationRpc.setTop(mCid, isTop, rpcHandler);
            }

            @Override
            public RpcResult<Long> onAfterRpc(RpcResult<Long> result) {
                if (result.success && sConversationCache.setTop(mCid, DataUtils.longOrZero(result.result))) {
                    postUpdated();
                }
                return result;
            }
        }.start();
    }

    private SendMessageModel toSendModel(Message message) {
        if (message != null) {
            ((MessageImpl) message).mCreatorType = Message.CreatorType.SYSTEM;
        }
        return MessageModelConverter.toSendModel((MessageImpl) message, sIMContext.getClientId());
    }

    private void postUpdated() {
        sEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", sConversationCache.getConversation(mCid), "app");
    }
}
