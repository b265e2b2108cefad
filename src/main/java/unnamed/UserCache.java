/*
 * Keeps users fetched from the IM user service in memory, in one process-wide instance, indexed
 * both by mobile number and by open id. The load methods answer from the maps when every requested
 * key is cached. Otherwise they ask the service for the missing keys, store the results, and pass
 * cached plus fetched users to the optional callback. fetchUsersByIds queries the service for any
 * non-empty id list, and cacheUsers stores users obtained elsewhere. When asked, each path
 * announces new data with a local ACTION_USER_LOADED broadcast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.User;
import com.alibaba.wukong.im.UserService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UserCache {

    /**
     * Intent action sent through LocalBroadcastManager, so only receivers in this app hear it; the
     * intent carries no extras.
     */
    public static final String ACTION_USER_LOADED = "user_load_succeed_action";

    /**
     * A user enters both maps together, and only if its mobile is non-empty.
     */
    private Map<String, User> usersByPhone;
    private Map<Long, User> usersById;
    private LocalBroadcastManager broadcastManager;

    private static UserCache instance;
    private static final Object LOCK = new Object();

    public interface UserLoadCallback {
        void onUsersLoaded(List<User> users);

        void onError(String errorCode, String error);
    }

    private UserCache(Context context) {
        usersByPhone = new ConcurrentHashMap<>();
        usersById = new ConcurrentHashMap<>();

        // Holds the broadcast manager of the application context, so the singleton keeps no
        // reference to the caller's context.
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    /**
     * Synchronized on LOCK, so the first context passed creates the single instance and later
     * contexts are ignored.
     */
    public static UserCache getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new UserCache(context);
            }
            return instance;
        }
    }

    public void loadUsersByIds(List<Long> ids, boolean notify) {
        loadUsersByIds(ids, null, notify);
    }

    /**
     * Only missing ids go to the service, as a de-duplicated list. Example: ids [5, 7, 7] with 5
     * cached put user 5 in ready and ask for [7]. The callback gets cached users first, then
     * fetched ones.
     */
    public void loadUsersByIds(List<Long> ids, UserLoadCallback callback, boolean notify) {
        final List<User> ready = new ArrayList<>();
        Set<Long> phones2load = new HashSet<>();
        for (Long id : ids) {
            User user = usersById.get(id);
            if (user == null) {
                phones2load.add(id);
            } else {
                ready.add(user);
            }
        }

        if (phones2load.size() == 0) {
            // When everything is cached, the callback runs on the caller's thread, and the
            // broadcast goes out whenever notify is set, even for an empty id list.
            if (callback != null) {
                callback.onUsersLoaded(ready);
            }

            if (notify) {
                broadcastUserLoaded();
            }
        } else {
            IMEngine.getIMService(UserService.class).listUsers(new Callback<List<User>>() {
                @Override
                public void onProgress(List<User> data, int progress) {

                }

                @Override
                public void onSuccess(List<User> data) {
                    // Fetched users without a mobile still reach the callback but are not cached,
                    // so the next call asks for them again.
                    if (data != null && data.size() > 0) {
                        for (User u : data) {
                            if (u != null && !TextUtils.isEmpty(u.mobile())) {
                                usersByPhone.put(u.mobile(), u);
                                usersById.put(u.openId(), u);
                            }
                        }
                    }
                    ready.addAll(data);
                    if (callback != null) {
                        callback.onUsersLoaded(ready);
                    }

                    // After a fetch, the broadcast is skipped when ready is empty.
                    if (notify && ready.size() > 0) {
                        broadcastUserLoaded();
                    }
                }

                @Override
                public void onException(String code, String reason) {
                    // On failure the callback sees only the error, not the users already found in
                    // the cache, and no broadcast is sent.
                    if (callback != null) {
                        callback.onError(code, reason);
                    }
                }
            }, new ArrayList<>(phones2load));
        }
    }

    public void loadUsersByPhones(List<String> phones, boolean notify) {
        loadUsersByPhones(phones, null, notify);
    }

    /**
     * Same flow as loadUsersByIds but keyed by phone number; the trailing false is passed to
     * listUsers as given.
     */
    public void loadUsersByPhones(List<String> phones, UserLoadCallback callback, boolean notify) {
        final List<User> ready = new ArrayList<>();
        Set<String> phones2load = new HashSet<>();
        for (String phone : phones) {
            User user = usersByPhone.get(phone);
            if (user == null) {
                phones2load.add(phone);
            } else {
                ready.add(user);
            }
        }

        if (phones2load.size() == 0) {
            if (callback != null) {
                callback.onUsersLoaded(ready);
            }
            if (notify) {
                broadcastUserLoaded();
            }
        } else {
            IMEngine.getIMService(UserService.class).listUsers(new Callback<List<User>>() {
                @Override
                public void onProgress(List<User> data, int progress) {

                }

                @Override
                public void onSuccess(List<User> data) {
                    if (data != null && data.size() > 0) {
                        for (User u : data) {
                            if (u != null && !TextUtils.isEmpty(u.mobile())) {
                                usersByPhone.put(u.mobile(), u);
                                usersById.put(u.openId(), u);
                            }
                        }
                    }
                    ready.addAll(data);
                    if (callback != null) {
                        callback.onUsersLoaded(ready);
                    }
                    if (notify && ready.size() > 0) {
                        broadcastUserLoaded();
                    }
                }

                @Override
                public void onException(String code, String reason) {
                    if (callback != null) {
                        callback.onError(code, reason);
                    }
                }
            }, new ArrayList<>(phones2load), false);
        }
    }

    /**
     * Skips the cache lookup and queries the service for the given ids. A null or empty list does
     * nothing, and the callback is then never called.
     */
    public void fetchUsersByIds(List<Long> ids, UserLoadCallback callback, boolean notify) {
        if (ids != null && ids.size() > 0) {
            IMEngine.getIMService(UserService.class).listUsers(new Callback<List<User>>() {
                @Override
                public void onProgress(List<User> data, int progress) {

                }

                @Override
                public void onSuccess(List<User> data) {
                    if (data != null && data.size() > 0) {
                        for (User user : data) {
                            if (user != null && !TextUtils.isEmpty(user.mobile())) {
                                usersByPhone.put(user.mobile(), user);
                                usersById.put(user.openId(), user);
                            }
                        }
                        // Here the broadcast needs a non-empty result, and the callback gets the
                        // service's list as returned, including users that were not cached.
                        if (notify) {
                            broadcastUserLoaded();
                        }
                    }

                    if (callback != null) {
                        callback.onUsersLoaded(data);
                    }
                }

                @Override
                public void onException(String code, String reason) {
                    if (callback != null) {
                        callback.onError(code, reason);
                    }
                }
            }, ids);
        }
    }

    /**
     * Stores users from elsewhere under the same rules as a fetch: nulls and users with an empty
     * mobile are skipped, and the broadcast goes out only for a non-empty list.
     */
    public void cacheUsers(List<User> data, boolean notify) {
        if (data != null && data.size() > 0) {
            for (User user : data) {
                if (user != null && !TextUtils.isEmpty(user.mobile())) {
                    usersByPhone.put(user.mobile(), user);
                    usersById.put(user.openId(), user);
                }
            }

            if (notify) {
                broadcastUserLoaded();
            }
        }
    }

    private void broadcastUserLoaded() {
        Intent i = new Intent(ACTION_USER_LOADED);
        broadcastManager.sendBroadcast(i);
    }

    public User getUserByPhone(String phoneNumber) {
        // ConcurrentHashMap rejects null keys, so this guard returns null for null or empty
        // numbers instead of throwing.
        return TextUtils.isEmpty(phoneNumber) ? null : usersByPhone.get(phoneNumber);
    }

    public User getUserById(long uid) {
        // Returns null for an id that is not cached yet; no fetch is started.
        return usersById.get(uid);
    }

}
