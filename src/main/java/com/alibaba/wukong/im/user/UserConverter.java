/*
 * Turns user references from server models (an open id plus a profile tag) into local user,
 * member, unread-member and message-receiver objects, and keeps UserCache up to date. When
 * IMConstants.USER_AVAILABLE is false, users are built or stored from the id and tag alone. When
 * it is true, and in syncUser either way, users that are missing from the cache or whose tag is
 * newer (for the sync methods) or different (for the list converters) are fetched in one UserRpc
 * call. Each fetch handler reads UserCache for every returned user before inserting them all, then
 * posts USER_ADD and USER_UPDATED through EventPoster. The list converters answer through the
 * caller's callback, either right away or after the fetch.
 */
package com.alibaba.wukong.im.user;

import android.util.Log;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.idl.im.models.MemberMessageStatusModel;
import com.alibaba.wukong.idl.im.models.MemberRoleModel;
import com.alibaba.wukong.idl.im.models.OpenIdExModel;
import com.alibaba.wukong.idl.im.models.UnReadMemberModel;
import com.alibaba.wukong.im.IMConstants;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageReceiver;
import com.alibaba.wukong.im.UnreadMember;
import com.alibaba.wukong.im.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import unnamed.DataUtils;
import com.alibaba.wukong.im.base.EventPoster;

public class UserConverter {

    private static final String TAG = "UserConverter";

    @Inject
    UserRpc mUserRpc;

    @Inject
    protected UserCache mUserCache;

    @Inject
    protected EventPoster mEventPoster;

    /**
     * 等待的openId的数量上限，当等待的openId的数量大于上限值的时候，丢弃所有openId
     */
    private static final int PENDING_LIMIT = 32;
    /**
     * Open ids that syncUser has requested but whose profiles have not come back yet. syncUser
     * adds ids while holding the object's lock. Its success handler removes each returned id, and
     * clears the whole list when more than PENDING_LIMIT entries remain after a response.
     */
    private List<Long> pendingOpenIds = new ArrayList<Long>(PENDING_LIMIT);

    /**
     * 同步用户信息
     * @param openId openId
     * @param tag 用户资料的tag
     */
    public synchronized void syncUser(final long openId, final long tag) {
        // An open id of zero is treated as no user and ignored.
        if (openId == 0) {
            return;
        }
        // Looked up once only; the checks below keep using this result, even after the stub
        // insert.
        UserImpl user = mUserCache.findUserByOpenId(openId);
        // Stub mode: store a user with only id and tag, and post an event only when insertUser
        // reports a positive count.
        if (!IMConstants.USER_AVAILABLE) {
            ArrayList<User> addList = new ArrayList<User>();
            if (user == null) {
                UserImpl u = new UserImpl();
                u.mOpenId = openId;
                u.mTag = tag;
                if (mUserCache.insertUser(u) > 0) {
                    addList.add(u);
                    mEventPoster.post("com.alibaba.wukong.USER_ADD", addList, "app");
                }
            } else if (tag > user.version()) {
                // Only a strictly higher tag updates the stub. With cached version 5, tag 7
                // updates it, while tag 5 or tag 3 leaves it unchanged.
                user.mTag = tag;
                if (mUserCache.insertUser(user) > 0) {
                    addList.add(user);
                    mEventPoster.post("com.alibaba.wukong.USER_UPDATED", addList, "app");
                }
            }
        }
        // Reached whatever the flag is. If the lookup above found nothing, a fetch still happens
        // even though a stub was just inserted. With cached version 5, tag 7 fetches and tag 5
        // returns without any work.
        if (user == null || tag > user.version()) {
            // An id that is already waiting for a response is not requested a second time.
            if (pendingOpenIds.contains(openId)) {
                return;
            }
            pendingOpenIds.add(openId);

            // The whole pending list is sent, so ids still outstanding are requested again along
            // with this one. With 10 and 11 pending, a call for 12 asks for 10, 11 and 12.
            mUserRpc.getUsersByOpenIds(pendingOpenIds, new Callback<List<UserImpl>>() {
                @Override
                public void onSuccess(List<UserImpl> data) {
                    handleUsers(data);
                }

                @Override
                public void onException(String code, String reason) {
                    // Failed ids are not removed. Later syncUser calls for them stop at the
                    // duplicate check until some later success returns them or the list is
                    // cleared.
                    Log.e(TAG, "get user profile error. " + code + " " + reason);
                }

                @Override
                public void onProgress(List<UserImpl> data, int progress) {
                }

                public void handleUsers(List<UserImpl> users) {
                    ArrayList<User> addList = new ArrayList<User>();
                    ArrayList<User> updateList = new ArrayList<User>();
                    for (UserImpl user : users) {
                        // The cache is read before insertUsers below. If the insert ran first,
                        // every user would look existing and all of them would be reported as
                        // updates.
                        UserImpl oldUserObject = mUserCache.findUserByOpenId(user.openId());
                        // Boxed with Long.valueOf so that remove(Object) is called instead of
                        // remove(int index).
                        pendingOpenIds.remove(Long.valueOf(user.openId()));
                        if (oldUserObject == null) {
                            addList.add(user);
                        } else {
                            updateList.add(user);
                        }
                    }
                    mUserCache.insertUsers(users);
                    if (!addList.isEmpty()) {
                        mEventPoster.post("com.alibaba.wukong.USER_ADD", addList, "app");
                    }
                    if (!updateList.isEmpty()) {
                        mEventPoster.post("com.alibaba.wukong.USER_UPDATED", updateList, "app");
                    }
                    // Caps the pending list: if 33 ids are still pending after this response, all
                    // of them are dropped, so they can be requested again.
                    if (pendingOpenIds.size() > PENDING_LIMIT) {
                        pendingOpenIds.clear();
                    }
                }
            });
        }
    }

