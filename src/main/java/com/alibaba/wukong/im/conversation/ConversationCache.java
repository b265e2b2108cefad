/*
 * Keeps an in-memory copy of conversation rows backed by ConversationDB, split into an active map
 * (status NORMAL or KICKOUT) and a map for every other status. Data is loaded lazily on the first
 * call through ensureLoaded. Each mutator writes to the database first and changes the cached
 * object only when the database reports a changed row. Mutators and the load run under the write
 * lock and readers under the read lock, while findConversation refills a missing entry from the
 * database; login, kickout and logout broadcasts empty the cache so the next call reloads it.
 */
package com.alibaba.wukong.im.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Conversation.ConversationStatus;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.message.MessageImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class ConversationCache
{
    /**
     * Return codes of addOrUpdate: nothing changed, an existing row was updated, or a new row was
     * inserted.
     */
    public static final int STATUS_NONE = 0;

    public static final int STATUS_UPDATED = 1;

    public static final int STATUS_ADDED = 2;

    /**
     * Keys of the map returned by upsertConversations, holding the newly cached and the merged
     * conversations.
     */
    public static final String KEY_ADDS = "adds";

    public static final String KEY_UPDATES = "updates";

    /**
     * Value written to the database for true in the notification and at-status columns; false is
     * written as 0.
     */
    public static final int STATE_ON = 1;

    /**
     * Set by the injection adapter after the constructor returns, so it is still null inside the
     * constructor.
     */
    @Inject
    protected ConversationDB mConversationDB;

    /**
     * Conversations whose status is NORMAL or KICKOUT, keyed by cid; callers remove a cid from
     * both maps before re-caching it, so it sits in one map at a time.
     */
    private final Map<String, ConversationImpl> normalConversations = new ConcurrentHashMap<String, ConversationImpl>();

    /**
     * Conversations with any other status; they are still found by cid but are left out of the
     * lists and unread totals.
     */
    private final Map<String, ConversationImpl> abnormalConversations = new ConcurrentHashMap<String, ConversationImpl>();

    /**
     * False until ensureLoaded fills the maps, and false again after clearCache, which makes the
     * next loading call read the database again.
     */
    private boolean loaded = false;

    /**
     * Makes each database write and its matching map change one step with respect to other lock
     * holders; the maps are concurrent on their own, but the pair of stores is not.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    private static final String TAG = "ConversationCache";

    @Inject
    protected ConversationCache(@Named("wukongim") Context context)
    {
        // The constructor only registers the reset receiver, since mConversationDB is not injected
        // yet at this point.
        IntentFilter iFilter = new IntentFilter();

        iFilter.addAction("com.alibaba.wukong.auth.LOGIN");
        iFilter.addAction("com.alibaba.wukong.auth.KICKOUT");
        iFilter.addAction("com.alibaba.wukong.auth.LOGOUT");

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        lbm.registerReceiver(new CacheResetReceiver(), iFilter);
    }

    /**
     * Loads every recent conversation once, passing Integer.MAX_VALUE - 1 as the count to
     * queryRecent, and sorts each row into a map. It returns true on every path, so the
     * !ensureLoaded() guards in callers never return early.
     */
    private boolean ensureLoaded()
    {
        if (!loaded) {
            try {
                lock.writeLock().lock();

                List<ConversationImpl> all = mConversationDB.queryRecent(Integer.MAX_VALUE - 1);
                // Both maps are cleared first so that a reload after clearCache starts from the
                // database rows alone.
                normalConversations.clear();
                abnormalConversations.clear();
                for (ConversationImpl co : all) {
                    cacheConversation(co);
                }

                loaded = true;
            } finally {
                lock.writeLock().unlock();
            }
        }
        return true;
    }

    /**
     * This test decides which of the two maps a conversation lives in.
     */
    private boolean isActiveStatus(ConversationStatus status)
    {
        return status == ConversationStatus.NORMAL || status == ConversationStatus.KICKOUT;
    }

    /**
     * Writes one conversation to the database and the cache, updating when its cid is already
     * known and inserting otherwise. Returns STATUS_UPDATED, STATUS_ADDED, or STATUS_NONE for null
     * input or a failed write.
     */
    public int addOrUpdate(ConversationImpl conversation)
    {
        if (conversation == null || !ensureLoaded()) {
            return STATUS_NONE;
        }

        try {
            lock.writeLock().lock();

            // findConversation may read the row from the database, so a conversation that is
            // stored but not cached still takes the update path.
            ConversationImpl existing = findConversation(conversation.mCid);
            if (existing != null) {
                long ret = mConversationDB.update(conversation);
                if (ret <= 0) {
                    return STATUS_NONE;
                }

                // Draft, unread count, at status and description are kept from the cached object,
                // so an incoming copy cannot overwrite these locally tracked values.
                conversation.mDraftText = existing.mDraftText;
                conversation.mUnreadCount = existing.mUnreadCount;
                conversation.mAtStatus = existing.mAtStatus;
                conversation.mDesc = existing.mDesc;

                // The existing object is changed in place, so any caller holding an instance
                // returned earlier sees the new values.
                existing.copyFrom(conversation);

                // Removing from both maps and then re-caching moves the conversation when its
                // status changed; for example, a NORMAL conversation that arrives with a
                // non-active status ends up in the abnormal map.
                abnormalConversations.remove(conversation.mCid);
                normalConversations.remove(conversation.mCid);

                cacheConversation(existing);

                return STATUS_UPDATED;

            } else {
                // A failed insert falls through to STATUS_NONE.
                long ret =  mConversationDB.insert(conversation);
                if (ret > 0) {
                    cacheConversation(conversation);
                    return STATUS_ADDED;
                }
            }

        } finally {
            lock.writeLock().unlock();
        }

        return STATUS_NONE;
    }

    /**
     * Batch write through replaceAll that returns only the conversations not cached before; merged
     * ones are updated in place but left out. Returns null for null or empty input or when
     * replaceAll reports 0.
     */
    public ArrayList<Conversation> addConversations(List<ConversationImpl> conversations)
    {
        if (conversations == null || conversations.isEmpty() || !ensureLoaded()) {
            return null;
        }

        ArrayList<Conversation> retList = null;

        try {
            lock.writeLock().lock();

            // The database is written before the cache, so if replaceAll reports 0 nothing in
            // memory changes.
            if (mConversationDB.replaceAll(conversations) == 0) {
                return null;
            }

            retList = new ArrayList<Conversation>();

            for (ConversationImpl conversation : conversations) {
                // Looks in the maps directly rather than through findConversation, so a row
                // missing from memory is treated as new.
                ConversationImpl existing = normalConversations.get(conversation.mCid);
                if (existing == null) {
                    existing = abnormalConversations.get(conversation.mCid);
                }

                if (existing != null) {
                    conversation.mDraftText = existing.mDraftText;
                    conversation.mUnreadCount = existing.mUnreadCount;
                    conversation.mAtStatus = existing.mAtStatus;
                    conversation.mDesc = existing.mDesc;

                    existing.copyFrom(conversation);

                    abnormalConversations.remove(conversation.mCid);
                    normalConversations.remove(conversation.mCid);

                    cacheConversation(existing);

                } else {
                    cacheConversation(conversation);
                    retList.add(conversation);
                }
            }

        } finally {
            lock.writeLock().unlock();
        }

        return retList;
    }

    /**
     * Performs the same batch merge as addConversations but reports both outcomes: KEY_ADDS lists
     * conversations cached for the first time, and KEY_UPDATES lists the existing objects after
     * merging. For example, three inputs where one cid was already cached give two adds and one
     * update.
     */
    public Map<String, ArrayList<ConversationImpl>> upsertConversations(List<ConversationImpl> conversations)
    {
        if (conversations == null || conversations.isEmpty() || !ensureLoaded()) {
            return null;
        }

        Map<String, ArrayList<ConversationImpl>> retMap = null;

        try {
            lock.writeLock().lock();

            if (mConversationDB.replaceAll(conversations) == 0) {
                return null;
            }

            retMap = new HashMap<String, ArrayList<ConversationImpl>>();

            // Sized for the case where every conversation is new.
            ArrayList<ConversationImpl> added = new ArrayList<ConversationImpl>(conversations.size());
            ArrayList<ConversationImpl> updated = new ArrayList<ConversationImpl>();

            for (ConversationImpl conversation : conversations) {
                ConversationImpl existing = normalConversations.get(conversation.mCid);
                if (existing == null) {
                    existing = abnormalConversations.get(conversation.mCid);
                }

                if (existing != null) {
                    conversation.mDraftText = existing.mDraftText;
                    conversation.mUnreadCount = existing.mUnreadCount;
                    conversation.mAtStatus = existing.mAtStatus;
                    conversation.mDesc = existing.mDesc;

                    existing.copyFrom(conversation);

                    abnormalConversations.remove(conversation.mCid);
                    normalConversations.remove(conversation.mCid);

                    cacheConversation(existing);

                    // The cached instance, not the incoming one, is reported, so callers get the
                    // object the cache keeps.
                    updated.add(existing);

                } else {
                    cacheConversation(conversation);
                    added.add(conversation);
                }
            }

            retMap.put(KEY_ADDS, added);
            retMap.put(KEY_UPDATES, updated);
        } finally {
            lock.writeLock().unlock();
        }

        return retMap;
    }

    /**
     * Deletes from the database first; the cid is dropped from the maps only when a row was
     * deleted, and false is returned otherwise.
     */
    public boolean removeConversation(String cid)
    {
        if (TextUtils.isEmpty(cid) || !ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            int ret = mConversationDB.delete(cid);
            if (ret != 0) {
                normalConversations.remove(cid);
                abnormalConversations.remove(cid);
                return true;
            }

        } finally {
            lock.writeLock().unlock();
        }

        return false;
    }

    /**
     * Writes the status, then keeps the cached object in the map that matches it. For example, a
     * NORMAL conversation set to a non-active status moves to the abnormal map, and an abnormal
     * one set to KICKOUT moves back to the normal map.
     */
    public boolean updateStatus(String cid, ConversationStatus status)
    {
        if (TextUtils.isEmpty(cid) || status == null || !ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            int ret = mConversationDB.updateStatus(cid, status.typeValue());
            if (ret != 0) {
                if(normalConversations.containsKey(cid)) {
                    ConversationImpl co = normalConversations.get(cid);
                    co.mStatus = status;
                    if(!isActiveStatus(status)) {
                        normalConversations.remove(cid);
                        abnormalConversations.put(cid, co);
                    }

                } else if (abnormalConversations.containsKey(cid)) {
                    ConversationImpl co = abnormalConversations.get(cid);
                    co.mStatus = status;
                    if(isActiveStatus(status)) {
                        abnormalConversations.remove(cid);
                        normalConversations.put(cid, co);
                    }

                } else {
                    // The database row was updated but is not cached, so it is read back and
                    // cached; false is returned only if that read finds nothing.
                    Log.e(TAG, "memory cache & db is out of sync in update mStatus");
                    ConversationImpl co = mConversationDB.queryById(cid);
                    if (co == null) {
                        return false;
                    }

                    cacheConversation(co);
                    co.mStatus = status;
                }
                return true;
            }

        } finally {
            lock.writeLock().unlock();
        }

        return false;
    }

    /**
     * Adds increment to the member count and clamps at zero, so a count of 3 with increment -5
     * stores 0. An increment of 0 returns true without touching the database, and an unknown cid
     * returns false.
     */
    public boolean adjustMemberCount(String cid, int increment)
    {
        if (!ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            ConversationImpl co = findConversation(cid);
            if (co == null) {
                return false;
            }

            if(increment == 0) {
                return true;

            } else {
                int newMemberCount = co.mTotalMemberCount + increment;
                if(newMemberCount < 0) {
                    newMemberCount = 0;
                }

                int ret = mConversationDB.updateMemberCount(cid, newMemberCount);
                if (ret == 0) {
                    return false;
                }

                co.mTotalMemberCount = newMemberCount;

                return true;

            }

        } finally {
            lock.writeLock().unlock();
        }
    }

    public boolean updateLastMessage(String cid, MessageImpl message)
    {
        if (!ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            ConversationImpl co = findConversation(cid);
            if (co == null) {
                return false;
            }

            // With no new message, no current last message, or a deleted one, nothing is compared
            // and the message is accepted.
            if (message == null || co.mLastMessage == null || co.mLastMessage.status() == Message.MessageStatus.DELETED) {
                // no previous message to compare with
            } else {
                // an older message only replaces the last one if it is the same message
                if (message.mCreatedAt < co.mLastMessage.createdAt()
                        && (message.mCreatedAt >= co.mLastMessage.createdAt() || !co.mLastMessage.equals(message))) {
                    // Reached when the candidate is older and is not equal to the current last
                    // message; for example, a last message created at 100 and a different message
                    // created at 90. The >= test is false whenever the < test is true.
                    return false;
                }
            }

            // A null message writes mid 0 and clears the cached last message below.
            int ret = mConversationDB.updateLastMid(cid, message == null ? 0 : message.mMid);
            if (ret == 0) {
                return false;
            }

            co.mLastMessage = message;

            // A new last message revives an OFFLINE conversation. updateStatus takes the write
            // lock again, which works because the lock is reentrant for the holding thread, and it
            // moves the object to the active map.
            if (co.mStatus == ConversationStatus.OFFLINE) {
                updateStatus(cid, ConversationStatus.NORMAL);
            }

        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Like the other single-field setters, this changes the cached field only after the database
     * reports an updated row; an unknown cid returns false.
     */
    public boolean updateTitle(String cid, String newTitle)
    {
        if (!ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            ConversationImpl co = findConversation(cid);
            if (co == null) {
                return false;
            }

            int ret = mConversationDB.updateTitle(cid, newTitle);
            if (ret == 0) {
                return false;
            }

            co.mTitle = newTitle;

        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Ignores null objects and empty cids and picks the map from the current status; it does not
     * remove an old entry, so callers do that first when the status may have changed.
     */
    private void cacheConversation(ConversationImpl co)
    {
        if (co != null && !TextUtils.isEmpty(co.mCid)) {
            if (isActiveStatus(co.mStatus)) {
                normalConversations.put(co.mCid, co);
            } else {
                abnormalConversations.put(co.mCid, co);
            }
        }
    }

    public boolean updateIcon(String cid, String icon)
    {
        if (!ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            ConversationImpl co = findConversation(cid);
            if (co == null) {
                return false;
            }

            int ret = mConversationDB.updateIcon(cid, icon);
            if (ret == 0) {
                return false;
            }

            co.mIcon = icon;

        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Stores STATE_ON or 0; a result of 0 or less counts as failure.
     */
    public boolean setNotificationEnabled(String cid, boolean enable)
    {
        if (!ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            ConversationImpl co = findConversation(cid);
            if (co == null) {
                return false;
            }

            int ret = mConversationDB.updateNotification(cid, enable ? STATE_ON : 0);
            if (ret <= 0) {
                return false;
            }

            co.mIsNotification = enable;

        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Negative counts are rejected before loading.
     */
    public boolean setUnreadCount(String cid, int unreadCount)
    {
        if (unreadCount < 0 || !ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            ConversationImpl co = findConversation(cid);
            if (co == null) {
                return false;
            }

            int ret = mConversationDB.updateUnreadCount(cid, unreadCount);
            if (ret == 0) {
                return false;
            }

            co.mUnreadCount = unreadCount;

        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Clamps at zero, so an unread count of 2 with delta -5 stores 0. A delta of 0 returns true
     * without a database write.
     */
    public boolean adjustUnreadCount(String cid, int delta)
    {
        if (!ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            ConversationImpl co = findConversation(cid);
            if (co == null) {
                return false;
            }

            if(delta == 0) {
                return true;

            } else {
                int newUnreadCount = co.mUnreadCount + delta;
                if(newUnreadCount < 0) {
                    newUnreadCount = 0;
                }

                int ret = mConversationDB.updateUnreadCount(cid, newUnreadCount);
                if (ret == 0) {
                    return false;
                }

                co.mUnreadCount = newUnreadCount;

            }

        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    public boolean updateDraft(String cid, String draft)
    {
        if (!ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            ConversationImpl co = findConversation(cid);
            if (co == null) {
                return false;
            }

            int ret = mConversationDB.updateDraft(cid, draft);
            if (ret == 0) {
                return false;
            }

            co.mDraftText = draft;

        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    /**
     * A memberCount of 0 is rejected outright. On success, title, icon, count, tag and extension
     * are all overwritten together, null values included.
     */
    public boolean updateInfo(String cid, String title, String icon, int memberCount, long tag, Map<String, String> extension)
    {
        if (memberCount == 0 ||
            !ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            ConversationImpl co = findConversation(cid);
            if (co == null) {
                return false;
            }

            int ret = mConversationDB.updateInfo(cid, title, icon, memberCount, tag, extension);
            if (ret <= 0) {
                return false;
            }

            co.mTitle = title;
            co.mIcon = icon;
            co.mTotalMemberCount = memberCount;
            co.mTag = tag;
            co.mExtension = extension;

        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Returns only active conversations, in their natural order, cut to the first count entries;
     * the sublist is a view of a freshly built list. count must not be negative, or subList
     * throws.
     */
    public List<Conversation> getConversations(int count)
    {
        if (!ensureLoaded()) {
            return null;
        }

        try {
            lock.readLock().lock();

            List<Conversation> sorted = new ArrayList<Conversation>(normalConversations.values());
            Collections.sort(sorted);

            if (count < sorted.size()) {
                sorted = sorted.subList(0, count);
            }

            return sorted;

        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Works like getConversations but keeps only type 2 conversations.
     */
    public List<Conversation> getGroupConversations(int count)
    {
        if (!ensureLoaded()) {
            return null;
        }

        List<Conversation> groupList;

        try {
            lock.readLock().lock();

            groupList = new ArrayList<Conversation>();

            Collection<ConversationImpl> conversations = normalConversations.values();
            for (ConversationImpl co : conversations) {
                // type 2: group conversation
                if (co.mConversationType == 2) {
                    groupList.add(co);
                }
            }

            Collections.sort(groupList);

            if (count < groupList.size()) {
                groupList = groupList.subList(0, count);
            }

        } finally {
            lock.readLock().unlock();
        }

        return groupList;
    }

    /**
     * Plain map lookup with no ensureLoaded call and no database fallback, so it returns null
     * before the first load or after clearCache.
     */
    public ConversationImpl getCachedConversation(String cid)
    {
        if (TextUtils.isEmpty(cid)) {
            return null;
        }

        try {
            lock.readLock().lock(); //just use read lock

            ConversationImpl co = normalConversations.get(cid);
            if (co == null) {
                co = abnormalConversations.get(cid);
            }

            return co;

        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Unlike getCachedConversation, this loads the cache first and falls back to the database for
     * a cid missing from both maps.
     */
    public ConversationImpl getConversation(String cid)
    {
        if (!ensureLoaded()) {
            return null;
        }

        try {
            lock.readLock().lock();

            ConversationImpl co = findConversation(cid);
            return co;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Leaves the database alone; it only drops the maps so that the next loading call rebuilds
     * them.
     */
    public void clearCache()
    {
        try {
            lock.writeLock().lock();

            normalConversations.clear();
            abnormalConversations.clear();

            loaded = false;
        } finally {
            lock.writeLock().unlock();
        }
    }

    //get local un-send draft text
    public String getDraft(String cid)
    {
        if (!ensureLoaded()) {
            return null;
        }

        try {
            lock.readLock().lock();

            ConversationImpl conversation = findConversation(cid);

            if (conversation != null) {
                return conversation.mDraftText;
            }

        } finally {
            lock.readLock().unlock();
        }

        // An unknown or empty cid gives an empty string.
        return "";
    }

    public boolean setAtStatus(String cid, boolean hasAt)
    {
        if (!ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            ConversationImpl co = findConversation(cid);
            if (co == null) {
                return false;
            }

            int ret = mConversationDB.updateAtStatus(cid, hasAt ? STATE_ON : 0);
            if (ret <= 0) {
                return false;
            }

            co.mAtStatus = hasAt;

        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    public boolean updateTag(String cid, long tag)
    {
        if (!ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            ConversationImpl co = findConversation(cid);
            if (co == null) {
                return false;
            }

            int ret = mConversationDB.updateTag(cid, tag);
            if (ret <= 0) {
                return false;
            }

            co.mTag = tag;

        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    /**
     * A null extension is rejected after the lock is taken; on success the map passed in becomes
     * the cached extension itself.
     */
    public boolean updateExtension(String cid, Map<String, String> extension)
    {
        if (!ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            if (extension == null) {
                return false;
            }

            ConversationImpl co = findConversation(cid);
            if (co == null) {
                return false;
            }

            int ret = mConversationDB.updateExtension(cid, extension);
            if (ret <= 0) {
                return false;
            }

            co.mExtension = extension;

        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Searches the active map, then the other map, then reads the database and caches the row. It
     * returns null for an empty cid or when no row exists, since cacheConversation ignores null,
     * and every caller here holds the lock when calling it.
     */
    private ConversationImpl findConversation(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return null;
        }

        //normal
        ConversationImpl co = normalConversations.get(cid);
        if (co != null) {
            return co;
        }

        //abnormal
        co = abnormalConversations.get(cid);
        if (co != null) {
            return co;
        }

        //cache & db is not sync
        Log.w(TAG, "memory cache & db is out of sync in checkAndGetConversation");
        co = mConversationDB.queryById(cid);
        cacheConversation(co);

        return co;
    }

    public boolean updateDesc(String cid, String desc) {
        if (!ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            ConversationImpl co = findConversation(cid);
            if (co == null) {
                return false;
            }

            int ret = mConversationDB.updateDesc(cid, desc);
            if (ret <= 0) {
                return false;
            }

            co.mDesc = desc;

        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Sums unread counts over active conversations only; when containNotificationOff is false,
     * conversations with notifications off are skipped. For example, unread 3 with notifications
     * on and 5 with them off give 8 or 3.
     */
    public int getTotalUnreadCount(boolean containNotificationOff) {
        if (!ensureLoaded()) {
            return 0;
        }

        int count = 0;

        try {
            lock.readLock().lock();

            Collection<ConversationImpl> conversations = normalConversations.values();
            if(containNotificationOff) {
                for (ConversationImpl co : conversations) {
                    count += co.mUnreadCount;
                }

            } else {
                for (ConversationImpl co : conversations) {
                    if(co.isNotificationEnabled()) {
                        count += co.mUnreadCount;
                    }
                }
            }

        } finally {
            lock.readLock().unlock();
        }

        return count;
    }

    /**
     * set top
     *
     * @param cid conversation id
     * @param top top value
     * @return true if the value was stored
     */
    public boolean setTop(String cid, long top) {
        if (!ensureLoaded()) {
            return false;
        }

        try {
            lock.writeLock().lock();

            ConversationImpl co = findConversation(cid);
            if(co == null) {
                return false;
            }

            // Here only a result of exactly 0 counts as failure.
            int ret = mConversationDB.updateTop(cid, top);
            if (ret == 0) {
                return false;
            }

            co.mTop = top;

        } finally {
            lock.writeLock().unlock();
        }

        return true;
    }

    /**
     * Registered in the constructor for login, kickout and logout broadcasts; each one empties the
     * cache so the next call reloads the rows from the database.
     */
    class CacheResetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            clearCache();
        }
    }
}
