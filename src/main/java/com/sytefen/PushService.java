/*
 * Background service that reacts to local broadcasts about messages, logout and kick-out, added
 * conversations, send results and panel refreshes, and passes results on to the bound activity.
 * The activity is held through a weak reference in the binder, so each receiver acts on it only
 * while it is still alive. Incoming messages are filtered and split into new-conversation and
 * reply messages, and a change listener is attached to the first message's conversation. When that
 * listener fires, the service either opens an incoming-call screen or counts the message as unread
 * and posts a notification or an in-app alert. Receivers are registered once, on the first bind or
 * start command, and unregistered in onDestroy.
 */
package com.sytefen;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.User;
import com.sytefen.sender.OfflineManager;
import com.sytefen.view.NotifyInfoDialog;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AlertNotifier;
import unnamed.AppComponent;
import unnamed.AppPreferences;
import unnamed.AudioPathResolver;
import unnamed.ConversationMemberCache;
import unnamed.ConversationUnreadManager;
import unnamed.CurrentUserHelper;
import unnamed.Logger;
import unnamed.NotificationHelper;
import unnamed.UserCache;

public class PushService extends Service {
	private static final String TAG = "PushService";

	/**
	 * Binder returned from onBind, through which the bound client hands over its activity. The
	 * weak reference lets that activity be collected once it is gone, so every reader checks both
	 * the reference and its referent for null.
	 */
	public static class ActivityBinder extends Binder {
		private WeakReference<HaloActivity> activityRef;

		public void setActivity(HaloActivity haloActivity) {
			activityRef = new WeakReference<HaloActivity>(haloActivity);
		}
	}

	private ActivityBinder        activityBinder       = new ActivityBinder();
	/**
	 * Ensures registerReceivers registers each receiver only once, however many binds and start
	 * commands arrive.
	 */
	private boolean               registered;
	/**
	 * Holds per-conversation change listeners; logout removes them all.
	 */
	private AppComponent          conversationWatcher  = HaloApplication.getInstance().getSettings();
	/**
	 * Unread-count store, fetched lazily in onBind and onStartCommand; notifyMessage and
	 * sessionListReceiver read it.
	 */
	private ConversationUnreadManager conversationStore;
	/**
	 * Replaced on each call to watchConversations; the watcher keeps the listeners that were
	 * actually registered.
	 */
	private AppComponent.ConversationListener<List<String>> conversationListener;

	@Override
	public IBinder onBind(Intent intent) {
		// Registration also happens here because the service can be bound without ever being
		// started.
		registerReceivers();

		if (null == conversationStore) {
			conversationStore = ConversationUnreadManager.getInstance();
		}

		return activityBinder;
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId) {
		registerReceivers();

		if (null == conversationStore) {
			conversationStore = ConversationUnreadManager.getInstance();
		}

		// START_STICKY has the system recreate the service after it is killed, and the new
		// instance registers its receivers again in this method.
		return START_STICKY;
	}

	private void registerReceivers() {
		if (!registered) {
			registered = true;
			// Register the message listener receiver.
			IntentFilter intentFilter = new IntentFilter();
			// All three message actions reach messageReceiver, but only the add action leads to
			// any work there.
			intentFilter.addAction("com.alibaba.wukong.MESSAGE_ADD");
			intentFilter.addAction("com.alibaba.wukong.MESSAGE_DELETED");
			intentFilter.addAction("com.alibaba.wukong.MESSAGE_UPDATED");
			LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, intentFilter);

			IntentFilter intentFilter1 = new IntentFilter();
			intentFilter1.addAction("com.alibaba.wukong.auth.LOGOUT");
			intentFilter1.addAction("com.alibaba.wukong.auth.KICKOUT");
			LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, intentFilter1);