    /**
     * 同步用户信息到本地库
     */
    public void syncUsers(List<OpenIdExModel> modelList) {
        // Null or empty input does nothing. In both branches, entries with a null or zero openId
        // are skipped.
        if (modelList == null || modelList.isEmpty()) {
            return;
        }

        // Stub mode follows the same rule as syncUser: missing users are created, and the tag is
        // raised only when the new one is strictly higher. No network call is made.
        if (!IMConstants.USER_AVAILABLE) {
            ArrayList<User> addList = new ArrayList<User>();
            ArrayList<User> updateList = new ArrayList<User>();
            for (OpenIdExModel openIdExModel : modelList) {
                if (openIdExModel.openId == null || openIdExModel.openId == 0) {
                    continue;
                }
                UserImpl user = mUserCache.findUserByOpenId(openIdExModel.openId);
                if (user == null) {
                    UserImpl u = new UserImpl();
                    u.mOpenId = openIdExModel.openId;
                    u.mTag = openIdExModel.tag;
                    if (mUserCache.insertUser(u) > 0) {
                        addList.add(u);
                    }
                } else if (openIdExModel.tag > user.version()) {
                    user.mTag = openIdExModel.tag;
                    if (mUserCache.insertUser(user) > 0) {
                        updateList.add(user);
                    }
                }
            }
            // Both events are posted even when their lists are empty.
            mEventPoster.post("com.alibaba.wukong.USER_ADD", addList, "app");
            mEventPoster.post("com.alibaba.wukong.USER_UPDATED", updateList, "app");
        }else {
            // Full-profile mode collects the ids that are absent or carry a strictly higher tag
            // and fetches them in one call. This path does not use pendingOpenIds, so the same id
            // can be requested while an earlier request is still running.
            List<Long> openIds = new ArrayList<Long>();
            for (OpenIdExModel openIdExModel : modelList) {
                if (openIdExModel.openId == null || openIdExModel.openId == 0) {
                    continue;
                }
                UserImpl user = mUserCache.findUserByOpenId(openIdExModel.openId);
                if (user == null || openIdExModel.tag > user.version()) {
                    openIds.add(openIdExModel.openId);
                }
            }

            if (!openIds.isEmpty()) {
                mUserRpc.getUsersByOpenIds(openIds, new Callback<List<UserImpl>>() {
                    @Override
                    public void onSuccess(List<UserImpl> data) {
                        handleUsers(data);
                    }

                    @Override
                    public void onException(String code, String reason) {
                        Log.e("UserUpdater", "get user profile error. " + code + " "
                                + reason);
                    }

                    @Override
                    public void onProgress(List<UserImpl> data, int progress) {
                    }

                    public void handleUsers(List<UserImpl> users) {
                        ArrayList<User> addList = new ArrayList<User>();
                        ArrayList<User> updateList = new ArrayList<User>();
                        for (UserImpl user : users) {
                            // Classified against the cache before the batch insert, with the same
                            // ordering reason as in syncUser.
                            UserImpl oldUserObject = mUserCache.findUserByOpenId(user.openId());
                            if (oldUserObject == null) {
                                addList.add(user);
                            } else {
                                updateList.add(user);
                            }
                        }
                        mUserCache.insertUsers(users);
                        if (!addList.isEmpty()) {
                            mEventPoster.post("com.alibaba.wukong.USER_ADD", addList, "app");
                        }
                        if (!updateList.isEmpty()) {
                            mEventPoster.post("com.alibaba.wukong.USER_UPDATED", updateList, "app");
                        }
                    }
                });
            }
        }

    }

