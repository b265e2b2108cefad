/*
 * Implements the conversation service by pairing a local conversation cache with remote calls and
 * reporting results through the caller's callback. Most instance methods validate their arguments,
 * then start an RpcTask on the context's executor. Its onExecuteRpc either answers from the cache
 * or calls ConversationRpc, and its onAfterRpc, where present, writes successful results back into
 * the cache and posts added, updated or deleted events through EventPoster. listConversations also
 * keeps per-user loaded counts in preferences to decide whether the cache already holds enough
 * conversations. Static helpers build and parse two-party conversation ids of the form
 * smaller:larger.
 */
package com.alibaba.wukong.im.conversation;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.CreateConversationModel;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.message.MessageCache;
import com.alibaba.wukong.im.message.MessageImpl;
import com.alibaba.wukong.im.utils.PrefsTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import unnamed.AsyncUtils;
import unnamed.DataUtils;
import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.MessageModelConverter;
import unnamed.RpcTask;

import static unnamed.ArgChecker.check;

@Singleton
public class ConversationServiceImpl implements ConversationService {

    /**
     * The generated inject adapter fills all six injected fields after construction, so none of
     * them is set while the constructor runs.
     */
    @Inject
    protected IMContext mIMContext;

    @Inject
    protected ConversationRpc mConversationRpc;

    @Inject
    protected ConversationCache mConversationCache;

    @Inject
    protected MessageCache mMessageCache;

    @Inject
    protected PrefsTools mPrefsTools;

    @Inject
    EventPoster mEventPoster;

    /**
     * Preference key prefix with the current user's open id appended, so each account keeps its
     * own record of the limit last fetched. The value Integer.MAX_VALUE - 1 stands for the full
     * list.
     */
    private static final String CONVERSATION_LOADED_KEY = "CONVERSATION_LOADED";
    /**
     * Same scheme for group conversations. It is consulted only when the full list has not been
     * recorded as loaded.
     */
    private static final String GROUP_CONVERSATION_LOADED_KEY = "GROUP_CONVERSATION_LOADED";

    @Override
    public void createConversation(final Callback<Conversation> callback, final String title, final String icon,
                                   final Message message, final int conversationTypeMask,
                                   final Long... openIds) {

        // Short form that passes tag 0 and no extension map.
        createConversation(callback, title, icon, message, conversationTypeMask, 0L, null, openIds);
    }