			// App-level actions: opening a conversation from the session list, a panel refresh and
			// a failed send each have their own receiver.
			IntentFilter hasOfflineFilter = new IntentFilter("halo_update_session_list");
			LocalBroadcastManager.getInstance(this).registerReceiver(sessionListReceiver, hasOfflineFilter);
			IntentFilter cleanImageModelFilter = new IntentFilter("clean_image_model");
			LocalBroadcastManager.getInstance(this).registerReceiver(cleanImageModelReceiver, cleanImageModelFilter);
			IntentFilter savehasOfflineError = new IntentFilter("action_send_ding_error");
			LocalBroadcastManager.getInstance(this).registerReceiver(sendErrorReceiver, savehasOfflineError);
			IntentFilter conversationAddFilter = new IntentFilter();
			conversationAddFilter.addAction("com.alibaba.wukong.CONVERSATION_ADDED");
			LocalBroadcastManager.getInstance(this).registerReceiver(conversationAddReceiver, conversationAddFilter);

		}
	}

	private BroadcastReceiver cleanImageModelReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Asks the bound activity, if it is still alive, to refresh its panel.
			if (null != activityBinder.activityRef) {
				HaloActivity haloActivity = activityBinder.activityRef.get();
				if (null != haloActivity) {
					haloActivity.refreshPanel();
				}
			}
		}

	};

	private BroadcastReceiver conversationAddReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logDebug(TAG, "converstionReceiver:" + intent);
			// Only a List in the data extra is forwarded to the activity; any other value is
			// ignored.
			Serializable serializable = intent.getSerializableExtra("data");

			if (null != serializable && serializable instanceof List) {
				List<Conversation> conversationList = (List<Conversation>) serializable;
				if (null != activityBinder.activityRef) {
					HaloActivity haloActivity = activityBinder.activityRef.get();
					if (null != haloActivity) {
						haloActivity.updateConversations(conversationList);
					}
				}
			}
		}
	};

	/**
	 * Logout and kick-out are handled the same way: stored preferences, conversation listeners and
	 * offline data are cleared, the bound activity is finished, and the login screen is opened.
	 * Only a kick-out also shows a toast.
	 */
	private BroadcastReceiver authReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// clear all credentials from preferences
			AppPreferences.getInstance(PushService.this).clear();
			// 取消登录的时候，对于去除所有的 对话订阅
			conversationWatcher.removeAll();

			OfflineManager.getInstance(PushService.this).clear();

			if ("com.alibaba.wukong.auth.KICKOUT".equals(intent.getAction())) {
				Toast.makeText(PushService.this, getResources().getString(R.string.kickout),
						Toast.LENGTH_SHORT).show();
			}

			if (null != activityBinder.activityRef) {
				HaloActivity halo = activityBinder.activityRef.get();
				if (null != halo && !halo.isFinishing()) {
					halo.finish();
				}
			}

			// start login page activity
			Intent intentLogout = new Intent();
			intentLogout.setClass(PushService.this, LoginActivity.class);
			// The receiver context is not an activity, so NEW_TASK is needed to start one;
			// CLEAR_TOP removes any screens above an existing login activity.
			intentLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentLogout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentLogout);

		}

	};
	/**
	 * 需要订阅这个消息所在的对话变化的数据。
	 *
	 * @param list 消息列表
	 */
	private void watchConversations(List<Message> list) {
		// only one
		for (Message message : list) {
			// The loop ends at the first message whose conversation has an id, so only one
			// conversation is watched per broadcast. Messages without a conversation are skipped.
			final Conversation conversation = message.conversation();
			// 如果没有回话信息
			if (null == conversation || TextUtils.isEmpty(conversation.conversationId())) {
				continue;
			}

			final Message m = message;
			// The listener captures final copies of the conversation and message and runs later,
			// whenever the watcher reports a change for this conversation id.
			conversationListener = new AppComponent.ConversationListener<List<String>>() {
				@Override
				public void onConversationChanged(List<String> data) {
					// An empty change list fetches the conversation's newest message, loads its
					// sender and hands both to dispatchMessage. A non-empty list sends the
					// captured message straight to notifyMessage, which loads the sender itself.
					if (null == data || 0 == data.size()) {
						conversation.listNextMessages(null, 1, new Callback<List<Message>>() {

							@Override
							public void onSuccess(List<Message> data) {
								if (null == data || data.size() == 0) {
									Logger.logDebug("notification", "conversation no data");
									return;
								}
								// Only the first returned message is used, matching the count of 1
								// passed to listNextMessages.
								Long sendId = data.get(0).senderId();
								List<Long> ids = new ArrayList<Long>(1);
								ids.add(sendId);

								// The single sender id goes into a one-element list because the
								// cache looks users up in batches.
								UserCache.getInstance(PushService.this).fetchUsersByIds(ids, new UserCache.UserLoadCallback() {

									@Override
									public void onUsersLoaded(List<User> users) {
										if (null == users || users.size() <= 0) {
											return;
										}
										dispatchMessage(users.get(0), m);
									}

									@Override
									public void onError(String errCode, String errMsg) {}
								}, false);

							}

							@Override
							public void onProgress(List<Message> data, int progress) {
							}

							@Override
							public void onException(String code, String reason) {
								Logger.logDebug(TAG, "conversation list exception: "
										+ "  code: " + code
										+ "   reason: " + reason);
							}

						});
						// Runs right after the asynchronous fetch starts, not when it finishes,
						// and reloads this conversation's member cache.
						clearConversation(conversation.conversationId());
					} else {
						notifyMessage(null, m, true);
					}
				}
			};

			// The listener is keyed by conversation id; the break then stops the loop after the
			// first usable message.
			conversationWatcher.addConversationListener(conversation.conversationId(), conversationListener);
			break;
		}
	}

	/**
	 * 收到了一条新的消息
	 */
	private void dispatchMessage(User user, Message m) {
		// Tag 1 marks a new-conversation message. The call screen opens when no live activity is
		// bound or the app is not in the foreground; otherwise only an alert plays. Any other tag
		// goes to notifyMessage with the known user.
		if (m.tag() == 1L) {
			if (null == activityBinder.activityRef
					|| null == activityBinder.activityRef.get()
					|| activityBinder.activityRef.get().isFinishing()
					|| (!activityBinder.activityRef.get().isFinishing() && !isAppInForeground())) {
				showIncomingCall(user, m);
			} else {
				AlertNotifier.getInstance(this).showAlert(false);
			}
		} else {
			notifyMessage(user, m, false);
		}
	}
	public boolean isAppInForeground() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Compares the top task's package with this app's. When no task is reported, it returns
		// true and callers treat the app as visible.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				return false;
			}
		}

		return true;
	}

	private void showIncomingCall(User user, Message m) {
		// An empty stored nickname, as after logout clears the preferences, stops the call screen
		// from opening.
		if (TextUtils.isEmpty(AppPreferences.getInstance(this).getUserNickname())) {
			return;
		}

		Intent intent = new Intent(PushService.this, IncomingActivity.class);
		intent.putExtra("key_user_name", user.nickname());
		intent.putExtra("key_phone_number", user.mobile());
		intent.putExtra("key_user_avatar", AudioPathResolver.resolve(user.avatar()));

		intent.putExtra("pushed_message", m);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NEW_TASK is needed to start an activity from a service; CLEAR_TASK empties the task so
		// the call screen is its only activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Counts the message as unread, broadcasts a refresh, then alerts the user. indetail is true
	 * only when the bound activity is alive, in the foreground and showing this message's
	 * conversation, and it is passed to both the notifier and the alerter.
	 */
	private void notifyMessage(final User user, final Message m, final boolean shouldRefreshUser) {
		// 不管是否activity等于null，都需要统计未读消息数
		int unreadCount = conversationStore.getUnreadCount(m.conversation());
		// The count is raised only when the store reports a non-negative count for the
		// conversation.
		if (unreadCount >= 0) {
			conversationStore.incrementUnread(m.conversation());
		}

		Intent intent = new Intent();
		// The refresh is broadcast before the nickname check, so lists update even when no alert
		// follows.
		intent.setAction("action_refresh");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

		boolean indetail = false;
		if (null != activityBinder.activityRef) {
			final HaloActivity activity = activityBinder.activityRef.get();

			// The id is compared before the empty-tag check; a null panel tag reaches equals as
			// its argument and gives false.
			if (null != activity
					&& !activity.isFinishing()
					&& m.conversation().conversationId().equals(activity.getPanelTag())
					&& !TextUtils.isEmpty(activity.getPanelTag())
					&& isAppInForeground()) {

				indetail = true;
			}
		}

		if (TextUtils.isEmpty(AppPreferences.getInstance(this).getUserNickname())) {
			return;
		}

		// When the user is already known, as from dispatchMessage, the notification is shown
		// directly without the desktop versus in-app choice below.
		if (null != user) {
			NotificationHelper.getInstance(this).showNotification(user, m,indetail);
			return;
		}

		final boolean finalIndetail = indetail;
		// 用户未知时，先按发送者id加载用户
		List<Long> ids = new ArrayList<Long>(1);
		ids.add(m.senderId());
		// shouldRefreshUser picks fetchUsersByIds over loadUsersByIds. Both callbacks then show a
		// system notification when no live activity is in the foreground and an alert otherwise.
		if (shouldRefreshUser) {
			UserCache.getInstance(this).fetchUsersByIds(ids, new UserCache.UserLoadCallback() {
				@Override
				public void onUsersLoaded(List<User> users) {
					if (null != users && users.size() > 0) {
						if (null == activityBinder.activityRef
								|| null == activityBinder.activityRef.get()
								|| activityBinder.activityRef.get().isFinishing()
								|| (!activityBinder.activityRef.get().isFinishing()
								&& !isAppInForeground())) {
							// 在桌面状态，通知用户
							NotificationHelper.getInstance(PushService.this)
									.showNotification(users.get(0), m, finalIndetail);
						}else {
							// 在应用中的有新消息的时候，显示声音和振动
							AlertNotifier.getInstance(PushService.this).showAlert(finalIndetail);
						}
					}
				}

				@Override
				public void onError(String errCode, String errMsg) {

				}
			}, false);
		}else {
			UserCache.getInstance(this).loadUsersByIds(ids, new UserCache.UserLoadCallback() {

				@Override
				public void onUsersLoaded(List<User> users) {
					if (null != users && users.size() > 0) {
						if (null == activityBinder.activityRef
								|| null == activityBinder.activityRef.get()
								|| activityBinder.activityRef.get().isFinishing()
								|| (!activityBinder.activityRef.get().isFinishing()
								&& !isAppInForeground())) {
							// 在桌面状态，通知用户
							NotificationHelper.getInstance(PushService.this)
									.showNotification(users.get(0), m, finalIndetail);
						} else {
							// 在应用中的有新消息的时候，显示声音和振动
							AlertNotifier.getInstance(PushService.this).showAlert(finalIndetail);
						}
					}
				}

				@Override
				public void onError(String errCode, String errMsg) {
				}
			}, false);
		}
	}

	private void clearConversation(String cid) {
		// Loads the member cache for conversation cid with no callback; it is called wherever a
		// message or an opened conversation names a conversation.
		ConversationMemberCache.getInstance(this).loadMembers(cid, null);
	}

	// 重大消息处理
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.logDebug(TAG, "MessageReceiver:action:" + action);
			if ("com.alibaba.wukong.MESSAGE_ADD".equals(action)) {
				Serializable serializable = intent.getSerializableExtra("data");

				HaloActivity haloActivity = null;

				if (null != activityBinder.activityRef) {
					haloActivity = activityBinder.activityRef.get();
				}

				// The list carried by the intent is edited in place.
				if (serializable instanceof List) {
					List<Message> messageList = (List<Message>)serializable;

					// 去除空消息和已标记的新对话消息
					for (int i = 0; i < messageList.size(); i++) {
						// Null messages and new-conversation messages already marked handled
						// (privateTag 1) are removed, and i steps back so the element that shifts
						// into slot i is also checked. For example, with [null, a], index 0 is
						// removed, i becomes -1 then 0, and a is checked.
						Message m = messageList.get(i);
						if (null == m 
								|| (m.tag() == 1 && m.privateTag() == 1)) {
							messageList.remove(i);
							i--;
						}
					}

					// Nothing more happens for an empty list or for a single message sent by the
					// current user.
					if (messageList.size() == 0 || (messageList.size() == 1 && CurrentUserHelper.isSelfMessage(PushService.this, messageList.get(0)))) {
						return;
					}

					List<Conversation> newConversationlist = new ArrayList<Conversation>();
					List<Message>newReplyList=new ArrayList<Message>();
					for ( Message m : messageList) {
						if (null == m || null == m.conversation()) {
							continue;
						}

						// 加载对话的成员缓存
						clearConversation(m.conversation().conversationId());

						// Marking privateTag 1 means a later delivery of the same message is
						// dropped by the filter above.
						if (m.tag() == 1L) {
							newConversationlist.add(m.conversation());

							// 标记为已处理
							if (m.privateTag() != 1L) {
								m.updatePrivateTag(1L);
							}
						}else {
							newReplyList.add(m);
						}

						//如果当前界面出于该conversation界面，则发送callback
						if (null != haloActivity && !haloActivity.isFinishing()) {
							// When the current message belongs to the open panel, the activity
							// gets every reply gathered so far in this loop, including replies
							// from earlier iterations.
							if (m.conversation().conversationId().equals(haloActivity.getPanelTag())
									&& !TextUtils.isEmpty(haloActivity.getPanelTag())) {
								haloActivity.broadcastNewMessages(newReplyList);
							}
						}
					}

					// 监控接受到消息对应的对话变化
					watchConversations(messageList);

					if (null != haloActivity) {
						// The activity is updated even when the list of new conversations is
						// empty.
						haloActivity.updateConversations(newConversationlist);
					}
				}

			} else if ("com.alibaba.wukong.MESSAGE_UPDATED".equals(action)) {
			}
		}

	};

	private BroadcastReceiver sessionListReceiver = new BroadcastReceiver() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Retry intents are ignored. With a live bound activity, a two-second state-0 dialog
			// is shown. If key_data holds a Conversation, its unread count is cleared, it is
			// opened in the activity and its members are reloaded.
			if (null == intent) {
				return;
			}

			if (intent.getBooleanExtra("send_conversation_from_retry", false)) {
				return;
			}

			if (null != activityBinder.activityRef) {
				HaloActivity haloActivity = activityBinder.activityRef.get();
				if (null == haloActivity || haloActivity.isFinishing()) {
					return;
				}
				new NotifyInfoDialog(haloActivity).showWithState(0,2000L);
				Serializable serializable = intent.getSerializableExtra("key_data");
				if (null != serializable && serializable instanceof Conversation) {
					Conversation conversation = (Conversation)serializable;
					conversationStore.clearUnread(conversation);
					haloActivity.showConversation(conversation);
					clearConversation(conversation.conversationId());
				}
			}
		}
	};
	private BroadcastReceiver sendErrorReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent) {
				return;
			}

			// Uses the same retry and activity checks as sessionListReceiver, then shows a
			// two-second state-1 dialog and makes the panel visible.
			if (intent.getBooleanExtra("send_conversation_from_retry", false)) {
				return;
			}

			if (null != activityBinder.activityRef) {
				HaloActivity haloActivity = activityBinder.activityRef.get();
				if (null == haloActivity || haloActivity.isFinishing()) {
					return;
				}
				new NotifyInfoDialog(haloActivity).showWithState(1,2000L);
				haloActivity.setPanelVisible(true);
			}
		}
	};

	@Override
	public void onDestroy() {
		// Unregisters all six receivers added in registerReceivers, then stops the AppComponent
		// instance for this context.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cleanImageModelReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionListReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sendErrorReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(conversationAddReceiver);

		AppComponent.getInstance(this).stop();


		super.onDestroy();
	}
}
