/*
 * Schedules requests on one Looper thread. run() has to be running on its own thread before the
 * other public methods are used, because most of them post closures through mResponsePoster, which
 * run() creates, and the shared sets and maps are changed inside those closures. Pending requests
 * wait per group until doCheckForRunningRequests starts the best-ordered ones from unpaused
 * groups, up to the concurrency limit, by running the command stored on each. That check runs 50
 * ms after each change. When a running request finishes while its group is paused, its response is
 * parked and posted later, when the group resumes or the request leaves it.
 */
package com.alibaba.doraemon.impl.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.doraemon.request.Request;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

/**
 * 请求消息管理器
 * 
 */
public class RequestQueue implements Runnable {
	/**
	 * Tag key under which execute stores each request's command, read back by
	 * doCheckForRunningRequests.
	 */
	private static final int CommandTag = 952795270;

    /**
     * Paused by run() before any posted closure is handled; pauseRequset moves requests into it.
     */
    private static final String DefaultPausedReqeustGroup = "default_paused";
    /**
     * Group used whenever a request's own group name is null or empty.
     */
    private static final String DefaultReqeustGroup = "default";

    private static final boolean isDynamicallyCache = true;

	/**
	 * Posted through timerExec, which cancels a still-pending copy first, so several changes
	 * within 50 ms lead to a single scheduling pass.
	 */
	private Runnable mCheckingCommand = new Runnable() {
		@Override
		public void run() {
			doCheckForRunningRequests();
		}
	};

	/**
	 * Requests in unpaused groups sort before requests in paused groups. With equal pause state,
	 * the greater priority sorts first because compareTo is negated, and a null priority sorts
	 * before a non-null one. The pause state is read at compare time, so a queue is only ordered
	 * correctly for the pause state at the moment it is filled.
	 */
	private Comparator<Request> mCompartor = new Comparator<Request>() {
		@Override
		public int compare(Request lhs, Request rhs) {
			boolean isGroupName1Paused = mPausedGroups.contains(getRequestGroupName(lhs));
			boolean isGroupName2Paused = mPausedGroups.contains(getRequestGroupName(rhs));
			int result = -1;
			if (isGroupName1Paused == isGroupName2Paused) {
				if (lhs.getPriority() == null && rhs.getPriority() == null) {
					result = 0;
				} else if (lhs.getPriority() != null) {
					if (rhs.getPriority() == null) {
						result = 1;
					} else {
						result = lhs.getPriority().compareTo(rhs.getPriority());
						result = result * -1;
					}
				}
			} else {
				if (isGroupName1Paused) {
					result = 1;
				}
			}
			return result;
		}
	};

	/**
	 * Zero means not yet computed; getRequestConcurrent fills it once.
	 */
	private int mConcurrentCount = 0;
	/**
	 * Assigned in run(); volatile so other threads calling the public methods see the instance
	 * once it is set.
	 */
	volatile QueueExecutor mResponsePoster = null;

	/**
	 * Requests in these groups are not started, and their responses are parked when they finish.
	 */
	private final Set<String> mPausedGroups = new HashSet<String>();
	/**
	 * Requests whose command has been run and that are not yet finished or cancelled; its size is
	 * checked against the concurrency limit.
	 */
	private final Set<Request> mRunningRequests = new HashSet<Request>();
	/**
	 * Pending requests by group name. removeItem drops a group's entry once its set is empty.
	 */
	private final Map<String, Set<Request>> mGroupedRequests = new HashMap<String, Set<Request>>();
	private final Queue<Request> mRequests = new PriorityQueue<Request>(10, mCompartor);
	/**
	 * Finished requests whose response is held because their group was paused when they finished.
	 */
	private final Map<String, Set<Request>> mPausedResponseRequest = new HashMap<String, Set<Request>>();

