/*
 * Keeps the local user cache in step with user-change pushes, each carrying an open id and a
 * version tag. When IMConstants.USER_AVAILABLE is false, a new or newer user is written straight
 * to UserCache with only its id and tag. When it is true, the ids are sent to UserRpc, and the
 * callback writes and announces the returned profiles. Both paths post USER_ADD or USER_UPDATED
 * through EventPoster with the source "push". Both public methods are synchronized on the
 * instance, and updateUser shares pendingOpenIds with its RPC callback.
 */
package com.alibaba.wukong.im.push.handler;

import android.util.Log;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.OpenIdExModel;
import com.alibaba.wukong.im.IMConstants;
import com.alibaba.wukong.im.User;
import com.alibaba.wukong.im.user.UserCache;
import com.alibaba.wukong.im.user.UserImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.alibaba.wukong.im.base.EventPoster;
import com.alibaba.wukong.im.user.UserRpc;

/**
 * the pusher who get user push and update our local database
 */
@Singleton
public class UserUpdater {

    @Inject
    protected EventPoster mEventPoster;
    @Inject
    UserRpc mUserRpc;
    @Inject
    protected UserCache mUserCache;

    /**
     * Threshold checked in the updateUser callback: when more than 32 ids are still pending after
     * a successful fetch, the whole list is cleared.
     */
    private static final int MAX_PENDING_SIZE = 32;
    /**
     * Open ids sent by updateUser that no successful fetch has returned yet; an id here blocks a
     * repeat request for the same user.
     */
    private List<Long> pendingOpenIds = new ArrayList<Long>(MAX_PENDING_SIZE);

    public UserUpdater() {
    }

    /**
     * if the local database hasn't this user, insert it.
     * if the version_tag has be updated (means the user has be updated), insert it.
     */
    public synchronized void updateUser(long userId, long versionTag) {
        // Open id 0 is treated as no user and ignored.
        if (userId == 0) {
            return;
        }

        UserImpl user = mUserCache.findUserByOpenId(userId);
        // With profiles unavailable, only a bare record holding the id and tag is stored, and the
        // server is not asked.
        if (!IMConstants.USER_AVAILABLE) {
            ArrayList<User> users = new ArrayList<User>();
            if (null == user) {
                UserImpl newUser = new UserImpl();
                newUser.mOpenId = userId;
                newUser.mTag = versionTag;
                // An event is posted only when insertUser reports a positive code.
                long code = mUserCache.insertUser(newUser);
                if (code > 0) {
                    users.add(newUser);
                    mEventPoster.post("com.alibaba.wukong.USER_ADD", users, "push");
                }
            } else {
                // Only a strictly newer tag counts: with a stored version of 3, a pushed tag of 3
                // does nothing, while a tag of 4 rewrites the row and posts USER_UPDATED.
                if (versionTag > user.version()) {
                    user.mTag = versionTag;
                    long code = mUserCache.insertUser(user);
                    if (code > 0) {
                        users.add(user);
                        mEventPoster.post("com.alibaba.wukong.USER_UPDATED", users, "push");
                    }
                }
            }
        } else {
            if (null == user || versionTag > user.version()) {
                // A fetch already covers this id, so the push is dropped rather than requesting
                // the user twice.
                if (pendingOpenIds.contains(userId)) {
                    return;
                }
                pendingOpenIds.add(userId);
                // The whole pending list is sent, not just this id: with 5 still pending, a push
                // for 7 requests both 5 and 7.
                mUserRpc.getUsersByOpenIds(pendingOpenIds, new Callback<List<UserImpl>>() {
                    @Override
                    public void onProgress(List<UserImpl> users, int count) {
                    }

                    @Override
                    public void onSuccess(List<UserImpl> users) {
                        final ArrayList<User> usersAdd = new ArrayList<User>();
                        final ArrayList<User> usersUpdate = new ArrayList<User>();
                        for (final UserImpl user : users) {
                            // The cache is read before insertUsers below, so a missing row still
                            // marks the user as new; after the insert, every returned user would
                            // look like an update.
                            final UserImpl dbUser = mUserCache.findUserByOpenId(user.openId());
                            // The Long cast makes this remove(Object), which deletes the id by
                            // value rather than by position.
                            pendingOpenIds.remove((Long) user.openId());
                            if (null == dbUser) {
                                usersAdd.add(user);
                            } else {
                                usersUpdate.add(user);
                            }
                        }
                        // All returned users are saved in one batch, and each kind of event is
                        // then posted only if its list is non-empty.
                        mUserCache.insertUsers(users);
                        if (!usersAdd.isEmpty()) {
                            mEventPoster.post("com.alibaba.wukong.USER_ADD", usersAdd, "push");
                        }
                        if (!usersUpdate.isEmpty()) {
                            mEventPoster.post("com.alibaba.wukong.USER_UPDATED", usersUpdate, "push");
                        }
                        if (pendingOpenIds.size() > MAX_PENDING_SIZE) {
                            pendingOpenIds.clear();
                        }
                    }

                    @Override
                    public void onException(String code, String reason) {
                        // On failure the ids stay in pendingOpenIds, so later pushes for them are
                        // dropped until the list is cleared.
                        Log.e("UserUpdater", "get user profile error." + "code" + " is " + code + " and reson is " + reason);
                    }
                });
            }
        }
    }

