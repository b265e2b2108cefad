/*
 * Keeps a per-conversation in-memory cache of messages in front of the mMessageDs database layer
 * and routes every read and write through it. Each write takes the conversation bucket's write
 * lock, applies the change to the database first, and changes cached objects only when the
 * database reports affected rows. A bucket holds soft references ordered by ascending creation
 * time, each carrying a copy of the mid and createdAt so lookup and ordering still work after the
 * garbage collector clears a referent. loadMessagesWithCache pages around a cursor: it serves what
 * the bucket holds, reloads cleared entries by mid, and appends database pages at either end.
 * Login, kickout and logout broadcasts drop every bucket.
 */
package com.alibaba.wukong.im.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.conversation.ConversationCache;
import com.alibaba.wukong.im.conversation.ConversationImpl;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import unnamed.MessageModelConverter;
import unnamed.DataUtils;

/**
 * Message Cache
 */
@Singleton
public class MessageCache {

    private static final String TAG = "MessageCache";

    /**
     * Database layer that holds the stored copy of each message; every cache change here follows a
     * successful call on it.
     */
    @Inject
    protected MessageDs mMessageDs;
    /**
     * Supplies the ConversationImpl that the query methods of mMessageDs receive alongside the
     * cid.
     */
    @Inject
    protected ConversationCache mConversationCache;

    // key: conversation cid, value: message bucket of that conversation
    private final Map<String, MessageBucket> conversationBuckets = new ConcurrentHashMap<>();

    /**
     * Registers through LocalBroadcastManager, so only broadcasts sent on the same local manager
     * in this process reach the receiver.
     */
    @Inject
    protected MessageCache(@Named("wukongim") Context applicationContext) {

        // clear the cache on login, kickout and logout
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alibaba.wukong.auth.LOGIN");
        filter.addAction("com.alibaba.wukong.auth.KICKOUT");
        filter.addAction("com.alibaba.wukong.auth.LOGOUT");

        // The receiver is an inner class, so it keeps a reference to this cache for as long as it
        // stays registered.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(new AuthReceiver(), filter);
    }