    /**
     * convert MemberRoleModel to Member
     */
    public static Member convertMember(MemberRoleModel model) {
        // Builds a member straight from the model without touching the cache. A missing openIdEx
        // gives a user with id 0 and tag 0, and the role is passed to fromValue unchanged.
        if (model == null) {
            return null;
        }
        UserImpl user = new UserImpl();
        user.mOpenId = (model.openIdEx == null)? 0 : DataUtils.longOrZero(model.openIdEx.openId);
        user.mTag = (model.openIdEx == null)? 0 : DataUtils.longOrZero(model.openIdEx.tag);
        MemberImpl member = new MemberImpl();
        member.mUser = user;
        member.mRoleType = Member.RoleType.fromValue(model.role);
        return member;
    }

    /**
     * Builds an unread member from the model alone. The open id is stored on both the user and the
     * member, and is 0 when openIdEx is missing.
     */
    public static UnreadMember convertUnreadMember(UnReadMemberModel model) {
        if (model == null) {
            return null;
        }
        UserImpl user = new UserImpl();
        user.mOpenId = (model.openIdEx == null)? 0 : DataUtils.longOrZero(model.openIdEx.openId);
        user.mTag = (model.openIdEx == null)? 0 : DataUtils.longOrZero(model.openIdEx.tag);
        UnreadMemberImpl member = new UnreadMemberImpl();
        member.mUser = user;
        member.mStatus = Message.ReadStatus.fromValue(DataUtils.intOrZero(model.status));
        member.mOpenId = (model.openIdEx == null)? 0 : DataUtils.longOrZero(model.openIdEx.openId);
        return member;
    }

