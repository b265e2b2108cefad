/*
 * Keeps an access-ordered in-memory cache of at most 512 users in front of the UserDB store,
 * guarded by one read-write lock. Each public method that passes its argument checks takes the
 * write lock, fills the cache from the database on first use after creation or a clear, then
 * serves lookups from memory with a database fallback that also refills the cache. Inserts,
 * deletes and single-field updates write the database first and touch the cache only after it
 * reports success. Lookups hand out clones, while the field updates change the cached object in
 * place. Login, kickout and logout broadcasts empty the cache and force a reload.
 */
package com.alibaba.wukong.im.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wukong.im.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class UserCache {
	private final static String LOG_TAG = "UserCache";
	
	/**
	 * Upper bound on cached entries and on the number of rows requested from the database on load.
	 */
	private final static int maxSize = 512;
	/**
	 * False until ensureLoaded fills the cache; clearCache resets it, so the next public call
	 * reloads from the database.
	 */
	private boolean loaded = false;
	/**
	 * 按访问顺序排列的LRU缓存，超过maxSize时移除最久未访问的用户。
	 */
	private LinkedHashMap<Long, UserImpl> cache;
	
	/**
	 * Set by field injection after the constructor returns, so it can only be used from the public
	 * methods, never from the constructor.
	 */
	@Inject
	protected UserDB mUserDB;
	
	/**
	 * Logs the cache size, then one openId-mobile pair per cached user on a single line.
	 */
	protected void dumpCache(){
		StringBuilder builder = new StringBuilder();
		Log.d(LOG_TAG, "===========================UserCache size:" + cache.size() + "===========================");
		for(User u: cache.values()){
			builder.append(String.format("%s-%s ", u.openId(), u.mobile()));
		}
		Log.d(LOG_TAG, builder.toString());
	}
	
	/**
	 * Only the write lock is taken, because get on an access-ordered LinkedHashMap reorders
	 * entries, so even lookups modify the map.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	@Inject
	protected UserCache(@Named("wukongim") Context context){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.alibaba.wukong.auth.LOGIN");
		intentFilter.addAction("com.alibaba.wukong.auth.KICKOUT");
		intentFilter.addAction("com.alibaba.wukong.auth.LOGOUT");
		// Registered with the local broadcast manager, so only broadcasts sent inside the same
		// process reach the receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(new LogoutReceiver(), intentFilter);
		
		// 512 / 0.75 is about 682.7, rounded up to 683, plus 1 gives 684, so 512 entries stay
		// under the 0.75 load factor without a resize.
		int initialCapacity = (int) Math.ceil(maxSize / 0.75) + 1;
		// The third argument selects access order; after each put, an entry count above 512 drops
		// the entry touched least recently, so the 513th distinct user evicts the oldest one.
		cache = new LinkedHashMap<Long, UserImpl>(initialCapacity, 0.75f, true) {
			private static final long serialVersionUID = -3175356820299707984L;
			@Override
			protected boolean removeEldestEntry(Map.Entry eldest) {
				return size() > maxSize;
			}
		};
	}
	
	/**
	 * Clearing on login as well as on kickout and logout means the first cache call after any of
	 * them reloads users from the database.
	 */
	class LogoutReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			clearCache();
		}
	}
	
	/**
	 * Takes the write lock itself, so it can run from the broadcast callback while other threads
	 * use the cache.
	 */
	protected void clearCache() {
		try{
			lock.writeLock().lock();
			if(cache != null){
				cache.clear();
			}
			loaded = false;
		}finally{
			lock.writeLock().unlock();
		}
	}
	
	/**
	 * Caller must hold the write lock; it loads at most maxSize rows once and clears the map
	 * first, so a reload replaces the contents instead of merging with them.
	 */
	private boolean ensureLoaded() {
		if (!loaded) {
			List<UserImpl> users = mUserDB.getUsers(maxSize);
			if(cache != null){
				cache.clear();
			}
			for (User user : users) {
				cache.put(user.openId(), (UserImpl) user);
			}
			loaded = true;
		}
		return true;
	}

	/**
	 * FAILED is 0; REPLACED and DELETED share the value 1, so callers can test for failure by
	 * comparing with 0.
	 */
	public static final int RESULT_FAILED = 0;
	public static final int RESULT_REPLACED = 1;
	public static final int RESULT_INSERTED = 2;

	/**
	 * Rejects null or openId 0, then saves to the database and caches the object returned by
	 * clone() rather than the caller's reference.
	 */
	public int insertUser(UserImpl user) {
		if (user == null || user.openId() == 0) 
			return RESULT_FAILED;
		try{
			UserImpl toExe = user.clone();
			lock.writeLock().lock();
			if (ensureLoaded()) {
				int res = mUserDB.saveUser(toExe);
				if (res == 0) 
					return RESULT_FAILED;
				// Remove followed by put moves the entry to the most recently used end; the result
				// code tells whether the id was already cached.
				if (cache.containsKey(toExe.openId())) {
					cache.remove(toExe.openId());
					cache.put(toExe.openId(), toExe);
					return RESULT_REPLACED;
				} else {
					cache.put(toExe.openId(), toExe);
					return RESULT_INSERTED;
				}
			}
		}finally{
			lock.writeLock().unlock();
		}
		return RESULT_FAILED;
	}

	/**
	 * Returns null for null or empty input or when saveUsers reports no rows, otherwise the
	 * caller's own objects whose openId was not cached before this call.
	 */
	public ArrayList<User> insertUsers(List<UserImpl> users) {
		if (users == null || users.isEmpty()) 
			return null;
		try{
			lock.writeLock().lock();
			if (ensureLoaded()) {
				int num = mUserDB.saveUsers(users);
				if (num <= 0)
					return null;
				ArrayList<User> inserted = new ArrayList<User>();
				for (UserImpl user : users) {
					// Duplicate ids count once: with input [7, 7] and 7 uncached, the first pass
					// caches 7, so only the first element is reported.
					if (!cache.containsKey(user.openId())) {
						inserted.add(user);
					}
					UserImpl cloned = user.clone();
					cache.put(cloned.openId(), cloned);
				}
				return inserted;
			}
		}finally{
			lock.writeLock().unlock();
		}
		return null;
	}

	public static final int RESULT_DELETED = 1;

	/**
	 * Ids of zero or below fail at once; the cache entry is removed only after the database
	 * reports a deleted row.
	 */
	public int deleteUser(long openId) {
		if (openId <= 0) 
			return RESULT_FAILED;
		try{
			lock.writeLock().lock();
			if (ensureLoaded()) {
				int res = mUserDB.deleteByOpenId(openId);
				if(res == 0)
					return RESULT_FAILED;
				cache.remove(openId);
				return RESULT_DELETED;
			}
		}finally{
			lock.writeLock().unlock();
		}
		return RESULT_FAILED;
	}
	
	/**
	 * Returns a clone rather than the cached instance; a database hit is cached before returning
	 * and may evict the least recently used entry.
	 */
	public UserImpl findUserByOpenId(long openId) {
		if(openId <= 0)
			return null;
		try{
			lock.writeLock().lock();
			if (ensureLoaded()) {
				UserImpl user = cache.get(openId);
				if (user != null)
					return user.clone();
				// 如果cache中没有，就从数据库里查找
				user = mUserDB.getByOpenId(openId);
				if (user == null)
					return null;
				Log.d(LOG_TAG, "user " + openId + " is not in cache.");
				Log.w(LOG_TAG, "user cache & db is out of sync in queryUserByOpenId");
				cache.put(openId, user);
				return user.clone();
			}
		}finally{
			lock.writeLock().unlock();
		}
		return null;
	}

	/**
	 * Results follow input order, ids found in neither cache nor database are skipped, and the
	 * list can be empty; null comes only from null or empty input.
	 */
	public List<UserImpl> findUsersByOpenIds(List<Long> openIds) {
		if (openIds == null || openIds.isEmpty())
			return null;
		try{
			lock.writeLock().lock();
			if (ensureLoaded()) {
				List<UserImpl> userList = new ArrayList<UserImpl>();
				for(Long id: openIds){
					// 先从cache中查找，如果没有就从数据库里拿
					UserImpl user = cache.get(id);
					if (user != null) {
						userList.add(user.clone());
					} else {
						user = mUserDB.getByOpenId(id);
						if (user != null) {
							Log.e(LOG_TAG, "user cache & db is out of sync in queryUserByOpenIds");
							cache.put(id, user);
							userList.add(user.clone());
						}
					}
				}
				return userList;
			}
		}finally{
			lock.writeLock().unlock();
		}
		return null;
	}

	/**
	 * Empty mobile returns null; otherwise it scans the cache, then asks the database and caches
	 * any hit under its openId.
	 */
	public UserImpl findUserByMobile(String mobile) {
		if(TextUtils.isEmpty(mobile))
			return null;
		try{
			lock.writeLock().lock();
			if (ensureLoaded()) {
				UserImpl user = findCachedUserByMobile(mobile);
				if(user != null)
					return user.clone();
				user = mUserDB.getByMobile(mobile);
				if (user == null)
					return null;
				Log.e(LOG_TAG, "user cache & db is out of sync in queryUserByMobile");
				cache.put(user.openId(), user);
				return user.clone();
			}
		}finally{
			lock.writeLock().unlock();
		}
		return null;
	}
	
	/**
	 * Same per-item lookup as findUserByMobile; numbers found nowhere are left out of the returned
	 * list.
	 */
	public List<UserImpl> findUsersByMobiles(List<String> mobiles) {
		if (mobiles == null || mobiles.isEmpty())
			return null;
		try{
			lock.writeLock().lock();
			if (ensureLoaded()) {
				List<UserImpl> userList = new ArrayList<UserImpl>();
				for (String mobile : mobiles) {
					Log.d(LOG_TAG, "mobiles=" + mobile);
					UserImpl user = findCachedUserByMobile(mobile);
					if (user != null) {
						userList.add(user.clone());
					} else {
						user = mUserDB.getByMobile(mobile);
						if (user != null) {
							Log.w(LOG_TAG, "user cache & db is out of sync in queryUserByMobiles");
							cache.put(user.openId(), user);
							userList.add(user.clone());
						}
					}
				}
				return userList;
			}
		}finally{
			lock.writeLock().unlock();
		}
		return null;
	}
	
	/**
	 * Linear scan of up to 512 values; the get marks the match as recently used, and returning
	 * right after it keeps the iterator from continuing over the reordered map.
	 */
	private UserImpl findCachedUserByMobile(String mobile) {
		if (TextUtils.isEmpty(mobile)) 
			return null;
		Collection<UserImpl> users = cache.values();
		for (UserImpl user : users) {
			if (mobile.equals(user.mobile())) {
				return cache.get(user.openId());
			}
		}
		return null;
	}
	
	/**
	 * Negative ids fail and 0 is accepted; after the database update the cached object itself is
	 * changed, loading it from the database first when it is not cached.
	 */
	public int updateAvatar(long openId, String avatar) {
		if (openId < 0 || TextUtils.isEmpty(avatar))
			return RESULT_FAILED;
		try{
			lock.writeLock().lock();
			if (ensureLoaded()) {
				int res = mUserDB.updateAvatar(openId, avatar);
				if (res == 0)
					return RESULT_FAILED;
				UserImpl user = cache.get(openId);
				if (user == null) {
					Log.e(LOG_TAG, "memory cache & db is out of sync in update avatar");
					user = mUserDB.getByOpenId(openId);
					cache.put(openId, user);
				}
				if (user == null)
					return RESULT_FAILED;
				user.mAvatar = avatar;
				return RESULT_REPLACED;
			}
		}finally{
			lock.writeLock().unlock();
		}
		return RESULT_FAILED;
	}
	
	/**
	 * Same flow as updateAvatar, applied to the nickname field.
	 */
	public int updateNickname(long openId, String nickname) {
		if (openId < 0 || TextUtils.isEmpty(nickname))
			return RESULT_FAILED;
		try{
			lock.writeLock().lock();
			if (ensureLoaded()) {
				int res = mUserDB.updateNickname(openId, nickname);
				if (res == 0)
					return RESULT_FAILED;
				UserImpl user = cache.get(openId);
				if (user == null) {
					Log.e(LOG_TAG, "memory cache & db is out of sync in update nickname");
					user = mUserDB.getByOpenId(openId);
					cache.put(openId, user);
				}
				if (user == null)
					return RESULT_FAILED;
				user.mNickname = nickname;
				return RESULT_REPLACED;
			}
		}finally{
			lock.writeLock().unlock();
		}
		return RESULT_FAILED;
	}
	
	/**
	 * Same flow as updateAvatar, applied to the remark field.
	 */
	public int updateRemark(long openId, String remark) {
		if (openId < 0 || TextUtils.isEmpty(remark))
			return RESULT_FAILED;
		try{
			lock.writeLock().lock();
			if (ensureLoaded()) {
				int res = mUserDB.updateRemark(openId, remark);
				if(res ==0)
					return RESULT_FAILED;
				UserImpl user = cache.get(openId);
				if (user == null) {
					Log.e(LOG_TAG, "memory cache & db is out of sync in update avatar");
					user = mUserDB.getByOpenId(openId);
					cache.put(openId, user);
				}
				if (user == null)
					return RESULT_FAILED;
				user.mRemark = remark;
				return RESULT_REPLACED;
			}
		}finally{
			lock.writeLock().unlock();
		}
		return RESULT_FAILED;
	}
	
	/**
	 * Only the mobile is checked for emptiness; countryCode is written to the database and the
	 * cached object as given.
	 */
	public int updateMobile(long openId, String countryCode, String mobile) {
		if (openId < 0 || TextUtils.isEmpty(mobile))
			return RESULT_FAILED;
		try{
			lock.writeLock().lock();
			if (ensureLoaded()) {
				int res = mUserDB.updateMobile(openId, countryCode, mobile);
				if (res == 0)
					return RESULT_FAILED;
				UserImpl user = cache.get(openId);
				if (user == null) {
					Log.e(LOG_TAG, "user cache & db is out of sync in update mobile");
					user = mUserDB.getByOpenId(openId);
					cache.put(openId, user);
				}
				if (user == null)
					return RESULT_FAILED;
				user.mMobile = mobile;
				user.mCountryCode = countryCode;
				return RESULT_REPLACED;
			}
		}finally{
			lock.writeLock().unlock();
		}
		return RESULT_FAILED;
	}
	
	/**
	 * Merges into the stored map, so keys absent from the argument survive: stored {a=1} plus
	 * {b=2} writes {a=1, b=2} to the database.
	 */
	public int updateExtension(long openId, Map<String, String> extension) {
		if (openId < 0 || extension == null || extension.isEmpty())
			return RESULT_FAILED;

		try {
			lock.writeLock().lock();
			if (ensureLoaded()) {
				UserImpl u = cache.get(openId);
				if (u == null) {
					Log.e(LOG_TAG, "memory cache & db is out of sync in update avatar");
					u = mUserDB.getByOpenId(openId);
					if (u != null)
						cache.put(openId, u);
				}

				if (u == null)
					return RESULT_FAILED;
				if (u.mExtension == null)
					u.mExtension = new HashMap<String, String>();
				u.mExtension.putAll(extension);
				int res = mUserDB.updateExtension(openId, u.mExtension);
				if (res == 0) 
					return RESULT_FAILED;
				return RESULT_REPLACED;
			}
		} finally {
			lock.writeLock().unlock();
		}

		return RESULT_FAILED;
	}
	
	/**
	 * Key and value must be non-empty; the whole merged map is written back to the database, not
	 * just the one key.
	 */
	public int putExtension(long openId, String key, String value) {
		if (openId < 0 || TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
			return RESULT_FAILED;

		try {
			lock.writeLock().lock();
			if (ensureLoaded()) {
				UserImpl u = cache.get(openId);
				if (u == null) {
					Log.e(LOG_TAG, "memory cache & db is out of sync in update avatar");
					u = mUserDB.getByOpenId(openId);
					if (u != null)
						cache.put(openId, u);
				}
				if (u == null)
					return RESULT_FAILED;
				if (u.mExtension == null)
					u.mExtension = new HashMap<String, String>();
				u.mExtension.put(key, value);
				int res = mUserDB.updateExtension(openId, u.mExtension);
				if (res == 0)
					return RESULT_FAILED;
				return RESULT_REPLACED;
			}
		} finally {
			lock.writeLock().unlock();
		}

		return RESULT_FAILED;
	}
}