	/**
	 * Nothing starts here: the request is only filed under its current group, and it starts on a
	 * later scheduling pass. A null request or command is dropped without notice.
	 */
	public void execute(final Request request, final Runnable command) {
		mResponsePoster.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (request != null && command != null) {
						request.setTag(CommandTag, command);
						addItem(request, getRequestGroupName(request));
						mResponsePoster.timerExec();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void onRequestFinished(final Request request) {
		if (request != null) {
			mResponsePoster.execute(new Runnable() {
				@Override
				public void run() {
					// Removing the request first frees its slot for the pass scheduled below;
					// cancelled requests get no response.
					mRunningRequests.remove(request);
					if (!request.isCancelled()) {
						String name = getRequestGroupName(request);
						if (isGroupPaused(request)) {
							putResponseRequest(name, request);
						} else {
							request.postResponseRunnable();
						}
					}
					mResponsePoster.timerExec();
				}
			});
		}
	}

	public void addRequest2Group(final String groupName, final Request request) {
		if (request != null) {
			mResponsePoster.execute(new Runnable() {
				@Override
				public void run() {
					String name = getRequestGroupName(request);
					// A running request only gets its name changed (below), so when it finishes,
					// its response follows the new group's pause state.
					if (mRunningRequests.contains(request)) {

					} else {
						// A parked response is re-parked under groupName if that group is paused,
						// and posted at once otherwise.
						if (checkRequestInPauseReponse(request, name)) {
							if (mPausedGroups.contains(groupName)) {
								removeResponseRequest(name, request);
								putResponseRequest(groupName, request);
							} else {
								request.postResponseRunnable();
								removeResponseRequest(name, request);
							}
						} else if (!groupName.equals(name)) {
							removeItem(request, name);
							addItem(request, groupName);
						}
					}
					request.setGropName(groupName);
					// No pass is scheduled for a paused target group, since nothing in it could
					// start.
					if (!mPausedGroups.contains(groupName)) {
						mResponsePoster.timerExec();
					}
				}
			});
		}
	}

	public void removeReqeustFromGroup(final Request request) {
		if (request != null) {
			mResponsePoster.execute(new Runnable() {
				@Override
				public void run() {
					if (mRunningRequests.contains(request)) {

					} else {
						String groupName = getRequestGroupName(request);
						// A parked response is delivered, and the null name makes the request
						// count as default.
						if (checkRequestInPauseReponse(request, groupName)) {
							removeResponseRequest(groupName, request);
							request.postResponseRunnable();
							request.setGropName(null);
							return;
						}
						// A pending request in a named group returns to the default group.
						if (groupName != null && groupName.length() > 0 && !groupName.equals(DefaultReqeustGroup)) {
							removeItem(request, groupName);
							addItem(request, DefaultReqeustGroup);
						}
					}
					request.setGropName(DefaultReqeustGroup);
				}
			});
		}
	}

	/**
	 * Only marks the group as paused; running requests go on, and their responses are parked when
	 * they finish.
	 */
	public void pauseRequestInGroup(final String groupName) {
		if (groupName != null && groupName.length() > 0) {
			mResponsePoster.execute(new Runnable() {
				@Override
				public void run() {
					mPausedGroups.add(groupName);
				}
			});
		}
	}

	/**
	 * Running requests of the group are cancelled and forgotten. Pending and parked entries for
	 * the group are discarded from the maps, and cancel is not called on them.
	 */
	public void cancelRequestsInGroup(final String groupName, final boolean cancelByHand) {
		if (groupName != null && groupName.length() > 0) {
			mResponsePoster.execute(new Runnable() {
				@Override
				public void run() {
					Iterator<Request> it = mRunningRequests.iterator();
					while (it.hasNext()) {
						Request request = it.next();
						if (request != null && groupName.equals(getRequestGroupName(request))) {
							// Cleared before cancel so the request no longer maps to this group.
							request.setGropName(null);
							it.remove();
							request.cancel(cancelByHand);
						}
					}
					mGroupedRequests.remove(groupName);
					mPausedResponseRequest.remove(groupName);
					mResponsePoster.timerExec();
				}
			});
		}
	}

	public void resumeRequestsInGroup(final String groupName) {
		if (groupName != null && groupName.length() > 0) {
			mResponsePoster.execute(new Runnable() {
				@Override
				public void run() {
					mPausedGroups.remove(groupName);
					// This creates an empty set if nothing is parked, so resuming an idle group
					// just clears the pause. Each post is wrapped so that one failure does not
					// stop the rest.
					Set<Request> requests = getResponseCommandSet(groupName);
					for (Request request : requests) {
						try {
							request.postResponseRunnable();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					requests.clear();
					mPausedResponseRequest.remove(groupName);
					mResponsePoster.timerExec();
				}
			});
		}
	}

	public void resumeRequest(final Request request) {
		addRequest2Group(DefaultReqeustGroup, request);
	}

	public void pauseRequset(final Request request) {
		addRequest2Group(DefaultPausedReqeustGroup, request);
	}

	/**
	 * Only drops the request from this queue's sets; the request's own cancel is not called.
	 */
	public void cancelRequest(final Request request) {
		if (request != null) {
			mResponsePoster.execute(new Runnable() {
				@Override
				public void run() {
					removeItem(request, getRequestGroupName(request));
					mRunningRequests.remove(request);
					request.setGropName(null);
					mResponsePoster.timerExec();
				}
			});
		}
	}

	public int getRequestConcurrent() {
		// Computed on first use, at least 1; for example, a lookup that finds no cores gives 2.
		if (mConcurrentCount <= 0) {
			mConcurrentCount = Math.max(1, getNumCores());
		}
		return mConcurrentCount;
	}

	public boolean isGroupPaused(Request request) {
		return mPausedGroups.contains(getRequestGroupName(request));
	}

	/**
	 * Gets the number of cores available in this device, across all processors.
	 * Requires: Ability to peruse the filesystem at
	 * "/sys/devices/system/cpu"
	 * 
	 * @return The number of cores, or 2 if failed to get result
	 */
	private int getNumCores() {
		// Kept as 2 when no entries match, or when listFiles returns null and the resulting
		// exception is caught.
		int size = 2;
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			if (files.length > 0) {
				size = files.length;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Return the number of cores (virtual CPU devices)
		return size;
	}

	/**
	 * Filter to only accept the CPU info files like cpu0, cpu1...
	 */
	class CpuFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// Matches a single digit only, so cpu0 to cpu7 give 8, while names such as cpu10 are
			// not counted.
			return Pattern.matches("cpu[0-9]", pathname.getName());
		}
	}

	private String getRequestGroupName(Request request) {
		String ret = request.getCurrentGroupName();
		if (TextUtils.isEmpty(ret)) {
			ret = DefaultReqeustGroup;
		}
		return ret;
	}

	/**
	 * Creates and registers an empty set when none exists, so callers can add to it directly.
	 */
	private Set<Request> getReqeustGroup(String name) {
		Set<Request> ret = mGroupedRequests.get(name);
		if (ret == null) {
			ret = new HashSet<Request>();
			mGroupedRequests.put(name, ret);
		}
		return ret;
	}

	/**
	 * Rebuilt on each pass so that the order reflects the current pause state.
	 */
	private Queue<Request> getAllPendingRequests() {
		Queue<Request> items = new PriorityQueue<Request>(10, mCompartor);
		Set<String> groups = mGroupedRequests.keySet();
		for (String group : groups) {
			items.addAll(mGroupedRequests.get(group));
		}
		return items;
	}

	private void doCheckForRunningRequests() {
		if (mRunningRequests.size() < getRequestConcurrent()) {
			Queue<Request> items = getAllPendingRequests();
			while (!items.isEmpty()) {
				Request request = items.peek();
				if (request == null || request.isCancelled()) {
					// skip it, otherwise the same head would be peeked forever
					items.poll();
				} else {
					String groupName = getRequestGroupName(request);
					// Paused-group requests sort after all unpaused ones, so reaching one means
					// nothing further can start.
					if (mPausedGroups.contains(groupName)) {
						break;
					} else {
						items.remove(request);
						removeItem(request, groupName);
						mRunningRequests.add(request);
						Runnable command = (Runnable) request.getTag(CommandTag);

						if (command != null) {
							// Runs synchronously on the looper thread, so a slow command holds up
							// every posted closure.
							command.run();
						}
					}
				}
				// For example, with a limit of 4 and 3 running, one request starts and the loop
				// stops.
				if (mRunningRequests.size() >= getRequestConcurrent()) {
					break;
				}
			}
		}
	}

	/**
	 * getReqeustGroup may create the set just to remove from it; the empty entry is then deleted
	 * again, so no empty groups remain.
	 */
	private void removeItem(Request request, String groupName) {
		Set<Request> requests = getReqeustGroup(groupName);
		requests.remove(request);
		if (requests.isEmpty()) {
			mGroupedRequests.remove(groupName);
		}
	}

	private void addItem(Request request, String groupName) {
		Set<Request> requests = getReqeustGroup(groupName);
		requests.add(request);
	}

	/**
	 * Read-only, unlike getResponseCommandSet, so checking never adds map entries.
	 */
	private boolean checkRequestInPauseReponse(Request request, String groupName) {
		boolean res = false;
		Set<Request> requests = mPausedResponseRequest.get(groupName);
		if (requests != null) {
			res = requests.contains(request);
		}

		return res;
	}

	@Override
	public void run() {
		Looper.prepare();
		mResponsePoster = new QueueExecutor(new Handler(Looper.myLooper()));
		// Done before Looper.loop, so any closure already posted sees default_paused as paused.
		mPausedGroups.add(DefaultPausedReqeustGroup);
		Looper.loop();
	}

	class QueueExecutor implements Executor {
		private final Handler handler;

		public QueueExecutor(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void execute(Runnable command) {
			handler.post(command);
		}

		public void timerExec() {
			// Removing first keeps at most one pending check on the handler.
			handler.removeCallbacks(mCheckingCommand);
			handler.postDelayed(mCheckingCommand, 50);
		}
	}

	private void removeResponseRequest(String groupName, Request request) {
		Set<Request> requests = getResponseCommandSet(groupName);
		requests.remove(request);

		// Drops the group's entry once its last parked response is gone.
		if (requests.size() <= 0) {
			mPausedResponseRequest.remove(groupName);
		}
	}

	private void putResponseRequest(String groupName, Request request) {
		Set<Request> requests = getResponseCommandSet(groupName);
		requests.add(request);
	}

	private Set<Request> getResponseCommandSet(String name) {
		Set<Request> ret = mPausedResponseRequest.get(name);
		if (ret == null) {
			ret = new HashSet<Request>();
			mPausedResponseRequest.put(name, ret);
		}
		return ret;
	}
}