    /**
     * convert MemberRoleModel List to Member List
     * GroupMember has Role
     */
    public void convertMembers(List<MemberRoleModel> roleModels,
                               final Callback<List<Member>> callback) {
        // Null or empty input reports success with null, not with an empty list.
        if (roleModels == null || roleModels.size() == 0) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        // Stub mode converts each model directly and calls back before this method returns.
        if (!IMConstants.USER_AVAILABLE) {
            final List<Member> members = new ArrayList<Member>();
            for (MemberRoleModel roleModel : roleModels) {
                members.add(UserConverter.convertMember(roleModel));
            }
            if (callback != null) {
                callback.onSuccess(members);
            }
        }else {
            final List<Member> members = new ArrayList<Member>();
            final List<Long> openIds = new ArrayList<Long>();
            final Map<Long, Integer> openIdAndRoleMap = new HashMap<Long, Integer>();

            for (MemberRoleModel roleModel : roleModels) {
                // Entries without a usable open id are left out of the result entirely.
                if (roleModel.openIdEx == null
                        || roleModel.openIdEx.openId == null
                        || roleModel.openIdEx.openId == 0) {
                    continue;
                }
                UserImpl user = mUserCache.findUserByOpenId(roleModel.openIdEx.openId);
                // Any tag difference triggers a fetch here, not just a higher tag. With cached
                // version 5, tag 3 or tag 7 is fetched, and tag 5 uses the cached user.
                if (user == null || DataUtils.longOrZero(roleModel.openIdEx.tag) != user.version()) {
                    openIds.add(roleModel.openIdEx.openId);
                    // The role is kept by open id so it can be matched to the fetched user. A
                    // repeated id keeps its last role and appears twice in the request.
                    openIdAndRoleMap.put(roleModel.openIdEx.openId, roleModel.role);
                } else {
                    MemberImpl member = new MemberImpl();
                    member.mUser = user;
                    member.mRoleType = Member.RoleType.fromValue(roleModel.role);
                    members.add(member);
                }
            }

            // If every member was found in the cache, the callback runs before this method
            // returns.
            if (openIds.isEmpty()) {
                if (callback != null) {
                    callback.onSuccess(members);
                }
            } else {
                mUserRpc.getUsersByOpenIds(openIds, new Callback<List<UserImpl>>() {
                    @Override
                    public void onSuccess(List<UserImpl> data) {
                        handleUsers(data);
                    }

                    @Override
                    public void onException(String code, String reason) {
                        Log.e(TAG, "get user profile error. " + code + " " + reason);
                        // On failure the callback receives only the error, and members already
                        // built from the cache are not delivered.
                        if (callback != null) {
                            callback.onException(code, reason);
                        }
                    }

                    @Override
                    public void onProgress(List<UserImpl> data, int progress) {
                    }

                    public void handleUsers(List<UserImpl> users) {
                        ArrayList<User> addList = new ArrayList<User>();
                        ArrayList<User> updateList = new ArrayList<User>();
                        for (UserImpl user : users) {
                            // Fetched members are added after the cached ones, so the result lists
                            // cache hits in input order, then fetched users in response order.
                            MemberImpl member = new MemberImpl();
                            member.mUser = user;
                            member.mRoleType = Member.RoleType.fromValue(openIdAndRoleMap.get(user.openId()));
                            members.add(member);
                            //这部分类似于userConvert, 直接用userCache
                            UserImpl oldUserObject = mUserCache.findUserByOpenId(user.openId());
                            if (oldUserObject == null) {
                                addList.add(user);
                            } else {
                                updateList.add(user);
                            }
                        }
                        // The lookups above must come before this insert so that new users and
                        // existing users are told apart.
                        mUserCache.insertUsers(users);
                        if (!addList.isEmpty()) {
                            mEventPoster.post("com.alibaba.wukong.USER_ADD", addList, "app");
                        }
                        if (!updateList.isEmpty()) {
                            mEventPoster.post("com.alibaba.wukong.USER_UPDATED", updateList, "app");
                        }

                        // The callback runs only after the cache is written and both events are
                        // posted.
                        if (callback != null) {
                            callback.onSuccess(members);
                        }
                    }
                });
            }
        }

    }

