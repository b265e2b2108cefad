/*
 * Shows a conversation's members as a horizontal row of avatars, with a divider that scales in
 * once members arrive. bind starts a background load on a single-thread executor. Member ids
 * stored in the settings are resolved through UserCache; when none are stored, the members are
 * fetched through ConversationMemberCache and only users with a mobile number are kept. Either way
 * the users go to showUsers, which posts them to the main looper, where MembersHandler sorts them,
 * adds them to the adapter and reveals the divider. The comparator sorts by the conversationId set
 * through setConversationId, not the id read in bind.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.User;
import com.sytefen.HaloApplication;
import com.sytefen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MemberListHolder extends BaseMemberHolder {

	private static final String TAG = "MemberListHolder";
	private RecyclerView recyclerView;
	private View divider;
	
	private MemberAdapter adapter = new MemberAdapter();
	private Context context;
	private long conversationId;
	private ThreadPoolExecutor executor;
	/**
	 * Set before the first load is submitted and not cleared here, so later bind calls on this
	 * holder start no new load.
	 */
	private boolean loading;
	/**
	 * Armed by MembersHandler when members arrive. revealDivider consumes it, so the animation
	 * plays once each time it is armed.
	 */
	private boolean dividerShown;
	
	private AppComponent uidCache;
	private Animation animation;
	
	public MemberListHolder(View itemView) {
		super(itemView);
		
		bindViews();
		context = itemView.getContext();
		// Zero core threads and at most one worker thread, which ends after 1000 ms idle, with a
		// queue that holds one pending task.
		executor = new ThreadPoolExecutor(0, 1, 1000, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1));
		uidCache = HaloApplication.getInstance().getSettings();
		
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		recyclerView.setAdapter(adapter);
		
		// Scales from zero to full size around the view's centre over 500 ms.
		animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
	}

	private void bindViews() {
		recyclerView = (RecyclerView) itemView.findViewById(R.id.member_list_view_recyclerview);
		divider = itemView.findViewById(R.id.member_list_divider);
	}
	
	@Override
	public void bind(@NonNull ListItemModel model) {
		MembersListModel conversation = (MembersListModel) model;
		final String conversitionId = conversation.getConversationId();
		try {
			// A conversation id that does not parse as a long is logged and skipped, and the
			// adapter keeps its previous id.
			adapter.setConversationId(Long.valueOf(conversitionId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		revealDivider();

        if (!loading) {
        	loading = true;
        	executor.execute(new Runnable() {
                @Override
        		public void run() {
                    ArrayList<String> mListUids = (ArrayList<String>) uidCache.getMemberUids(conversitionId);
                    if (mListUids != null && mListUids.size() != 0) {
						ArrayList<Long> ids = new ArrayList<Long>(mListUids.size());
						for (String userId : mListUids) {
							// Every stored uid must parse as a long; the ids are then resolved to
							// users by UserCache.
							ids.add(Long.valueOf(userId));
						}
						loadUsers(ids);
					} else {
						ConversationMemberCache.getInstance(context).loadMembers(conversitionId, new ConversationMemberCache.MembersCallback() {
							@Override
							public void onMembers(List<Member> members) {
								if (members != null && members.size() > 0) {
									List<User> users = new ArrayList<User>(members.size());
									for (Member member : members) {
										if (member != null && member.user() != null && !TextUtils.isEmpty(member.user().mobile())) {
											users.add(member.user());
										}
									}
									showUsers(users);
								}
							}
						});
					}
                }
        	});
		}
	}

	private void revealDivider() {
		if (dividerShown) {
			dividerShown = false;
			divider.setVisibility(View.VISIBLE);
			divider.startAnimation(animation);
		}
	}

	private void loadUsers(List<Long> ids) {
		UserCache helper = UserCache.getInstance(context);
		helper.loadUsersByIds(ids, new UserCache.UserLoadCallback() {
			@Override
			public void onUsersLoaded(List<User> users) {
				if (users != null && users.size() > 0) {
					showUsers(users);
				}
			}
			@Override
			public void onError(String errorcode, String reason) { /* IGNORE */ }
		}, false);
	}

	private void showUsers(List<User> users) {
		Handler handler = new MembersHandler(Looper.getMainLooper());
		Message msg = Message.obtain(handler, 0, users);
		// Callbacks may run off the main thread, so the users are posted to a handler on the main
		// looper. They are delivered there after 100 ms, where the adapter can be changed.
		handler.sendMessageDelayed(msg, 100);
	}

	@Override
    public void recycle() {
        
    }
    
    public void setConversationId(long conversationId) {
    	this.conversationId = conversationId;
    }

	public void clearMembers() {
		adapter.clearMembers();
	}

	class MembersHandler extends Handler {
		private MembersHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			List<User> users = (List<User>) msg.obj;
			if (users.size() > 0) {
				// the user whose id matches the stored id comes first, the rest ascend by id
				Collections.sort(users, new Comparator() {
					@Override
					public int compare(Object first, Object second) {
						return compareUsers((User) first, (User) second);
					}
					public int compareUsers(User lhs, User rhs) {
						if (lhs.openId() == conversationId) {
							return -1;
						} else if (rhs.openId() == conversationId) {
							return 1;
						} else if (lhs.openId() < rhs.openId()) {
							return -1;
						} else {
							return 1;
						}
					}
				});
				// Arming the flag just before revealDivider makes the divider appear with the
				// first non-empty member list.
				dividerShown = true;
				adapter.addMembers(users);
				revealDivider();
			}
		}
	}
	
}
