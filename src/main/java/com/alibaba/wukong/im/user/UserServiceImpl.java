/*
 * Implements the user service on top of an injected RPC client, a local user cache and an event
 * poster. Each public method first validates its arguments and reports bad input as error "101002"
 * on the main thread. It then starts an RpcTask on the context's executor. Profile updates send a
 * ProfileModel for the current openId and, only after server success, patch the cache and post
 * USER_UPDATED when the cache reports 1. Lookups answer from the cache when they can; otherwise
 * they fetch remotely, insert the results into the cache and post USER_ADD. The list lookups query
 * the cache before the RPC, request only the missing keys and merge the cached part into the
 * result.
 */
package com.alibaba.wukong.im.user;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.idl.user.models.ProfileModel;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.User;
import com.alibaba.wukong.im.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import unnamed.ArgChecker;
import unnamed.AsyncUtils;
import unnamed.DataUtils;
import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.context.IMContext;
import unnamed.RpcTask;

/**
 * User service implement
 *
 */
public class UserServiceImpl implements UserService {

	/**
	 * Limit on the character length of the JSON string built from the merged extension map,
	 * checked before any request is sent.
	 */
	private static final int MAX_EXTENSION_LENGTH = 4098;

	/**
	 * The four collaborators are assigned by UserServiceImpl$$InjectAdapter; nothing in this class
	 * creates them.
	 */
	@Inject
	protected IMContext mIMContext;

	@Inject
	protected UserRpc mUserRpc;

	@Inject
	protected UserCache mUserCache;

	@Inject
	protected EventPoster mEventPoster;