    /**
     * convert UnreadMemberModel List to UnreadMember List
     */
    public void convertUnreadMembers(List<UnReadMemberModel> memberModels,
            final Callback<List<UnreadMember>> callback) {
        // Null or empty input reports success with null.
        if (memberModels == null || memberModels.size() == 0) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        if (!IMConstants.USER_AVAILABLE) {
            final List<UnreadMember> unreadMembers = new ArrayList<UnreadMember>();
            for (UnReadMemberModel model : memberModels) {
                unreadMembers.add(UserConverter.convertUnreadMember(model));
            }
            if (callback != null) {
                callback.onSuccess(unreadMembers);
            }
        }else {
            final List<UnreadMember> members = new ArrayList<UnreadMember>();
            final List<Long> openIds = new ArrayList<Long>();
            final Map<Long, Integer> openIdAndStatusMap = new HashMap<Long, Integer>();

            for (UnReadMemberModel model : memberModels) {
                // Models without openIdEx or with a zero open id are left out of the result.
                if (model.openIdEx != null) {
                    long openId = DataUtils.longOrZero(model.openIdEx.openId);
                    if (openId != 0) {
                        UserImpl user = mUserCache.findUserByOpenId(openId);
                        // Uses the same any-difference tag rule as convertMembers: a cached user
                        // is used only when its version equals the model's tag.
                        if (user == null || DataUtils.longOrZero(model.openIdEx.tag) != user.version()) {
                            openIds.add(openId);
                            // The status is stored as an int and turned back into a ReadStatus
                            // when the fetched user arrives.
                            openIdAndStatusMap.put(openId, DataUtils.intOrZero(model.status));
                        } else {
                            UnreadMemberImpl member = new UnreadMemberImpl();
                            member.mUser = user;
                            member.mStatus = Message.ReadStatus.fromValue(DataUtils
                                    .intOrZero(model.status));
                            members.add(member);
                        }
                    }
                }
            }

            if (openIds.isEmpty()) {
                if (callback != null) {
                    callback.onSuccess(members);
                }
            } else {
                mUserRpc.getUsersByOpenIds(openIds, new Callback<List<UserImpl>>() {
                    @Override
                    public void onSuccess(List<UserImpl> data) {
                        handleUsers(data);
                    }

                    @Override
                    public void onException(String code, String reason) {
                        Log.e(TAG, "get user profile error. " + code + " " + reason);
                        if (callback != null) {
                            callback.onException(code, reason);
                        }
                    }

                    @Override
                    public void onProgress(List<UserImpl> data, int progress) {
                    }

                    public void handleUsers(List<UserImpl> users) {
                        ArrayList<User> addList = new ArrayList<User>();
                        ArrayList<User> updateList = new ArrayList<User>();
                        for (UserImpl user : users) {
                            UnreadMemberImpl member = new UnreadMemberImpl();
                            member.mUser = user;
                            // The status comes from the map filled before the fetch, keyed by the
                            // user's open id.
                            member.mStatus = Message.ReadStatus.fromValue(
                                    openIdAndStatusMap.get(user.openId()));
                            members.add(member);
                            UserImpl oldUserObject = mUserCache.findUserByOpenId(user.openId());
                            if (oldUserObject == null) {
                                addList.add(user);
                            } else {
                                updateList.add(user);
                            }
                        }
                        mUserCache.insertUsers(users);
                        if (!addList.isEmpty()) {
                            mEventPoster.post("com.alibaba.wukong.USER_ADD", addList, "app");
                        }
                        if (!updateList.isEmpty()) {
                            mEventPoster.post("com.alibaba.wukong.USER_UPDATED", updateList, "app");
                        }
                        if (callback != null) {
                            callback.onSuccess(members);
                        }
                    }
                });
            }
        }
    }

    /**
     * 该方法不从网络查找数据，所以转换的MessageReceiver中，未读状态只返回未读、已读或未送达
     */
    public static MessageReceiver convertMessageReceiver(MemberMessageStatusModel model) {
        // Unlike convertMember, a missing openIdEx returns null instead of a user with id zero.
        if (model == null || model.openIdEx == null) {
            return null;
        }
        UserImpl user = new UserImpl();
        user.mOpenId = DataUtils.longOrZero(model.openIdEx.openId);
        user.mTag = DataUtils.longOrZero(model.openIdEx.tag);
        MessageReceiverImpl receiver = new MessageReceiverImpl();
        receiver.mUser = user;
        receiver.mStatus = convertReadStatus(model);
        return receiver;
    }

    /**
     * Gives READ when status equals READ's type value, otherwise UNREAD when reachStatus is 2, and
     * UNDELIVERED in every other case, including a null model. For example, a status that is not
     * READ with reachStatus 1 gives UNDELIVERED.
     */
    private static Message.ReadStatus convertReadStatus(
            MemberMessageStatusModel model) {
        Message.ReadStatus readStatus = Message.ReadStatus.UNDELIVERED;
        if (model != null) {
            int status = DataUtils.intOrZero(model.status);
            int reachStatus = DataUtils.intOrZero(model.reachStatus);
            // Status is checked first, so a READ status wins whatever reachStatus holds.
            if (status == Message.ReadStatus.READ.typeValue()) {
                readStatus = Message.ReadStatus.READ;
            } else if (reachStatus == 2) {
                readStatus = Message.ReadStatus.UNREAD;
            }
        }
        return readStatus;
    }