    /**
     * Reacts the same way to all three actions: it ignores the intent's extras and drops every
     * bucket.
     */
    class AuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            clearCache();
        }
    }

    // Saves the message to the database and, if the bucket is loaded, to the cache.
    // Returns true at once if the message is already cached.
    public boolean saveMessage(String cid, MessageImpl message) {
        // Returns false on an empty cid or null message before any database call or bucket
        // creation.
        if (TextUtils.isEmpty(cid) || message == null)
            return false;

        // The bucket is fetched outside the lock and created if absent, so even a failed insert
        // leaves an empty bucket in the map.
        MessageBucket cache = getOrCreateBucket(cid);
        try {
            // Holding the write lock across the database call and the bucket change keeps readers
            // of this conversation from seeing one updated without the other.
            cache.lock.writeLock().lock();

            // Duplicate check uses the bucket's binary search on createdAt and mid; a message
            // already cached returns true without a second database insert.
            if (cache.indexOfMessage(message) != -1) {
                return true;
            }
            // A positive return from insertMessage is taken as success; zero or a negative value
            // falls through to false.
            if (mMessageDs.insertMessage(cid, message) > 0) {

                // An empty bucket is left empty, so loadMessagesWithCache keeps reading from the
                // database instead of treating this single message as the loaded range.
                if (cache.size() > 0) {
                    cache.insertSorted(message);
                }
                return true;
            }
        } finally {
            cache.lock.writeLock().unlock();
        }

        return false;
    }

    public boolean removeMessage(String cid, MessageImpl message) {
        if (TextUtils.isEmpty(cid) || message == null)
            return false;

        MessageBucket cache = getOrCreateBucket(cid);
        try {
            cache.lock.writeLock().lock();
            // The database delete is by mid, but the bucket removal searches by mid and createdAt,
            // so message must carry the createdAt it was cached with.
            final int result = mMessageDs.deleteMessage(cid, message.mMid);
            if (result != 0) {
                cache.removeMessage(message);
                return true;
            }
        } finally {
            cache.lock.writeLock().unlock();
        }
        return false;
    }

    public boolean updateMessage(String cid, MessageImpl message) {
        if (TextUtils.isEmpty(cid) || message == null)
            return false;

        MessageBucket cache = getOrCreateBucket(cid);
        try {
            cache.lock.writeLock().lock();

            // After the database update the cached entry is taken out and put back, because a
            // changed createdAt would move its sorted position.
            int result = mMessageDs.updateMessage(cid, message);
            if (result != 0) {
                int index = cache.indexOfMessage(message);
                // A message that is not cached gives index -1, getRefAt returns null, and the
                // method succeeds without touching the bucket.
                MessageRef ref = cache.getRefAt(index);
                if (ref == null) {
                    return true;
                }

                // remove object from bucket
                cache.removeAt(index);

                // The soft reference may already be cleared; in that case message itself becomes
                // the cached instance.
                MessageImpl cachedObj = ref.get();
                if (cachedObj != null) {
                    // copy old object and inert sort to bucket
                    MessageModelConverter.copyMessage(message, cachedObj, true);
                    cache.insertSorted(cachedObj);
                } else {
                    cache.insertSorted(message);
                }
                return true;
            }
        } finally {
            cache.lock.writeLock().unlock();
        }
        return false;
    }

    /**
     * Returns what insertMessages returns and caches only those messages; empty input or a null
     * database result gives null.
     */
    public ArrayList<MessageImpl> saveMessages(String cid, Collection<MessageImpl> list) {
        if (TextUtils.isEmpty(cid) || list == null || list.isEmpty()) {
            return null;
        }

        MessageBucket cache = getOrCreateBucket(cid);
        try {
            cache.lock.writeLock().lock();

            ArrayList<MessageImpl> result = mMessageDs.insertMessages(cid, list);
            if (result != null) {
                // Same rule as in saveMessage: only a bucket that already holds messages takes the
                // new ones, each placed by a separate insertSorted scan.
                if (cache.size() > 0) {
                    for (MessageImpl obj : result) {
                        cache.insertSorted(obj);
                    }
                }
                return result;
            }
        } finally {
            cache.lock.writeLock().unlock();
        }
        return null;
    }

    public boolean updateMessageContent(String cid, MessageImpl message, MessageContentImpl content) {
        if (TextUtils.isEmpty(cid) || message == null || content == null) {
            return false;
        }

        MessageBucket cache = getOrCreateBucket(cid);
        try {
            cache.lock.writeLock().lock();

            // The content is stored in its toString form, while the cached instance gets the
            // content object itself.
            final int result = mMessageDs.updateContent(cid, message.mMid, content.toString());
            if (result != 0) {

                MessageImpl object = cache.findRef(message);
                if (object != null) {
                    object.mMessageContent = content;
                }
                return true;
            }
        } finally {
            cache.lock.writeLock().unlock();
        }
        return false;
    }

    public boolean updateMessageStatus(String cid, MessageImpl message, Message.MessageStatus status) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return false;
        }

        MessageBucket cache = getOrCreateBucket(cid);
        try {
            cache.lock.writeLock().lock();

            // status must be non-null, since typeValue is called on it before the database is
            // reached.
            final int result = mMessageDs.updateStatus(cid, message.mMid, status.typeValue());
            if (result != 0) {

                MessageImpl object = cache.findRef(message);
                if (object != null) {
                    object.mMessageStatus = status;
                }
                return true;
            }
        } finally {
            cache.lock.writeLock().unlock();
        }
        return false;
    }

    public boolean markRead(String cid, MessageImpl message) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return false;
        }

        MessageBucket cache = getOrCreateBucket(cid);
        try {
            cache.lock.writeLock().lock();

            final int result = mMessageDs.markRead(cid, message.mMid);
            if (result != 0) {

                MessageImpl object = cache.findRef(message);
                if (object != null) {
                    object.mIsRead = true;
                }
                return true;
            }

        } finally {
            cache.lock.writeLock().unlock();
        }
        return false;
    }

    public boolean markMessagesRead(String cid, List<Long> mids) {
        if (TextUtils.isEmpty(cid) || mids == null || mids.isEmpty()) {
            return false;
        }

        MessageBucket cache = getOrCreateBucket(cid);
        try {
            cache.lock.writeLock().lock();

            // Any nonzero row count marks every listed mid that is still cached, even if the
            // database changed fewer rows than mids were passed.
            final int result = mMessageDs.markReadByMids(cid, mids);
            if (result != 0) {

                for (Long mid : mids) {
                    // Linear scan by mid from the newest entry; an uncached mid or a cleared
                    // reference yields null and is skipped.
                    MessageImpl object = cache.findMessage(mid);
                    if (object != null) {
                        object.mIsRead = true;
                    }
                }

                return true;
            }

        } finally {
            cache.lock.writeLock().unlock();
        }
        return false;
    }

    public boolean updateUnreadCount(String cid, MessageImpl message, int unreadCount, int totalCount) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return false;
        }
        MessageBucket cache = getOrCreateBucket(cid);
        try {
            cache.lock.writeLock().lock();

            // Falls back to loading the message from the database, with a null conversation, when
            // it is not cached; that loaded object is not added to the bucket.
            MessageImpl object = cache.findRef(message);
            if (object == null) {
                // load message from database
                object = mMessageDs.queryMessageByMid(cid, message.mMid, null);

            }
            if (object != null) {
                // Counts are written only when unread goes down or no total is stored yet. With
                // cached unread 3 and total 5, a call with unread 5 is skipped and still returns
                // true, while unread 2 updates the database and the object.
                if (unreadCount < object.mUnreadCount || object.mTotalCount == 0) {
                    final int result = mMessageDs.updateCounts(cid, message.mMid, unreadCount, totalCount);
                    if (result != 0) {

                        object.mUnreadCount = unreadCount;
                        object.mTotalCount = totalCount;

                    } else {
                        // False only when the database update changed no rows; a message found
                        // nowhere or a skipped update still returns true.
                        return false;
                    }
                }
            }
        } finally {
            cache.lock.writeLock().unlock();
        }
        return true;
    }

    public boolean updateMessageState(String cid, MessageImpl message) {
        if (TextUtils.isEmpty(cid) || message == null)
            return false;

        MessageBucket cache = getOrCreateBucket(cid);
        try {
            cache.lock.writeLock().lock();

            // On success only the unread count, total count and status are copied onto the cached
            // instance; its other fields stay as they were.
            final int result = mMessageDs.updateBySender(cid, message);
            if (result != 0) {
                MessageImpl object = cache.findRef(message);
                if (object != null) {
                    object.mUnreadCount = message.mUnreadCount;
                    object.mTotalCount = message.mTotalCount;
                    object.mMessageStatus = message.mMessageStatus;
                }

                return true;
            }
        } finally {
            cache.lock.writeLock().unlock();
        }
        return false;
    }

    public boolean replaceMessage(String cid, final long oldMid, MessageImpl message) {
        // An oldMid of zero is rejected like a missing cid or message.
        if (TextUtils.isEmpty(cid) || oldMid == 0 || message == null)
            return false;

        MessageBucket cache = getOrCreateBucket(cid);
        try {
            cache.lock.writeLock().lock();

            final int result = mMessageDs.replaceMessage(cid, oldMid, message);
            if (result != 0) {
                // Looks up by old mid with a linear scan, since the replacement's createdAt may
                // differ and the binary search would then miss.
                int index = cache.indexOfMid(oldMid);
                MessageRef ref = cache.getRefAt(index);
                if (ref == null) {
                    return true;
                }

                // remove object from bucket
                cache.removeAt(index);

                // The bucket entry was removed before the mid and createdAt change, and
                // insertSorted wraps the object in a new reference, so the keys stored in the
                // reference match the object again.
                MessageImpl cachedObj = ref.get();
                if (cachedObj != null) {
                    cachedObj.mMid = message.mMid;
                    cachedObj.mCreatedAt = message.mCreatedAt;
                    cachedObj.mLastModify = message.mLastModify;
                    cachedObj.mUnreadCount = message.mUnreadCount;
                    cachedObj.mTotalCount = message.mTotalCount;
                    cachedObj.mMessageStatus = message.mMessageStatus;

                    // insert the updated object sorted into the bucket
                    cache.insertSorted(cachedObj);
                } else {
                    // With the cached referent cleared, the replacement message is cached in its
                    // place.
                    cache.insertSorted(message);
                }
                return true;
            }
        } finally {
            cache.lock.writeLock().unlock();
        }
        return false;
    }

    // private data
    public boolean updatePrivateData(String cid, MessageImpl message, Long mem_tag, Map<String, String> mem_ext) {
        // Both values go to the database as given; on the cached object a null tag or null
        // extension map leaves that field unchanged.
        if (!TextUtils.isEmpty(cid) && message != null) {

            MessageBucket cache = getOrCreateBucket(cid);
            try {
                cache.lock.writeLock().lock();

                final int result = mMessageDs.updateMemberInfo(cid, message.mMid, mem_tag, mem_ext);
                if (result != 0) {
                    MessageImpl object = cache.findRef(message);
                    if (object != null) {
                        if (mem_tag != null) {
                            object.mPrivateTag = mem_tag;
                        }
                        if (mem_ext != null) {
                            object.mPrivateExtension = mem_ext;
                        }
                    }
                    return true;
                }
            } finally {
                cache.lock.writeLock().unlock();
            }
        }
        return false;
    }

    /***********************************************************************************************
     * Public load interface
     **********************************************************************************************/
    // load message use conversationId
    // !!! can return MessageImpl count < count use messages
    public List<MessageImpl> loadMessagesByType(String cid, MessageImpl cursor, int count, boolean desc,
                                                MessageContent.MessageContentType type) {
        // Reads only from the database under the read lock; the bucket is not consulted or filled,
        // though the call still creates it if absent.
        if (TextUtils.isEmpty(cid) || count < 1) {
            return null;
        }
        MessageBucket cache = getOrCreateBucket(cid);
        ConversationImpl conversation = mConversationCache.getConversation(cid);
        try {
            cache.lock.readLock().lock();

            return mMessageDs.queryMessagesPage(conversation, cursor, count, desc, type);

        } finally {
            cache.lock.readLock().unlock();
        }
    }

    /**
     * Load messages with cache.
     */
    public List<MessageImpl> loadMessagesWithCache(String cid, MessageImpl cursor, int count, boolean desc) {
        if (TextUtils.isEmpty(cid) || count < 1) {
            return null;
        }

        ConversationImpl conversation = mConversationCache.getConversation(cid);
        MessageBucket cache = getOrCreateBucket(cid);
        try {
            // Takes the write lock, not the read lock, because serving a page can refill cleared
            // references and add database pages to the bucket.
            cache.lock.writeLock().lock();
            // A null cursor gives index -1, as does a cursor not in the bucket.
            int index = cache.indexOfMessage(cursor);

            int cacheSize = cache.size();
            // With desc the page is read from the entries after the cursor toward the tail of the
            // bucket; a null or uncached cursor, or an empty bucket, goes straight to the
            // database.
            if (desc) {
                // 1. 本地没有缓存，直接走数据库
                if (cacheSize == 0 || index < 0) {
                    return mMessageDs.queryMessagesPage(conversation, cursor, count, desc, null);
                } else {
                    // pick from memory.
                    index++;
                    // index was advanced past the cursor, so the range starts at the entry right
                    // after it and can run up to the bucket's end.
                    int index_begin = index;
                    int index_end = cacheSize;

                    // 2. 本地有缓存，有cursor，在缓存里面
                    int spans = (index_end - index_begin);
                    if (spans == 0) {// last message.
                        // The cursor is the last cached entry, so the whole page comes from the
                        // database and is appended to the tail.
                        List<MessageImpl> ret = mMessageDs.queryMessagesPage(conversation, cursor, count, desc, null);
                        this.addToCache(cache, ret, false, false); // need to check more message because cache
                        return ret;
                    } else {
                        // 3. 本地有缓存，有cursor，在缓存里面，一次性返回
                        if (spans >= count) {
                            // Example: 10 cached entries, cursor at 3, count 4 gives index 4,
                            // spans 6, and entries 4 to 7 are returned.
                            return this.fetchRange(conversation, cache, index_begin, index_begin + count);
                        } else {
                            List<MessageImpl> ret = new ArrayList<>(count);
                            ret.addAll(this.fetchRange(conversation, cache, index_begin, index_end));

                            // 4. 本地有缓存，有cursor，在缓存最后一条
                            int reqSize = count - spans;
                            // Example with count 8: entries 4 to 9 give 6 messages, reqSize is 2,
                            // and the database is queried from the last cached entry; those 2 are
                            // appended to the tail.
                            MessageImpl query_cursor = cache.getMessageAt(cacheSize - 1);
                            List<MessageImpl> ret1 = mMessageDs.queryMessagesPage(conversation, query_cursor, reqSize, desc, null);
                            this.addToCache(cache, ret1, false, false);
                            ret.addAll(ret1);
                            return ret;
                        }
                    }
                }
            } else {
                // 1. 本地没有缓存，直接走数据库
                if ((cursor != null) && (index == -1)) {
                    // A cursor not in the bucket bypasses the cache; in this direction a null
                    // cursor is handled separately below.
                    return mMessageDs.queryMessagesPage(conversation, cursor, count, desc, null);
                }

                if (cursor == null) {
                    // A null cursor starts the page at the tail end, so the most recent cached
                    // entries are returned first.
                    index = cacheSize;
                }

                // 2. 本地有缓存，有cursor，在缓存头位置
                if (index == 0) {
                    // Index 0 means the cursor is the head entry, or the bucket is empty with a
                    // null cursor; the database page is then prepended to the head.
                    List<MessageImpl> ret = mMessageDs.queryMessagesPage(conversation, cursor, count, desc, null);
                    this.addToCache(cache, ret, true, false);
                    return ret;
                } else {

                    // 3. 本地有缓存，有cursor，在缓存里面，一次性返回
                    if (index >= count) {
                        // Example: 10 cached entries, cursor at 6, count 4 returns entries 2 to 5.
                        return this.fetchRange(conversation, cache, index - count, index);
                    } else {

                        // 4. 本地有缓存，有cursor，在缓存最后一条
                        List<MessageImpl> ret = new ArrayList<>(count);
                        ret.addAll(this.fetchRange(conversation, cache, 0, index));
                        // Example with count 8: entries 0 to 5 give 6 messages, reqSize is 2, and
                        // the database is queried from the head entry; those 2 are inserted at
                        // index 0.
                        int reqSize = count - index;
                        MessageImpl query_cursor = cache.getMessageAt(0);
                        List<MessageImpl> ret1 = mMessageDs.queryMessagesPage(conversation, query_cursor, reqSize, desc, null);
                        this.addToCache(cache, ret1, true, false);
                        ret.addAll(ret1);
                        return ret;
                    }

                }
            }
        } finally {
            cache.lock.writeLock().unlock();
        }
    }

    /**
     * Returns live referents in bucket order and reloads every cleared one with a single database
     * query by mid. start and end must lie within the bucket, which the callers derive from its
     * size.
     */
    private List<MessageImpl> fetchRange(ConversationImpl conversation, MessageBucket cache, int start, int end) {
        int size = (end - start);
        List<MessageImpl> ret = new ArrayList<>(size);
        List<Long> missMids = new ArrayList<>(size);
        Map<Long, Integer> idxMap = new HashMap<>(size);

        // check soft reference
        for (int i = start; i < end; i++) {
            MessageRef ref = cache.getRefAt(i);
            MessageImpl target = ref.get();
            if (target == null) {
                // idxMap remembers each cleared slot by mid, so database results, which can arrive
                // in any order, can be put back at their own index.
                idxMap.put(ref.mid, i);
                missMids.add(ref.mid);
            } else {
                ret.add(target);
            }
        }

        if (ret.size() != size) {
            // Example: for range 2 to 6 with slots 3 and 5 cleared, missMids holds those two mids
            // and idxMap maps them to 3 and 5. A mid the database does not return leaves the page
            // shorter than end minus start.
            List<MessageImpl> ret1 = mMessageDs.queryMessagesByMids(conversation, missMids);
            if (ret1 != null) {

                for (MessageImpl r : ret1) {
                    // Reloaded messages are merged into the result with DataUtils.insertSorted
                    // rather than appended, and each also replaces its cleared slot with a fresh
                    // soft reference.
                    DataUtils.insertSorted(ret, r);

                    Integer index = idxMap.get(r.mMid);
                    if (index != null)
                        cache.setMessageAt(index, r);
                }
            }
        }
        return ret;
    }

    /**
     * Adds the list as given, with no sorting or duplicate check, so the list's order and where it
     * is placed decide the bucket order. All calls here pass false for clearall.
     */
    private void addToCache(MessageBucket cache, List<MessageImpl> addList, boolean first, boolean clearall) {
        if ((cache == null) || (addList == null)) {
            return;
        }

        if (clearall) {
            cache.clear();
        }
        if (first) {
            cache.insertMessages(0, addList);
        } else {
            cache.appendMessages(addList);
        }
    }

    // read message
    public MessageImpl getLastMessage(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return null;
        }

        MessageBucket cache = getOrCreateBucket(cid);
        ConversationImpl conversationObj = mConversationCache.getConversation(cid);
        try {
            cache.lock.readLock().lock();
            // Always read from the database; the bucket is not used for the latest message.
            return mMessageDs.queryLatestMessage(cid, conversationObj);
        } finally {
            cache.lock.readLock().unlock();
        }
    }

    public MessageImpl getMessage(String cid, long mid) {
        if (TextUtils.isEmpty(cid) || mid == 0)
            return null;

        MessageBucket cache = getOrCreateBucket(cid);
        try {
            cache.lock.readLock().lock();
            // Returns a cached hit by mid; a missing mid or a cleared reference falls through to
            // the database, and that result is not cached.
            MessageImpl result = cache.findMessage(mid);
            if (result != null)
                return result;

            ConversationImpl conversationObj = mConversationCache.getConversation(cid);
            return mMessageDs.queryMessageByMid(cid, mid, conversationObj);

        } finally {
            cache.lock.readLock().unlock();
        }
    }

    public MessageImpl getMessageByLocalId(String cid, long sender, String localId) {
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(localId)) {
            return null;
        }

        MessageBucket cache = getOrCreateBucket(cid);

        ConversationImpl conversationObj = mConversationCache.getConversation(cid);
        try {
            cache.lock.readLock().lock();

            // Looks up by sender and local id in the database only; the bucket is not searched.
            return mMessageDs.queryMessageBySender(cid, sender, localId, conversationObj);
        } finally {
            cache.lock.readLock().unlock();
        }
    }

    /**
     * Reads the count without a bucket or lock; an empty cid counts as zero.
     */
    public int getMessageCount(String cid) {
        return TextUtils.isEmpty(cid) ? 0 : mMessageDs.countMessages(cid);
    }

    /***********************************************************************************************
     * Public basic interface
     **********************************************************************************************/
    // get or create memory cache
    private MessageBucket getOrCreateBucket(String cid) {

        // The get-then-put runs under the monitor, so two threads cannot create separate buckets
        // for the same cid; the concurrent map alone would not make the pair atomic.
        synchronized (this) {

            MessageBucket cache = conversationBuckets.get(cid);
            if (cache == null) {
                cache = new MessageBucket();
                conversationBuckets.put(cid, cache);
            }
            return cache;
        }
    }

    // clear cache
    protected void clearCache() {
        // Uses the same monitor as bucket creation. A thread already holding a bucket keeps using
        // it, while later calls create new empty ones.
        synchronized (this) {
            conversationBuckets.clear();
        }
    }

    /**
     * Removes only the map entry, without the monitor; the next access to this cid gets a new
     * empty bucket.
     */
    public void evictConversation(String cid) {
        conversationBuckets.remove(cid);
    }

    /***********************************************************************************************
     * Class
     **********************************************************************************************/
    // reference class
    static class MessageRef extends SoftReference<MessageImpl> {

        /**
         * mid and createdAt are copied at construction so ordering and searches work after the
         * referent is cleared. They stay fixed even if the referenced object's fields change
         * later.
         */
        protected long mid;
        protected long createdAt;

        public MessageRef(MessageImpl r) {
            super(r);
            mid = r.mMid;
            createdAt = r.mCreatedAt;
        }

        /**
         * The queue receives this reference once the collector clears it, as with any
         * SoftReference.
         */
        public MessageRef(MessageImpl r, ReferenceQueue<MessageImpl> q) {
            super(r, q);
            mid = r.mMid;
            createdAt = r.mCreatedAt;
        }
    }

    // messages cache class in the given conversation
    static class MessageBucket {

        /**
         * Held by MessageCache around every bucket operation; the bucket's own methods do no
         * locking.
         */
        protected final ReadWriteLock lock = new ReentrantReadWriteLock();

        // Memory messages sorted by creation time; newer messages are at the tail.
        protected List<MessageRef> messageRefs;

        /**
         * Starts with room for 60 references; the list grows past that as needed.
         */
        private MessageBucket() {
            messageRefs = new ArrayList<>(60);
        }

        /***********************************************************************************************
         * hit MessageImpl after compare mid
         **********************************************************************************************/
        public MessageImpl findMessage(long mid) {
            // Linear scan from the tail by mid. It returns null both for an absent mid and for a
            // cleared reference, and callers cannot tell the two apart.
            int s = messageRefs.size() - 1;
            // Check from new message to old message.
            for (int i = s; i >= 0; i--) {
                MessageRef ref = messageRefs.get(i);
                if (ref.mid == mid) {
                    MessageImpl result = ref.get();
                    return result;
                }
            }
            return null;
        }

        /***********************************************************************************************
         * search exist mMid from messageRefs
         **********************************************************************************************/
        public int indexOfMid(long mid) {
            // Matches on mid alone, so it still finds an entry whose createdAt no longer matches
            // the caller's copy.
            int s = messageRefs.size() - 1;
            // Check from new message to old message.
            for (int i = s; i >= 0; i--) {
                MessageRef ref = messageRefs.get(i);
                if (ref.mid == mid) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * The returned list is a view backed by messageRefs, so structural changes to the bucket
         * invalidate it.
         */
        public List<MessageRef> subRefs(int i, int j) {
            return messageRefs.subList(i, j);
        }

        /***********************************************************************************************
         * search exist MessageImpl
         **********************************************************************************************/
        public int indexOfMessage(MessageImpl message) {
            if (message == null)
                return -1;

            int s = messageRefs.size();
            if (s == 0)
                return -1;

            // Relies on the bucket being sorted by createdAt; a message whose createdAt differs
            // from its cached copy is not found even when its mid is present.
            return binarySearch(message.mMid, message.mCreatedAt);
        }

        /**
         * Binary search on createdAt that returns early whenever the probe's mid matches.
         */
        private int binarySearch(final long mid, final long createdAt) {
            int low, mid1, high;
            low = 0;
            high = messageRefs.size() - 1;
            while (low <= high) {
                mid1 = (low + high) / 2;
                if (mid == messageRefs.get(mid1).mid) {
                    return mid1;
                } else {
                    long probeCreatedAt = messageRefs.get(mid1).createdAt;
                    // Several messages can share one createdAt, so a tie scans outward in both
                    // directions. Example: createdAt values 10, 20, 20, 20, 30 and a probe at
                    // index 2 with another mid checks index 1, then index 3, and returns -1 if
                    // neither matches.
                    if (createdAt == probeCreatedAt) {
                        // scan the run of messages sharing this creation time
                        for (int i = mid1 - 1; i >= 0 && messageRefs.get(i).createdAt == createdAt; i--) {
                            if (messageRefs.get(i).mid == mid) {
                                return i;
                            }
                        }
                        for (int i = mid1 + 1; i < messageRefs.size() && messageRefs.get(i).createdAt == createdAt; i++) {
                            if (messageRefs.get(i).mid == mid) {
                                return i;
                            }
                        }
                        return -1;
                    }
                    if (createdAt > probeCreatedAt) {
                        low = mid1 + 1;
                    } else {
                        high = mid1 - 1;
                    }
                }
            }
            return -1;
        }

        /***********************************************************************************************
         * search exist SoftReference
         **********************************************************************************************/
        public MessageImpl findRef(MessageImpl message) {
            // Null means either not cached or the reference was cleared.
            int index = indexOfMessage(message);
            if (index == -1)
                return null;

            MessageRef ref = messageRefs.get(index);
            return ref.get();
        }

        /**
         * Negative indexes give null; an index at or beyond the size throws from the list.
         */
        public MessageImpl getMessageAt(int index) {
            if (index < 0)
                return null;

            MessageRef ref = messageRefs.get(index);
            return ref.get();
        }

        /**
         * Replaces the slot with a fresh soft reference and returns the previous one; keys come
         * from message, so it should match the slot's position.
         */
        public MessageRef setMessageAt(int index, MessageImpl message) {
            if (index < 0)
                return null;

            return messageRefs.set(index, new MessageRef(message));
        }

        public MessageRef getRefAt(int index) {
            if (index < 0)
                return null;

            return messageRefs.get(index);
        }

        /***********************************************************************************************
         * remove and insert functions
         **********************************************************************************************/
        public void removeMessage(MessageImpl message) {
            // Removes by the mid and createdAt search; a message that is not found is ignored.
            int index = indexOfMessage(message);
            if (index != -1) {
                messageRefs.remove(index);
            }
        }

        public void removeAt(int index) {
            if (index >= 0) {
                messageRefs.remove(index);
            }
        }

        /**
         * Keeps the order by ascending createdAt; an equal createdAt goes after the existing ones,
         * so ties keep their arrival order.
         */
        public void insertSorted(MessageImpl object) {
            if (object == null) {
                return;
            }
            if (messageRefs.isEmpty()) {
                messageRefs.add(new MessageRef(object));
                return;
            }

            // Check is new message. From new message to old message.
            int m_size = messageRefs.size() - 1;
            // Walks from the tail down to index 1 and inserts after the first entry not newer than
            // object. Example: createdAt 10, 20, 30 and a new 25 stops at index 1 and inserts at
            // 2.
            for (int i = m_size; i > 0; i--) {

                MessageRef ref = messageRefs.get(i);
                if (object.mCreatedAt >= ref.createdAt) {
                    // add new MessageImpl to last
                    if (ref.mid != object.mMid) {
                        // The duplicate check compares only with this neighbour's mid; a matching
                        // mid makes the call a no-op.
                        messageRefs.add(i + 1, new MessageRef(object));
                    }
                    return;
                }
            }

            // Index 0 is handled here: an older message goes in front, otherwise it goes right
            // after the head entry unless it has the same mid.
            MessageRef firsObj = messageRefs.get(0);
            if (object.mCreatedAt < firsObj.createdAt) {
                messageRefs.add(0, new MessageRef(object));
                return;
            }

            if (firsObj.mid != object.mMid) {
                messageRefs.add(1, new MessageRef(object));
            }
        }

        /**
         * Wraps each message and adds them in one addAll at the tail, keeping the list's order.
         */
        public void appendMessages(List<MessageImpl> list) {
            if (list == null)
                return;

            List<MessageRef> wrapList = new ArrayList<>();
            for (MessageImpl m : list) {
                wrapList.add(new MessageRef(m));
            }
            messageRefs.addAll(wrapList);
        }

        /**
         * location must be between 0 and the current size, or addAll throws.
         */
        public void insertMessages(int location, List<MessageImpl> list) {
            if (list == null)
                return;

            List<MessageRef> wrapList = new ArrayList<>();
            for (MessageImpl m : list) {
                wrapList.add(new MessageRef(m));
            }
            messageRefs.addAll(location, wrapList);
        }

        /***********************
         * get size or clear cache
         ***********************/
        public int size() {
            return messageRefs.size();
        }

        public void clear() {
            messageRefs.clear();
        }
    }
}