	@Override
	public void updateAvatar(final Callback<Void> callback, final String avatar) {
		// TextUtils.isEmpty treats null as empty, so null and "" both end here, with no task
		// started.
		if (TextUtils.isEmpty(avatar)) {
			if (callback != null) {
				AsyncUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onException("101002", "PARAMETER_ERR:  invalid avatar!");
					}
				});
			}
			return;
		}

		// When ArgChecker.check fails, the method returns without calling the callback here.
		if (!ArgChecker.check(callback, mIMContext)) {
			return;
		}

		// The second flag is false here; it is true only in the two list lookups, which are the
		// only tasks overriding onBeforeRpc.
		new RpcTask<Void, Void>(callback, false, true, mIMContext.getExecutor()) {
			@Override
			public void onExecuteRpc(Void param, Callback<Void> rpcHandler) {
				doRpc(param, rpcHandler);
			}

			public void doRpc(Void param, Callback<Void> rpcHandler) {
				// Only openId and avatar are set, so the request carries no other profile fields.
				ProfileModel profile = new ProfileModel();
				profile.openId = mIMContext.getOpenId();
				profile.avatar = avatar;
				mUserRpc.updateProfile(profile, rpcHandler);
			}

			@Override
			public RpcResult<Void> onAfterRpc(RpcResult<Void> rpcResult) {
				// The cache is touched only after the server accepted the change, so a failed RPC
				// leaves the local user as it was.
				if (rpcResult.success) {
					UserImpl user = mUserCache.findUserByOpenId(mIMContext.getOpenId());
					if (user != null && 1 == mUserCache.updateAvatar(user.openId(), avatar)) {
						ArrayList<User> eventList = new ArrayList<User>();
						// The user is re-read after the update, so the event carries the new
						// avatar rather than the stale object.
						eventList.add(mUserCache.findUserByOpenId(user.openId()));
						mEventPoster.post("com.alibaba.wukong.USER_UPDATED", eventList, "app");
					}
				}

				// The result is passed on unchanged, so the caller sees the server's outcome even
				// when no event was posted.
				return rpcResult;
			}
		}.start();
	}

	@Override
	public void updateNickname(final Callback<Void> callback, final String nickName) {
		if (TextUtils.isEmpty(nickName)) {
			if (callback != null) {
				AsyncUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onException("101002", "PARAMETER_ERR:  invalid nickname!");
					}
				});
			}
			return;
		}

		if (!ArgChecker.check(callback, mIMContext)) {
			return;
		}

		new RpcTask<Void, Void>(callback, false, true, mIMContext.getExecutor()) {
			@Override
			public void onExecuteRpc(Void param, Callback<Void> rpcHandler) {
				doRpc(param, rpcHandler);
			}

			public void doRpc(Void param, Callback<Void> rpcHandler) {
				ProfileModel profile = new ProfileModel();
				profile.openId = mIMContext.getOpenId();
				profile.nick = nickName;
				mUserRpc.updateProfile(profile, rpcHandler);
			}

			@Override
			public RpcResult<Void> onAfterRpc(RpcResult<Void> rpcResult) {
				if (rpcResult.success) {
					UserImpl user = mUserCache.findUserByOpenId(mIMContext.getOpenId());

					// The event is posted only when the cache reports 1; the current user being
					// absent from the cache is not an error.
					if (user != null && 1 == mUserCache.updateNickname(user.openId(), nickName)) {
						ArrayList<User> eventList = new ArrayList<User>();
						eventList.add(mUserCache.findUserByOpenId(user.openId()));
						mEventPoster.post("com.alibaba.wukong.USER_UPDATED", eventList, "app");
					}

					// The nickname is also pushed to AuthService on every successful RPC, even
					// when the cache update returned something other than 1.
					AuthService authService = IMEngine.getIMService(AuthService.class);
					authService.setNickname(nickName);
				}

				return rpcResult;
			}
		}.start();
	}

	@Override
	public void updateRemark(final Callback<Void> callback, final String remark) {
		if (TextUtils.isEmpty(remark)) {
			if (callback != null) {
				AsyncUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onException("101002", "PARAMETER_ERR:  invalid remark!");
					}
				});
			}
			return;
		}

		if (!ArgChecker.check(callback, mIMContext)) {
			return;
		}

		new RpcTask<Void, Void>(callback, false, true, mIMContext.getExecutor()) {
			@Override
			public void onExecuteRpc(Void param, Callback<Void> rpcHandler) {
				doRpc(param, rpcHandler);
			}

			public void doRpc(Void param, Callback<Void> rpcHandler) {
				ProfileModel profile = new ProfileModel();
				profile.openId = mIMContext.getOpenId();
				profile.remark = remark;
				mUserRpc.updateProfile(profile, rpcHandler);
			}

			@Override
			public RpcResult<Void> onAfterRpc(RpcResult<Void> rpcResult) {
				if (rpcResult.success) {
					UserImpl user = mUserCache.findUserByOpenId(mIMContext.getOpenId());

					// Same pattern as the avatar update: server first, then the cache, then
					// USER_UPDATED only on a return of 1.
					if (user != null && 1 == mUserCache.updateRemark(user.openId(), remark)) {
						ArrayList<User> eventList = new ArrayList<User>();
						eventList.add(mUserCache.findUserByOpenId(user.openId()));
						mEventPoster.post("com.alibaba.wukong.USER_UPDATED", eventList, "app");
					}
				}

				return rpcResult;
			}
		}.start();
	}

	@Override
	public void updateExtension(final Callback<Void> callback, final String key, final String value) {
		// Both key and value must be non-empty; either one being null or "" rejects the call.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			if (callback != null) {
				AsyncUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onException("101002", "PARAMETER_ERR:  invalid param!");
					}
				});
			}
			return;
		}

		if (!ArgChecker.check(callback, mIMContext)) {
			return;
		}

		new RpcTask<Void, Void>(callback, false, true, mIMContext.getExecutor()) {
			@Override
			public void onExecuteRpc(Void param, Callback<Void> rpcHandler) {
				doRpc(param, rpcHandler);
			}

			public void doRpc(Void param, Callback<Void> rpcHandler) {
				Map<String, String> extension = new HashMap<String, String>();

				// the whole extension is replaced by the update,
				// so start from the cached one and apply the new entry on top
				UserImpl user = mUserCache.findUserByOpenId(mIMContext.getOpenId());
				if (user != null && user.mExtension != null) {
					extension.putAll(user.mExtension);
				}
				// A key already present in the cached map is overwritten. For example, cached
				// {a=1} plus key b, value 2 sends {a=1, b=2}; cached {a=1} plus key a, value 3
				// sends {a=3}.
				extension.put(key, value);

				ProfileModel profile = new ProfileModel();
				profile.openId = mIMContext.getOpenId();
				profile.extension = DataUtils.mapToJson(extension);

				// check max extension len
				if (profile.extension.length() > MAX_EXTENSION_LENGTH) {
					// This error goes straight to the callback, not through runOnMainThread, and
					// updateProfile is not called for this request.
					callback.onException("101002", "PARAMETER_ERR:  extension out of size!");
				} else {
					mUserRpc.updateProfile(profile, rpcHandler);
				}
			}

			@Override
			public RpcResult<Void> onAfterRpc(RpcResult<Void> rpcResult) {
				if (rpcResult.success) {
					// The cache receives only the single new entry, not the merged map that was
					// sent.
					if (1 == mUserCache.putExtension(mIMContext.getOpenId(), key, value)) {
						ArrayList<User> eventList = new ArrayList<User>();
						eventList.add(mUserCache.findUserByOpenId(mIMContext.getOpenId()));
						mEventPoster.post("com.alibaba.wukong.USER_UPDATED", eventList, "app");
					}
				}

				return rpcResult;
			}
		}.start();
	}

	@Override
	public void updateExtension(final Callback<Void> callback, final Map<String, String> extension) {
		if (extension == null || extension.isEmpty()) {
			if (callback != null) {
				AsyncUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onException("101002", "PARAMETER_ERR:  invalid param!");
					}
				});
			}
			return;
		}

		if (!ArgChecker.check(callback, mIMContext)) {
			return;
		}

		new RpcTask<Void, Void>(callback, false, true, mIMContext.getExecutor()) {
			@Override
			public void onExecuteRpc(Void param, Callback<Void> rpcHandler) {
				doRpc(param, rpcHandler);
			}

			public void doRpc(Void param, Callback<Void> rpcHandler) {
				// Same merge as the single-entry overload, except that every entry of the argument
				// overrides a cached entry with the same key.
				Map<String, String> mExtension = new HashMap<String, String>();

				// the whole extension is replaced by the update,
				// so start from the cached one and apply the new entries on top
				UserImpl user = mUserCache.findUserByOpenId(mIMContext.getOpenId());
				if (user != null && user.mExtension != null) {
					mExtension.putAll(user.mExtension);
				}
				mExtension.putAll(extension);

				ProfileModel profile = new ProfileModel();
				profile.openId = mIMContext.getOpenId();
				profile.extension = DataUtils.mapToJson(mExtension);

				// check max extension len
				if (profile.extension.length() > MAX_EXTENSION_LENGTH) {
					callback.onException("101002", "PARAMETER_ERR:  extension out of size!");
				} else {
					mUserRpc.updateProfile(profile, rpcHandler);
				}
			}

			@Override
			public RpcResult<Void> onAfterRpc(RpcResult<Void> rpcResult) {
				if (rpcResult.success) {
					// The cache receives only the caller's map; how updateExtension combines it
					// with the stored entries is up to UserCache.
					if (1 == mUserCache.updateExtension(mIMContext.getOpenId(), extension)) {
						ArrayList<User> eventList = new ArrayList<User>();
						eventList.add(mUserCache.findUserByOpenId(mIMContext.getOpenId()));
						mEventPoster.post("com.alibaba.wukong.USER_UPDATED", eventList, "app");
					}
				}

				return rpcResult;
			}
		}.start();
	}

	@Override
	public void updateNickAndAvatar(final Callback<Void> callback, final String nickname, final String avatar) {
		// The call is rejected only when both values are empty. If just one is empty, it is still
		// sent as is in the profile and passed to the cache below.
		if (TextUtils.isEmpty(nickname) && TextUtils.isEmpty(avatar)) {
			if (callback != null) {
				AsyncUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onException("101002", "PARAMETER_ERR:  both params are null!");
					}
				});
			}
			return;
		}

		if (!ArgChecker.check(callback, mIMContext)) {
			return;
		}

		new RpcTask<Void, Void>(callback, false, true, mIMContext.getExecutor()) {
			@Override
			public void onExecuteRpc(Void param, Callback<Void> rpcHandler) {
				doRpc(param, rpcHandler);
			}

			public void doRpc(Void param, Callback<Void> rpcHandler) {
				ProfileModel profile = new ProfileModel();
				profile.openId = mIMContext.getOpenId();
				profile.nick = nickname;
				profile.avatar = avatar;
				mUserRpc.updateProfile(profile, rpcHandler);
			}

			@Override
			public RpcResult<Void> onAfterRpc(RpcResult<Void> rpcResult) {
				if (rpcResult.success) {
					UserImpl user = mUserCache.findUserByOpenId(mIMContext.getOpenId());
					if (user != null) {
						int ret = mUserCache.updateNickname(user.openId(), nickname);
						// Both cache updates always run. The OR decides the event: results 1 and 0
						// give 1, so the event is posted; 0 and 0 give 0, so nothing is posted.
						// Any combination whose OR is not exactly 1 also posts nothing.
						ret |= mUserCache.updateAvatar(user.openId(), avatar);

						if (1 == ret) {
							ArrayList<User> eventList = new ArrayList<User>();
							eventList.add(mUserCache.findUserByOpenId(user.openId()));
							mEventPoster.post("com.alibaba.wukong.USER_UPDATED", eventList, "app");
						}
					}
				}

				return rpcResult;
			}
		}.start();
	}

	@Override
	public void getUser(final Callback<User> callback, final Long openId) {
		// A null, zero or negative id is rejected. For example, 0L reports "invalid openId"
		// without touching the cache.
		if (openId == null || openId <= 0) {
			if (callback != null) {
				AsyncUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onException("101002", "PARAMETER_ERR:  invalid openId!");
					}
				});
			}
			return;
		}

		if (!ArgChecker.check(callback, mIMContext)) {
			return;
		}

		new RpcTask<Void, UserImpl>(callback, false, true, mIMContext.getExecutor()) {
			@Override
			public void onExecuteRpc(Void param, Callback<UserImpl> rpcHandler) {
				doRpc(param, rpcHandler);
			}

			public void doRpc(Void param, Callback<UserImpl> rpcHandler) {
				final UserImpl user = mUserCache.findUserByOpenId(openId);
				// On a cache hit, the callback receives the cached user on the main thread and
				// rpcHandler is never called, so no request is made.
				if (user != null) {
					// dispatch user back and not request network
					if (callback != null) {
						AsyncUtils.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(user);
							}
						});
					}
				}
				// cache not exist, request network
				else {
					mUserRpc.getUserByOpenId(openId, rpcHandler);
				}
			}

			@Override
			public RpcResult<UserImpl> onAfterRpc(RpcResult<UserImpl> rpcResult) {
				if (rpcResult.success) {
					// USER_ADD is posted only when insertUser returns 2, and the event carries the
					// object the server returned.
					if (rpcResult.result != null && 2 == mUserCache.insertUser(rpcResult.result)) {
						ArrayList<User> eventList = new ArrayList<User>();
						eventList.add(rpcResult.result);
						mEventPoster.post("com.alibaba.wukong.USER_ADD", eventList, "app");
					}
				}

				return rpcResult;
			}
		}.start();
	}

	@Override
	public void listUsers(Callback<List<User>> callback, List<Long> openIds) {
		if (openIds == null || openIds.isEmpty()) {
			if (callback != null) {
				AsyncUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onException("101002", "PARAMETER_ERR:  openIds is null or empty!");
					}
				});
			}

			return;
		}

		if (!ArgChecker.check(callback, mIMContext)) {
			return;
		}

		// The copy lets doRpc remove already-cached ids without changing the caller's list. users
		// holds the cached hits between doRpc and onAfterRpc.
		final List<Long> openIdsCopy = new ArrayList<Long>(openIds);
		final List<UserImpl> users = new ArrayList<UserImpl>();

		// ListCallbackAdapter lets the List<User> callback receive the task's List<UserImpl>. The
		// list returned by onBeforeRpc reaches doRpc as localList.
		new RpcTask<List<UserImpl>, List<UserImpl>>(new AsyncUtils.ListCallbackAdapter<>(callback), true, true,
				mIMContext.getExecutor()) {
			@Override
			public List<UserImpl> onBeforeRpc() {
				return loadLocalUsers();
			}

			@Override
			public void onExecuteRpc(List<UserImpl> param, Callback<List<UserImpl>> rpcHandler) {
				doRpc(param, rpcHandler);
			}

			public List<UserImpl> loadLocalUsers() {
				return mUserCache.findUsersByOpenIds(openIdsCopy);
			}

			public void doRpc(List<UserImpl> localList, Callback<List<UserImpl>> rpcHandler) {
				// Coverage is judged by size, not by id. For example, ids [1,2,3] with three
				// cached users are answered locally with no RPC.
				if (localList != null && localList.size() == openIdsCopy.size()) {
					ArrayList<User> allLocalList = new ArrayList<User>();
					allLocalList.addAll(localList);
					dispatchSuccess(allLocalList, callback);
				} else {
					if (localList != null) {
						users.addAll(localList);

						// remove already return
						for (User user : localList) {
							// Long.valueOf makes this List.remove(Object), removing the first
							// matching id rather than an index. For example, ids [1,2,3] with
							// users 1 and 3 cached leave [2], so only user 2 is requested.
							openIdsCopy.remove(Long.valueOf(user.openId()));
						}
					}

					mUserRpc.getUsersByOpenIds(openIdsCopy, rpcHandler);
				}
			}

			@Override
			public RpcResult<List<UserImpl>> onAfterRpc(RpcResult<List<UserImpl>> rpcResult) {
				if (rpcResult.success) {
					// Whatever list insertUsers returns is posted as USER_ADD; a null return posts
					// nothing.
					ArrayList<User> adds = mUserCache.insertUsers(rpcResult.result);
					if (adds != null) {
						mEventPoster.post("com.alibaba.wukong.USER_ADD", adds, "app");
					}

					// Cached users are appended after the fetched ones, so the caller gets the
					// fetched users first and the cached users last.
					rpcResult.result.addAll(users);
				} else {
					// When the RPC fails but some users came from the cache, the failure is turned
					// into a success holding just those users. With no cached users, the failure
					// passes through.
					if (!users.isEmpty()) {
						rpcResult.success = true;
						rpcResult.result = users;
					}
				}

				return rpcResult;
			}
		}.start();
	}

	@Override
	public void getUser(final Callback<User> callback, final String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			if (callback != null) {
				AsyncUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onException("101002", "PARAMETER_ERR:  invalid mobile!");
					}
				});
			}
			return;
		}

		if (!ArgChecker.check(callback, mIMContext)) {
			return;
		}

		new RpcTask<Void, UserImpl>(callback, false, true, mIMContext.getExecutor()) {
			@Override
			public void onExecuteRpc(Void param, Callback<UserImpl> rpcHandler) {
				doRpc(param, rpcHandler);
			}

			public void doRpc(Void param, Callback<UserImpl> rpcHandler) {
				// Same flow as the openId lookup, except that the cache is keyed by mobile and the
				// fetch goes to getUserByMobile.
				final UserImpl user = mUserCache.findUserByMobile(mobile);
				if (user != null) {
					// dispatch user back and not request network
					if (callback != null) {
						AsyncUtils.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(user);
							}
						});
					}
				}
				// cache not exist, request network
				else {
					mUserRpc.getUserByMobile(mobile, rpcHandler);
				}
			}

			@Override
			public RpcResult<UserImpl> onAfterRpc(RpcResult<UserImpl> rpcResult) {
				if (rpcResult.success) {
					// USER_ADD is posted only when insertUser reports 2.
					if (rpcResult.result != null && 2 == mUserCache.insertUser(rpcResult.result)) {
						ArrayList<User> eventList = new ArrayList<User>();
						eventList.add(rpcResult.result);
						mEventPoster.post("com.alibaba.wukong.USER_ADD", eventList, "app");
					}
				}

				return rpcResult;
			}
		}.start();
	}

	@Override
	public void listUsers(Callback<List<User>> callback, List<String> mobiles, final boolean isCreateNew) {
		if (mobiles == null || mobiles.isEmpty()) {
			if (callback != null) {
				AsyncUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onException("101002", "PARAMETER_ERR:  mobiles is null or empty!");
					}
				});
			}

			return;
		}

		if (!ArgChecker.check(callback, mIMContext)) {
			return;
		}

		final List<String> mobilesCopy = new ArrayList<String>(mobiles);
		final List<UserImpl> users = new ArrayList<UserImpl>();

		new RpcTask<List<UserImpl>, List<UserImpl>>(new AsyncUtils.ListCallbackAdapter<>(callback), true, true,
				mIMContext.getExecutor()) {
			@Override
			public List<UserImpl> onBeforeRpc() {
				return loadLocalUsers();
			}

			@Override
			public void onExecuteRpc(List<UserImpl> param, Callback<List<UserImpl>> rpcHandler) {
				doRpc(param, rpcHandler);
			}

			public List<UserImpl> loadLocalUsers() {
				return mUserCache.findUsersByMobiles(mobilesCopy);
			}

			public void doRpc(List<UserImpl> localList, Callback<List<UserImpl>> rpcHandler) {
				// Same size-based full-hit check as the openId variant, applied to the copied
				// mobile list.
				if (localList != null && localList.size() == mobilesCopy.size()) {
					ArrayList<User> allLocalList = new ArrayList<User>();
					allLocalList.addAll(localList);
					dispatchSuccess(allLocalList, callback);
				} else {
					if (localList != null) {
						users.addAll(localList);

						// remove already return
						for (User user : localList) {
							// remove(Object) drops the first list entry equal to the cached user's
							// mobile; an entry that is not equal stays in the request.
							mobilesCopy.remove(user.mobile());
						}
					}

					// isCreateNew is forwarded to the server as a Boolean along with the mobiles
					// still missing after the cache lookup.
					mUserRpc.getUsersByMobiles(mobilesCopy, Boolean.valueOf(isCreateNew), rpcHandler);
				}
			}

			@Override
			public RpcResult<List<UserImpl>> onAfterRpc(RpcResult<List<UserImpl>> rpcResult) {
				if (rpcResult.success) {
					ArrayList<User> adds = mUserCache.insertUsers(rpcResult.result);
					if (adds != null) {
						mEventPoster.post("com.alibaba.wukong.USER_ADD", adds, "app");
					}

					// On success, cached users are appended after the fetched ones. On failure,
					// the cached users alone become a successful result when there are any.
					rpcResult.result.addAll(users);
				} else {
					if (!users.isEmpty()) {
						rpcResult.success = true;
						rpcResult.result = users;
					}
				}

				return rpcResult;
			}
		}.start();
	}

	/**
	 * Used only for full cache hits. It does nothing for a null callback and otherwise delivers
	 * the list on the main thread.
	 */
	private void dispatchSuccess(final List<User> list, final Callback<List<User>> callback) {
		if (callback != null) {
			AsyncUtils.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(list);
				}
			});
		}
	}
}