    public void convertMessageReceivers(List<MemberMessageStatusModel> memberModels,
            final Callback<List<MessageReceiver>> callback) {
        // Null or empty input reports success with null.
        if (memberModels == null || memberModels.size() == 0) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        if (!IMConstants.USER_AVAILABLE) {
            final List<MessageReceiver> members = new ArrayList<MessageReceiver>();
            for (MemberMessageStatusModel model : memberModels) {
                members.add(UserConverter.convertMessageReceiver(model));
            }
            if (callback != null) {
                callback.onSuccess(members);
            }
        }else {
            final List<MessageReceiver> members = new ArrayList<MessageReceiver>();
            final List<Long> openIds = new ArrayList<Long>();
            final Map<Long, Integer> openIdAndStatusMap = new HashMap<Long, Integer>();

            // Uses the same filtering and the same any-difference tag rule as
            // convertUnreadMembers.
            for (MemberMessageStatusModel model : memberModels) {
                if (model.openIdEx != null) {
                    long openId = DataUtils.longOrZero(model.openIdEx.openId);
                    if (openId != 0) {
                        UserImpl user = mUserCache.findUserByOpenId(openId);
                        if (user == null || DataUtils.longOrZero(model.openIdEx.tag) != user.version()) {
                            openIds.add(openId);
                            // The map holds the type value of the already converted status, so
                            // both branches share convertReadStatus, and the fetch branch turns it
                            // back with fromValue.
                            openIdAndStatusMap.put(openId, UserConverter.convertReadStatus(model)
                                    .typeValue());
                        } else {
                            MessageReceiverImpl member = new MessageReceiverImpl();
                            member.mUser = user;
                            member.mStatus = UserConverter.convertReadStatus(model);
                            members.add(member);
                        }
                    }
                }
            }

            if (openIds.isEmpty()) {
                if (callback != null) {
                    callback.onSuccess(members);
                }
            } else {
                mUserRpc.getUsersByOpenIds(openIds, new Callback<List<UserImpl>>() {
                    @Override
                    public void onSuccess(List<UserImpl> data) {
                        handleUsers(data);
                    }

                    @Override
                    public void onException(String code, String reason) {
                        Log.w(TAG, "get user profile error. " + code + " " + reason);
                        // Failure goes to the callback; receivers already built from the cache are
                        // not delivered.
                        if (callback != null) {
                            callback.onException(code, reason);
                        }
                    }

                    @Override
                    public void onProgress(List<UserImpl> data, int progress) {
                    }

                    public void handleUsers(List<UserImpl> users) {
                        ArrayList<User> addList = new ArrayList<User>();
                        ArrayList<User> updateList = new ArrayList<User>();
                        for (UserImpl user : users) {
                            MessageReceiverImpl member = new MessageReceiverImpl();
                            member.mUser = user;
                            // Cached receivers come first in the result, followed by fetched ones
                            // in response order.
                            member.mStatus = Message.ReadStatus.fromValue(openIdAndStatusMap.get(user.openId()));
                            members.add(member);
                            UserImpl oldUserObject = mUserCache.findUserByOpenId(user.openId());
                            if (oldUserObject == null) {
                                addList.add(user);
                            } else {
                                updateList.add(user);
                            }
                        }
                        // The cache is written only after each returned user has been sorted into
                        // new or existing.
                        mUserCache.insertUsers(users);
                        if (!addList.isEmpty()) {
                            mEventPoster.post("com.alibaba.wukong.USER_ADD", addList, "app");
                        }
                        if (!updateList.isEmpty()) {
                            mEventPoster.post("com.alibaba.wukong.USER_UPDATED", updateList, "app");
                        }
                        // The callback runs after the cache write and the events, with cached and
                        // fetched receivers together.
                        if (callback != null) {
                            callback.onSuccess(members);
                        }
                    }
                });
            }
        }
    }
}