    /**
     * if the local database hasn't this user, insert it.
     * if the version_tag has be updated (means the user has be updated), insert it.
     */
    public synchronized void updateUsers(List<OpenIdExModel> usersArray) {
        // Null or empty input does nothing; in both modes, entries with a null or zero open id are
        // skipped.
        if (usersArray == null || usersArray.isEmpty()) {
            return;
        }

        if (!IMConstants.USER_AVAILABLE) {
            ArrayList<User> usersAdd = new ArrayList<User>();
            ArrayList<User> usersUpdate = new ArrayList<User>();
            for (OpenIdExModel openIdExModel : usersArray) {
                if (null != openIdExModel.openId && 0 != openIdExModel.openId) {
                    UserImpl user = mUserCache.findUserByOpenId(openIdExModel.openId);
                    if (null == user) {
                        UserImpl newUser = new UserImpl();
                        newUser.mOpenId = openIdExModel.openId;
                        newUser.mTag = openIdExModel.tag;
                        long code = mUserCache.insertUser(newUser);
                        if (code > 0) {
                            usersAdd.add(newUser);
                        }
                    } else {
                        if (openIdExModel.tag > user.version()) {
                            user.mTag = openIdExModel.tag;
                            long code = mUserCache.insertUser(user);
                            if (code > 0) {
                                usersUpdate.add(user);
                            }
                        }
                    }
                }
            }
            // Both events are posted once per batch, even when their list is empty.
            mEventPoster.post("com.alibaba.wukong.USER_ADD", usersAdd, "push");
            mEventPoster.post("com.alibaba.wukong.USER_UPDATED", usersUpdate, "push");
        } else {
            // Unlike updateUser, this path keeps no pending list: each batch collects the ids that
            // are missing locally or carry a newer tag and fetches them in one request.
            final List<Long> openIds = new ArrayList<Long>();
            for (OpenIdExModel openIdExModel : usersArray) {
                if (null != openIdExModel.openId && 0 != openIdExModel.openId) {
                    UserImpl dbUser = mUserCache.findUserByOpenId(openIdExModel.openId);
                    if (null == dbUser) {
                        openIds.add(openIdExModel.openId);
                        continue;
                    }
                    if (openIdExModel.tag > dbUser.version()) {
                        openIds.add(openIdExModel.openId);
                    }
                }
            }
            // If every entry is already current, no request is made.
            if (!openIds.isEmpty()) {
                mUserRpc.getUsersByOpenIds(openIds, new Callback<List<UserImpl>>() {
                    @Override
                    public void onProgress(List<UserImpl> data, int length) {
                    }

                    @Override
                    public void onSuccess(List<UserImpl> users) {
                        final ArrayList<User> usersAdd = new ArrayList<User>();
                        final ArrayList<User> usersUpdate = new ArrayList<User>();
                        for (final UserImpl user : users) {
                            // As in updateUser, each user must be classified before insertUsers
                            // writes the rows.
                            final UserImpl dbUser = mUserCache.findUserByOpenId(user.openId());
                            if (dbUser == null) {
                                usersAdd.add(user);
                            } else {
                                usersUpdate.add(user);
                            }
                        }
                        mUserCache.insertUsers(users);
                        if (!usersAdd.isEmpty()) {
                            mEventPoster.post("com.alibaba.wukong.USER_ADD", usersAdd, "push");
                        }
                        if (!usersUpdate.isEmpty()) {
                            mEventPoster.post("com.alibaba.wukong.USER_UPDATED", usersUpdate, "push");
                        }
                    }

                    @Override
                    public void onException(String code, String reason) {
                        Log.e("UserUpdater", "get user profile error." + "code" + " is " + code + " and reson is " + reason);
                    }
                });
            }
        }

    }
}