    @Override
    public void createConversation(final Callback<Conversation> callback, final String title, final String icon,
                                   final Message message, final int conversationTypeMask, final long tag,
                                   final Map<String, String> extension, final Long... openIds) {
        // A false check ends the call before any task starts.
        if (!check(callback, mIMContext)) {
            return;
        }

        // A null varargs array stays null; otherwise the list is a fixed-size view over openIds.
        final List<Long> openIdList = openIds == null ? null : Arrays.asList(openIds);
        if (!check(callback, message)) {
            return;
        }

        new RpcTask<Void, ConversationImpl>(callback, false, true, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, final Callback<ConversationImpl> rpcHandler) {
                // Mask 1 is answered locally. Only the first open id is used, and the two-party
                // conversation is looked up in or added to the cache without any server call.
                if (conversationTypeMask == 1) {
                    if (openIds == null || openIds[0] == null) {
                        rpcHandler.onException("101002", "PARAMETER_ERR: openid is null");
                        return;
                    }
                    ConversationImpl conversation = getOrCreateConversation(mIMContext.getOpenId(),
                            openIds[0], tag, extension);
                    // getOrCreateConversation returns null when either id is 0, which is reported
                    // here as a parameter error with code 101002.
                    if (conversation == null) {
                        rpcHandler.onException("101002", "PARAMETER_ERR:  openid is err");
                        return;
                    }
                    rpcHandler.onSuccess(conversation);
                } else {
                    ((MessageImpl) message).mCreatorType = Message.CreatorType.SYSTEM;
                    // For other masks the message has just been marked system-created, and it is
                    // sent together with a model of type 2 carrying the ids, title, icon, tag and
                    // extension.
                    CreateConversationModel model = new CreateConversationModel();
                    model.openIds = openIdList;
                    model.title = title;
                    model.icon = icon;
                    model.type = 2;
                    model.tag = tag;
                    model.extension = extension;
                    mConversationRpc.createConversation(model, MessageModelConverter.toSendModel(
                            (MessageImpl) message, mIMContext.getClientId()), rpcHandler);
                }
            }

            @Override
            public RpcResult<ConversationImpl> onAfterRpc(RpcResult<ConversationImpl> result) {
                if (result.success && result.result != null) {
                    // The value from addOrUpdate picks the event. 2 posts CONVERSATION_ADDED with
                    // the server object, 1 posts CONVERSATION_UPDATED with the cached copy read
                    // back by cid, and any other value posts nothing. Failed or empty results pass
                    // through untouched.
                    int state = mConversationCache.addOrUpdate(result.result);
                    if (state == 2) {
                        mEventPoster.post("com.alibaba.wukong.CONVERSATION_ADDED", result.result,
                                "app");
                    } else if (state == 1) {
                        mEventPoster.post(
                                "com.alibaba.wukong.CONVERSATION_UPDATED",
                                mConversationCache.getConversation(result.result.mCid),
                                "app");
                    }
                }
                return result;
            }

        }.start();
    }

    @Override
    public void listConversations(final Callback<List<Conversation>> callback,
                                  int count, final int conversationTypeMask) {
        if (!check(callback, mIMContext)) {
            return;
        }

        // count 小于等于0时，表示拉取全集
        final int limit = count <= 0 ? Integer.MAX_VALUE - 1 : count;
        // The adapter lets a task typed on ConversationImpl lists report to the caller's
        // List<Conversation> callback.
        new RpcTask<Void, List<ConversationImpl>>(new AsyncUtils.ListCallbackAdapter<Conversation>(callback),
                                                  false, true, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, final Callback<List<ConversationImpl>> rpcHandler) {

                // allSize is the limit stored after the last successful non-group fetch, or 0 if
                // there was none. Example with count 20: a stored 50 means the cache is read,
                // while a stored 10 sends a fresh request for 20.
                int allSize = mPrefsTools.getInt(CONVERSATION_LOADED_KEY + mIMContext.getOpenId(), 0);
                if (conversationTypeMask == 2) {
                    // A recorded full load covers groups too, so groups are then read from the
                    // cache without looking at the group counter.
                    if (allSize == Integer.MAX_VALUE - 1) {
                        List<Conversation> col = mConversationCache.getGroupConversations(limit);
                        // A null or empty cache read still falls back to the server, so a trusted
                        // count with an empty cache does not end the request.
                        if (col == null || col.isEmpty()) {
                            mConversationRpc.listGroupConversations(0L, limit, rpcHandler);
                        } else {
                            // Cache hits go straight to the caller on the main thread without
                            // passing through rpcHandler.
                            deliverConversations(col, callback);
                        }
                    } else {
                        int groupSize = mPrefsTools.getInt(
                                GROUP_CONVERSATION_LOADED_KEY + mIMContext.getOpenId(), 0);
                        if (groupSize >= limit) {
                            List<Conversation> col = mConversationCache.getGroupConversations(limit);
                            if (col == null || col.isEmpty()) {
                                mConversationRpc.listGroupConversations(0L, limit, rpcHandler);
                            } else {
                                deliverConversations(col, callback);
                            }
                        } else {
                            mConversationRpc.listGroupConversations(0L, limit, rpcHandler);
                        }
                    }
                } else {
                    if (allSize >= limit) {
                        List<Conversation> col = mConversationCache.getConversations(limit);
                        if (col == null || col.isEmpty()) {
                            mConversationRpc.listConversations(0L, limit, rpcHandler);
                        } else {
                            deliverConversations(col, callback);
                        }
                    } else {
                        mConversationRpc.listConversations(0L, limit, rpcHandler);
                    }
                }
            }

            @Override
            public RpcResult<List<ConversationImpl>> onAfterRpc(RpcResult<List<ConversationImpl>> result) {
                // A successful fetch is merged into the cache, and the requested limit is stored
                // for this mask, not the number of conversations returned. For a non-group call
                // with count 0, that stores Integer.MAX_VALUE - 1, so later calls of either mask
                // read from the cache while it is non-empty. When merging returns null, neither
                // the result nor the counter changes.
                if (result.success && result.result != null) {
                    List<ConversationImpl> ret = mergeConversations(result.result);
                    if (ret != null) {
                        result.result = ret;
                        if (conversationTypeMask == 2) {
                            mPrefsTools.putInt(GROUP_CONVERSATION_LOADED_KEY + mIMContext.getOpenId(), limit);
                        } else {
                            mPrefsTools.putInt(CONVERSATION_LOADED_KEY + mIMContext.getOpenId(), limit);
                        }
                    }
                }

                return result;
            }
        }.start();
    }

    @Override
    public void getConversation(final Callback<Conversation> callback, final String conversationId) {

        // Null or empty ids are rejected before the context check. The error is posted to the main
        // thread, and with a null callback the call just returns.
        if (TextUtils.isEmpty(conversationId)) {
            if (callback != null)
                AsyncUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        callback.onException("101002", "PARAMETER_ERR:  invalid conversationId");
                    }
                });
            return;
        }
        if (!check(callback, mIMContext)) {
            return;
        }

        new RpcTask<Void, ConversationImpl>(callback, false, true, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, final Callback<ConversationImpl> rpcHandler) {

                // A cache hit is delivered on the main thread directly to the caller and never
                // reaches rpcHandler; only a miss asks the server.
                final ConversationImpl conversation = mConversationCache.getConversation(conversationId);
                if (conversation != null) {
                    if (callback != null) {
                        AsyncUtils.runOnMainThread(new Runnable() {

                            @Override
                            public void run() {
                                callback.onSuccess(conversation);
                            }
                        });
                    }
                    return;
                }
                mConversationRpc.getConversationById(conversationId, rpcHandler);
            }

            @Override
            public RpcResult<ConversationImpl> onAfterRpc(RpcResult<ConversationImpl> result) {
                if (result.success && result.result != null) {
                    // Unlike createConversation, a fetched conversation that was already cached
                    // posts no update event; only state 2 posts CONVERSATION_ADDED.
                    int state = mConversationCache.addOrUpdate(result.result);
                    if (state == 2) {
                        mEventPoster.post("com.alibaba.wukong.CONVERSATION_ADDED", result.result,
                                "app");
                    }
                }
                return result;
            }

        }.start();
    }

    @Override
    public void removeConversations(final Callback<Void> callback, final String... conversationIds) {

        // A null or empty id list is a parameter error reported on the main thread.
        if (conversationIds == null || conversationIds.length == 0) {
            if (callback != null)
                AsyncUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        callback.onException("101002", "PARAMETER_ERR:  invalid conversationIds");
                    }
                });
            return;
        }
        if (!check(callback, mIMContext)) {
            return;
        }

        new RpcTask<Void, Void>(callback, false, true, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, final Callback<Void> rpcHandler) {
                // The server call hides the conversations, and the local copies are dropped only
                // after it succeeds.
                mConversationRpc.hideConversations(Arrays.asList(conversationIds), rpcHandler);
            }

            @Override
            public RpcResult<Void> onAfterRpc(RpcResult<Void> result) {
                if (result.success) {
                    // delete local conversations
                    ArrayList<Conversation> list = new ArrayList<Conversation>();
                    // For each id, the status is set to HIDE and the conversation is read back
                    // before removeConversation, so it can still be collected for the event. Its
                    // cached messages are then evicted. One CONVERSATION_DELETED event covers the
                    // whole batch.
                    for (String cid : conversationIds) {
                        mConversationCache.updateStatus(cid, Conversation.ConversationStatus.HIDE);
                        list.add(mConversationCache.getConversation(cid));
                        mConversationCache.removeConversation(cid);
                        mMessageCache.evictConversation(cid);
                    }
                    mEventPoster.post("com.alibaba.wukong.CONVERSATION_DELETED", list, "app");
                }
                return result;
            }

        }.start();
    }

    @Override
    public void addMembers(final Callback<List<Long>> callback, final String cid,
                           final Message message,
                           final Long... openIds) {
        if (TextUtils.isEmpty(cid)) {
            if (callback != null)
                AsyncUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        callback.onException("101002", "PARAMETER_ERR:  invalid conversationId");
                    }
                });
            return;
        }
        if (!check(callback, mIMContext)) {
            return;
        }

        // Copied into a mutable ArrayList; a null varargs array stays null and is handed to check
        // as such.
        final List<Long> openIdList = openIds == null ? null : new ArrayList<Long>(
                Arrays.asList(openIds));
        if (!check(callback, openIdList)) {
            return;
        }

        if (!check(callback, message)) {
            return;
        }

        new RpcTask<Void, List<Long>>(callback, false, true, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, final Callback<List<Long>> rpcHandler) {

                // The message is marked system-created before it is converted into the send model.
                if (message != null) {
                    ((MessageImpl) message).mCreatorType = Message.CreatorType.SYSTEM;
                }
                mConversationRpc.addMembers(cid, openIdList,
                        MessageModelConverter.toSendModel((MessageImpl) message,
                                mIMContext.getClientId()),
                        rpcHandler);
            }

            @Override
            public RpcResult<List<Long>> onAfterRpc(RpcResult<List<Long>> result) {
                if (result.success) {
                    // change member and total count
                    if (mConversationCache.adjustMemberCount(cid, result.result.size())) {
                        ConversationImpl conv = mConversationCache.getConversation(cid);
                        mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", conv,
                                          "app");
                    }
                }
                return result;
            }

        }.start();
    }

    @Override
    public void removeMembers(final Callback<List<Long>> callback, final String cid,
                              final Message message,
                              final Long... openIds) {
        if (TextUtils.isEmpty(cid)) {
            if (callback != null)
                AsyncUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        callback.onException("101002", "PARAMETER_ERR:  invalid conversationId");
                    }
                });
            return;
        }
        if (!check(callback, mIMContext)) {
            return;
        }

        // never remove myself
        final List<Long> openIdList = openIds == null ? null : new ArrayList<Long>(
                Arrays.asList(openIds));
        // The Long cast selects List.remove(Object), so the own id is dropped as a value rather
        // than used as an index. Example: own id 7 and ids [7, 9] leave [9]. Only the first
        // occurrence is removed.
        if (openIdList != null)
            openIdList.remove((Long) mIMContext.getOpenId());
        // check runs after the own id is removed, so it sees the list that will actually be sent.
        if (!check(callback, openIdList)) {
            return;
        }

        if (!check(callback, message)) {
            return;
        }

        new RpcTask<Void, List<Long>>(callback, false, true, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, final Callback<List<Long>> rpcHandler) {
                if (message != null) {
                    ((MessageImpl) message).mCreatorType = Message.CreatorType.SYSTEM;
                }
                mConversationRpc.removeMembers(
                        cid, openIdList, true,
                        MessageModelConverter.toSendModel((MessageImpl) message,
                                                          mIMContext.getClientId()),
                        rpcHandler);
            }

            @Override
            public RpcResult<List<Long>> onAfterRpc(RpcResult<List<Long>> result) {
                if (result.success) {
                    // change member and total count
                    if (mConversationCache.adjustMemberCount(cid, -result.result.size())) {
                        ConversationImpl conv = mConversationCache.getConversation(cid);
                        mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", conv,
                                          "app");
                    }
                }
                return result;
            }

        }.start();
    }

    @Override
    public void listMembers(
            final Callback<List<Member>> callback, final String cid, final int offset, final int count) {
        if (TextUtils.isEmpty(cid)) {
            if (callback != null)
                AsyncUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        callback.onException("101002", "PARAMETER_ERR:  invalid conversationId");
                    }
                });
            return;
        }
        if (!check(callback, mIMContext)) {
            return;
        }

        // There is no onAfterRpc here: members pass straight through, and nothing is cached or
        // posted.
        new RpcTask<Void, List<Member>>(callback, false, false, mIMContext.getExecutor()) {

            @Override
            public void onExecuteRpc(Void params, final Callback<List<Member>> rpcHandler) {
                mConversationRpc.listMembers(cid, offset, count, rpcHandler);
            }
        }.start();
    }

    @Override
    public void getTotalUnreadCount(final Callback<Integer> callback,
                                    final boolean containNotificationOff) {
        if (!check(callback, mIMContext)) {
            return;
        }

        // The cache read runs on the context executor, and only the delivery moves to the main
        // thread. containNotificationOff is handed unchanged to the cache's count.
        mIMContext.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                final int total = mConversationCache.getTotalUnreadCount(containNotificationOff);
                AsyncUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        callback.onSuccess(total);
                    }
                });
            }
        });
    }

    /**
     * Posts an already cached list to the main thread; a null callback drops it.
     */
    private void deliverConversations(final List<Conversation> list, final Callback<List<Conversation>> callback) {
        if (callback != null) {
            AsyncUtils.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    callback.onSuccess(list);
                }
            });
        }
    }

    /**
     * Upserts the batch into the cache and returns the added and updated conversations together,
     * sorted by ConversationImpl's natural order. Null input, or a null map from the cache, gives
     * null. Entries that upsertConversations puts in neither list are left out of the result.
     */
    private List<ConversationImpl> mergeConversations(List<ConversationImpl> conversations) {
        if (conversations != null) {
            Map<String, ArrayList<ConversationImpl>> retMap = mConversationCache.upsertConversations(conversations);
            if (retMap != null) {
                // Both lists are read from the cache's map under the fixed keys "adds" and
                // "updates".
                ArrayList<ConversationImpl> adds = retMap.get("adds");
                // 第一次加载会话时，需要把最后一条message存下来
                if (!adds.isEmpty()) {
                    mEventPoster.post("com.alibaba.wukong.CONVERSATION_ADDED", adds, "app");
                    // A new conversation's latest message is saved only when the message cache
                    // holds none for it, so an added conversation that already has stored messages
                    // is skipped.
                    for (Conversation co : adds) {
                        int count = mMessageCache.getMessageCount(co.conversationId());
                        if (count == 0) {
                            mMessageCache.saveMessage(co.conversationId(), (MessageImpl) co.latestMessage());
                        }
                    }
                }
                ArrayList<ConversationImpl> updates = retMap.get("updates");
                if (!updates.isEmpty()) {
                    mEventPoster.post("com.alibaba.wukong.CONVERSATION_UPDATED", updates, "app");
                }
                // Sized to the input, though fewer entries may end up in it.
                ArrayList<ConversationImpl> ret = new ArrayList<ConversationImpl>(conversations.size());
                ret.addAll(adds);
                ret.addAll(updates);
                Collections.sort(ret);
                return ret;
            }
        }
        return null;
    }

    /**
     * Returns the two-party conversation for the pair, creating a local one when the cache has
     * none. An existing cached conversation comes back unchanged, and tag and extension are then
     * ignored.
     */
    private ConversationImpl getOrCreateConversation(long creatorUid, long uid,
                                                     long tag, Map<String,
            String> extension) {
        // Either id being 0 yields null.
        if (uid == 0 || creatorUid == 0) {
            return null;
        }
        ConversationImpl conversation;
        String cid = buildCid(creatorUid, uid);
        conversation = mConversationCache.getConversation(cid);
        if (conversation == null) {
            conversation = new ConversationImpl();
            conversation.mCid = cid;
            // A new entry gets the other party's id as both title and icon and the current time as
            // creation time. It is written to the cache so the next lookup for this pair finds it.
            conversation.mConversationType = 1;
            conversation.mTotalMemberCount = 2;
            conversation.mCreateAt = System.currentTimeMillis();
            conversation.mStatus = Conversation.ConversationStatus.OFFLINE;
            conversation.mTitle = Long.toString(uid);
            conversation.mIcon = Long.toString(uid);
            conversation.mTag = tag;
            conversation.mExtension = extension;
            mConversationCache.addOrUpdate(conversation);
        }
        return conversation;
    }

    /**
     * Orders the pair so both sides get the same id: buildCid(42, 7) and buildCid(7, 42) both give
     * "7:42", and equal ids give "7:7".
     */
    public static String buildCid(long creatorUid, long uid) {
        return uid < creatorUid ? uid + ":" + creatorUid : creatorUid + ":" + uid;
    }

    /**
     * Builds a two-party conversation from an existing cid without touching any cache. Unlike
     * getOrCreateConversation, it starts NORMAL, leaves tag, extension and creation time unset,
     * and returns null when the other id parses to 0.
     */
    public static ConversationImpl createLocalConversation(String cid, long myUid) {
        long uid = parseOtherUid(cid, myUid);

        ConversationImpl conversation = null;
        if (uid != 0) {
            conversation = new ConversationImpl();
            conversation.mCid = cid;
            conversation.mConversationType = 1;
            conversation.mTotalMemberCount = 2;
            conversation.mStatus = Conversation.ConversationStatus.NORMAL;
            conversation.mTitle = Long.toString(uid);
            conversation.mIcon = Long.toString(uid);
        }
        return conversation;
    }

    /**
     * Splits on ":" and returns the first part unless it equals myUid, in which case it returns
     * the second. Example "7:42": myUid 42 gives 7, and myUid 7 gives 42. A null cid or one with
     * fewer than two parts gives 0, and extra parts are ignored.
     */
    public static long parseOtherUid(String cid, long myUid) {
        long uid = 0;
        if (cid != null) {
            String[] uids = cid.split(":");
            if (uids.length >= 2) {
                uid = DataUtils.parseLongOrDefault(uids[0]);
                if (uid == myUid)
                    uid = DataUtils.parseLongOrDefault(uids[1]);
            }
        }
        return uid;
    }
}
