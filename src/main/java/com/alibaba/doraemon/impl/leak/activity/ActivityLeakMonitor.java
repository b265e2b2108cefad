/*
 * Detects activities that stay reachable after being destroyed and reports them as a notification
 * plus files on external storage. Each destroyed activity is tracked by its toString text: the
 * text waits in mTmpDestroyedActivity, and the object is weakly registered with the shared
 * ReferenceMonitor. A Handler on the main looper runs the cycle. Each GC request schedules the
 * next one 30 s later and a check 10 s later. The check marks every name in mDestroyedActivity
 * that ReferenceMonitor still tracks as leaked, then moves the waiting names in for the next
 * check. ReferenceMonitor's recycle callback removes names from mLeakedActivity once their objects
 * are collected.
 */
package com.alibaba.doraemon.impl.leak.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.Priority;
import com.alibaba.doraemon.impl.leak.Notifiable;
import com.alibaba.doraemon.lifecycle.ActivityLifecycleCallbacksCompat;
import com.alibaba.doraemon.lifecycle.LifecycleMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class ActivityLeakMonitor extends Notifiable implements Handler.Callback {

	private static final String TAG = "ActivityLeakMonitor";
	private static final int NOTIFY_ID = 20001;
	
	private final int MEMORY_GC_CMD = 1;
	private final int ACTIVITY_MONITOR_CMD = 2;
	/**
	 * Gap between GC requests. Each check follows a GC by 10 s, so checks also come every 30 s.
	 */
	private final int MEMORY_GC_INTVL = 30 * 1000;// 30s
	private final int ACTIVITY_MONITOR_INTVL = 10 * 1000;// 10s
	/**
	 * True while stopped. It starts true so the first startMonitor call schedules the cycle.
	 * Setting it keeps the GC message from rescheduling itself.
	 */
	private boolean mQuit = true;

	private Handler mHandler;
	/**
	 * Names destroyed since the last check. They wait here until the next check moves them into
	 * mDestroyedActivity.
	 */
	private List<String> mTmpDestroyedActivity;
	private List<String> mDestroyedActivity;
	/**
	 * Names judged leaked whose objects have not yet been reported as collected. The
	 * ReferenceMonitor thread also changes this list, so both sides synchronize on it.
	 */
	private List<String> mLeakedActivity;
	private ReferenceMonitor.ObjectRecycleListener mRecycleListener;
	/**
	 * Leaked count at the last warning. Any change in size triggers a new warning, including a
	 * drop to zero, which cancels the notification.
	 */
	private int mPreLeakedSize = 0;

	private String mTime;
	private String mBaseDir;

	public ActivityLeakMonitor(Context context) {
		super(context);

		// Runs on the ReferenceMonitor worker thread when a tracked object is collected. It
		// removes the first name equal to the identifier and stops there.
		mRecycleListener = new ReferenceMonitor.ObjectRecycleListener() {
			@Override
			public void onRecycle(String identifier) {
				// 移除leakedActivity某一已被回收的Activity；
				synchronized (mLeakedActivity) {
					if (mLeakedActivity != null && mLeakedActivity.size() > 0) {
						for (int i = 0; i < mLeakedActivity.size(); i++) {
							String activityStr = mLeakedActivity.get(i);
							if (identifier != null
									&& identifier.equals(activityStr)) {
								mLeakedActivity.remove(i);
								DoraemonLog.d(TAG, "ObjectRecycleListener："
										+ "leakedActivity " + activityStr
										+ " is removed! size="
										+ mLeakedActivity.size());
								break;
							}
						}
					}
				}
			}
		};

		mTmpDestroyedActivity = new ArrayList<String>();
		mDestroyedActivity = new ArrayList<String>();
		mLeakedActivity = new ArrayList<String>();
		// The callback is this object, so GC requests and leak checks run on the main thread.
		mHandler = new Handler(Looper.getMainLooper(), this);

		// Root folder for dumps. Each dump creates a subfolder here named by its timestamp.
		mBaseDir = Environment.getExternalStorageDirectory().toString() + "/"
				+ context.getPackageName() + "/MemoryMonitor/" + "/leak_activity/";
		DoraemonLog.d(TAG, "baseDir:" + mBaseDir);
	}

	private boolean isEnable() {
		// Monitoring works only above API 14. Below that, startMonitor and stopMonitor do nothing.
		return Build.VERSION.SDK_INT > 14;
	}

	/**
	 * Registers lifecycle callbacks through the LIFECYCLE artifact; only the destroy callback does
	 * any work. startMonitor calls this each time it leaves the quit state, so each start after a
	 * stop registers one more callback.
	 */
	public void init() {
		LifecycleMonitor lifecycleMonitor = (LifecycleMonitor) Doraemon
				.getArtifact("LIFECYCLE");
		lifecycleMonitor
				.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksCompat() {
					@Override
					public void onActivityCreated(Activity activity,
							Bundle bundle) {

					}

					@Override
					public void onActivityStarted(Activity activity) {

					}

					@Override
					public void onActivityResumed(Activity activity) {

					}

					@Override
					public void onActivityPaused(Activity activity) {

					}

					@Override
					public void onActivityStopped(Activity activity) {

					}

					@Override
					public void onActivitySaveInstanceState(Activity activity,
							Bundle bundle) {

					}

					@Override
					public void onActivityDestroyed(Activity activity) {
						addDestroyedActivity(activity);
					}
				});
	}

	/**
	 * Only the first call after construction or after a stop schedules the first GC 30 s out,
	 * registers callbacks, attaches the recycle listener and starts the ReferenceMonitor worker.
	 * Further calls while running do nothing.
	 */
	public void startMonitor() {
		if (isEnable()) {
			if (mQuit) {
				mHandler.sendEmptyMessageDelayed(MEMORY_GC_CMD,
						MEMORY_GC_INTVL);
				mQuit = false;
				init();

				ReferenceMonitor.getInstance().addListener(mRecycleListener);
				ReferenceMonitor.getInstance().startMonitor();
			}
		}
	}

	/**
	 * Sets mQuit so that the next GC message does not reschedule, and detaches the recycle
	 * listener. The ReferenceMonitor worker and any messages already queued are left as they are.
	 */
	public void stopMonitor() {
		if (isEnable()) {
			mQuit = true;
			ReferenceMonitor.getInstance().removeListener(mRecycleListener);
		}
	}

	public void addDestroyedActivity(Activity activity) {
		// 插入destroyedActiviy有两个地方，一个是该队列当做轮询基础；也许插入重复，那么本次检查与下次检查结果应该是一致的；
		// 另一个地方是没引用队列
		DoraemonLog.d(TAG, "addDestroyedActivity:" + activity.toString());

		// Duplicate names are skipped in the waiting list, but the activity is passed to
		// ReferenceMonitor on every call. ReferenceMonitor refuses it once 200 objects are
		// tracked.
		if (mTmpDestroyedActivity != null
				&& !mTmpDestroyedActivity.contains(activity.toString())) {
			mTmpDestroyedActivity.add(activity.toString());
		}

		ReferenceMonitor.getInstance().add(activity, activity.toString());
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MEMORY_GC_CMD:
			// 显式调用GC
			DoraemonLog.d(TAG, "call GC");
			// GC is requested ahead of the check so that destroyed activities with no remaining
			// references can be collected and dropped from ReferenceMonitor before they are
			// judged.
			System.gc();
			if (!mQuit) {
				mHandler.sendEmptyMessageDelayed(MEMORY_GC_CMD,
						MEMORY_GC_INTVL);
				// 定时 检测activity 是否泄漏
				mHandler.sendEmptyMessageDelayed(ACTIVITY_MONITOR_CMD,
						ACTIVITY_MONITOR_INTVL);
			}
			break;

		// Names judged now were moved in at the previous check, so each destroyed activity gets at
		// least one more GC before it is judged. A name that ReferenceMonitor still tracks,
		// meaning its object was not seen as collected, is marked leaked. Either way, the name
		// leaves mDestroyedActivity.
		case ACTIVITY_MONITOR_CMD:
			DoraemonLog.d(TAG, "Activity leak check");
			boolean hasLeaked = false;
			if (mDestroyedActivity != null && mLeakedActivity != null) {
				Iterator<String> iterator = mDestroyedActivity.iterator();
				while (iterator.hasNext()) {
					String desActivity = iterator.next();

					if(ReferenceMonitor.getInstance().isInReferQueue(desActivity)){
						DoraemonLog.d(TAG, "Activity has unreffered");
						hasLeaked = true;
						synchronized (mLeakedActivity) {
							mLeakedActivity.add(desActivity);
						}
					} else {
						DoraemonLog.d(TAG, desActivity + " has bean recycled");
					}
					iterator.remove();
				}

				synchronized (mLeakedActivity) {
					// 当有Activity 泄露 或者 Activity泄露数量发生变化时进行输出
					// 无泄露 或者 泄露状态未变时 都不输出提示
					if (hasLeaked || mLeakedActivity.size() != mPreLeakedSize) {
						DoraemonLog.d(TAG, "has Activity leaked");
						// Example: the last warning was for 2 leaks and one is later collected.
						// The size is now 1, which differs from 2, so the notification is updated
						// to 1. If both are collected, the size is 0 and the notification is
						// cancelled.
						mPreLeakedSize = mLeakedActivity.size();
						warnActivityLeak();
					} else {
						DoraemonLog.d(TAG, "state has no changed ==> leakedActivity size="+mLeakedActivity.size());
					}
				}
			}

			// 将轮空队列并到destroyedActivity
			mDestroyedActivity.addAll(mTmpDestroyedActivity);
			mTmpDestroyedActivity.clear();

			break;
		}
		return true;
	}

	/**
	 * Called while holding the mLeakedActivity lock. The notification gets one detail line per
	 * leaked name, and the background dump receives its own copy of the names as an array.
	 */
	private void warnActivityLeak() {
		if (mLeakedActivity.size() == 0) {
			cancelNotify(NOTIFY_ID);
			DoraemonLog
					.d(TAG, "leakedActivity is null. cancel leak notification!");
		} else {
			for (int i = 0; i < mLeakedActivity.size(); i++) {
				DoraemonLog.d(TAG, mLeakedActivity.get(i) + " has leaked");
			}
			notify(NOTIFY_ID, "[错误]Activity泄露", mLeakedActivity.size()
					+ " Activity leak",
					mLeakedActivity.toArray(new String[mLeakedActivity.size()]));

			com.alibaba.doraemon.threadpool.Thread thread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
			thread.addThread2Group("Monitor");
			thread.setPriority(Priority.LOW);
			thread.start(new LeakActivityDumpThread(mLeakedActivity
					.toArray(new String[mLeakedActivity.size()])));
		}
	}

	/**
	 * Sorts the entries under mBaseDir by name and deletes all but the last two. Folder names are
	 * yyyyMMddHHmmss timestamps, so name order is time order and the two newest remain; after the
	 * new dump folder is added, there are three. If the folder is missing, listFiles returns null
	 * and nothing is deleted.
	 */
	private void keepLastTwoDirInBase() {
		if (null != mBaseDir) {
			File dir = new File(mBaseDir);
			File[] dirs = dir.listFiles();
			if (null == dirs)
				return;

			Arrays.sort(dirs, new CompratorByDirName());

			long length = dirs.length;
			if (length <= 2) {
				return;
			} else {
				for (int i = 0; i < length - 2; i++) {
					deleteDir(dirs[i]);
				}
			}
		}
	}

	/**
	 * Deletes everything below a directory depth-first, so each directory is already empty when it
	 * is deleted.
	 */
	private static void deleteDir(File dir) {
		if (null == dir)
			return;

		// 如果是目录则删除其下所有文件；
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				deleteDir(new File(dir, children[i]));
			}
		}

		// 删除目录或文件；
		DoraemonLog.d(TAG, "delete file : " + dir.getName());
		dir.delete();
	}

	static class CompratorByDirName implements Comparator<File> {
		public int compare(File dir1, File dir2) {
			return dir1.getName().compareTo(dir2.getName());
		}
	}

	/**
	 * Runs on a low-priority pool thread. It writes the leaked names to a text file and, unless
	 * silent mode is on, dumps the Java heap into the same timestamped folder.
	 */
	class LeakActivityDumpThread implements Runnable {
		private String[] mLeakActivitys;

		public LeakActivityDumpThread(String[] leakActivitys) {
			mLeakActivitys = leakActivitys;
		}

		@Override
		public void run() {
			String state = Environment.getExternalStorageState();
			if (state != null && state.equals(
					Environment.MEDIA_MOUNTED)) {
				// 进行dump时保证只保留两份仍在的数据；
				keepLastTwoDirInBase();

				Date date = new Date();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// mTime is set here on the worker thread. The folder name and both file names
				// share this value.
				mTime = simpleDateFormat.format(date);

				File fileDir = new File(mBaseDir, mTime);
				fileDir.mkdirs();

				String uuid = UUID.randomUUID().toString();
				// Keeps the first 8 hex characters and the 4 after the first hyphen, for example
				// 123e4567-e89b-... becomes 123e4567e89b. This tells apart the files of dumps made
				// within the same second.
				uuid = uuid.substring(0, 8) + uuid.substring(9, 13);
				File leakList = new File(fileDir.getAbsolutePath(),
						"activitylist-" + mTime + "-" + uuid + ".txt");
				FileOutputStream os = null;
				try {
					if (!leakList.exists()) {
						leakList.createNewFile();
					}
					os = new FileOutputStream(leakList);
					StringBuffer str = new StringBuffer();
					StringBuffer statistics = new StringBuffer();
					str.append("list:\r\n");
					for (int i = 0; i < mLeakActivitys.length; i++) {
						str.append(mLeakActivitys[i] + "\r\n");
						statistics.append(mLeakActivitys[i] + ",");
					}
					DoraemonLog.i(TAG, "ActivityLeakMoniter: "
							+ statistics.toString());
					// getBytes uses the platform default charset.
					os.write(str.toString().getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (null != os) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				if (!mIsSilentMode) {
					try {
						File hprofFile = new File(fileDir.getAbsolutePath(),
								"hprof-" + mTime + "-" + uuid + ".hprof");
						hprofFile.delete();
						// The heap dump runs on this worker thread, off the main thread. Any
						// failure is only printed.
						android.os.Debug.dumpHprofData(hprofFile
								.getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
