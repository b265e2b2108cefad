/*
 * Process-wide registry that tracks objects through weak references tied to one ReferenceQueue,
 * each labelled with a string identifier. add registers an object. A pooled worker thread blocks
 * on the queue; when the collector enqueues a reference, the worker finds the matching entry,
 * passes its identifier to every listener and drops the entry. isInReferQueue therefore tells
 * whether an identifier is still tracked, meaning its object has not yet been handled as
 * collected. add, isInReferQueue and the worker use the instance lock around refList.
 */
package com.alibaba.doraemon.impl.leak.activity;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.doraemon.DoraemonLog;
import com.alibaba.doraemon.Priority;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReferenceMonitor {
	private static final String TAG = "ReferenceMonitor";
	/**
	 * Limit on tracked entries: add returns false once the list holds 200.
	 */
	private static final int LIST_CAPABILITY = 200;

	private static ReferenceMonitor monitor;
	private ArrayList<RefObject> refList;
	private ReferenceQueue<Object> refQueue;
	private com.alibaba.doraemon.threadpool.Thread monitorThread;
	private boolean threadExitFlag = false;
	/**
	 * Copy-on-write, so the worker can iterate over the listeners while others are added or
	 * removed.
	 */
	private List<ObjectRecycleListener> mRecycleListener = new CopyOnWriteArrayList<ObjectRecycleListener>();

	class RefObject {
		public String identifier;
		public WeakReference<Object> ref;

		public RefObject(WeakReference<Object> reference, String id) {
			this.ref = reference;
			identifier = id;
		}
	}

	class MonitorThread implements Runnable {

		private MonitorThread() {
		}

		@Override
		public void run() {
			while (!threadExitFlag) {
				@SuppressWarnings("rawtypes")
				Reference ref;
				@SuppressWarnings("unchecked")
				WeakReference<Object> weakRef;
				try {
					DoraemonLog.d(TAG, "MonitorThread Run()");
					// Blocks outside the lock until the collector enqueues one of the tracked
					// references.
					ref = refQueue.remove();
				} catch (InterruptedException e) {
					DoraemonLog.d(TAG, "Thread is broken");
					break;
				}
				synchronized (ReferenceMonitor.this) {
					try {
						weakRef = (WeakReference<Object>) ref;
						RefObject refObj;
						int count = refList.size();
						for (int i = 0; i < count; i++) {
							refObj = refList.get(i);
							// Entries are matched by reference identity rather than by identifier,
							// so entries that share an identifier stay distinct.
							if (refObj.ref == weakRef) {
								DoraemonLog.d(TAG, "ID " + refObj.identifier
										+ " is garbage collected.");
								for (ObjectRecycleListener listener : mRecycleListener) {
									if(listener != null){
										listener.onRecycle(refObj.identifier);
									}
								}
								refList.remove(i);
								break;
							}
						}
						// wait releases the lock and pauses for up to 1 s before the next
						// reference is taken, which lets add and isInReferQueue run in the
						// meantime.
						ReferenceMonitor.this.wait(1000);
					} catch (InterruptedException e) {
						DoraemonLog.d(TAG, "Thread is broken");
						break;
					}
				}
			}
			DoraemonLog.d(TAG, "Thread exit");
			// The flag is cleared on exit, but monitorThread stays set, so startMonitor will not
			// start a new worker.
			threadExitFlag = false;
		}
	}

	private ReferenceMonitor(int capability) {
		refList = new ArrayList<ReferenceMonitor.RefObject>(capability);
		refQueue = new ReferenceQueue<Object>();
	}

	public static synchronized ReferenceMonitor getInstance() {
		if (monitor == null) {
			monitor = new ReferenceMonitor(LIST_CAPABILITY);
		}
		return monitor;
	}
	
	public interface ObjectRecycleListener {
		// 当有Acitivity被回收时回调该接口；
		void onRecycle(String identifier);
	}

	// 注册监听器，用于获取发生回收的Activity释放前队列destroy的Activity中剔出
	public synchronized void addListener(ObjectRecycleListener listener) {
		mRecycleListener.add(listener);
	}

	public synchronized void removeListener(ObjectRecycleListener listener) {
		mRecycleListener.remove(listener);
	}

	public boolean add(Object obj, String identifier) {
		// A null object, or a list already holding 200 entries, is refused with false and nothing
		// is registered.
		if (obj == null || refList.size() == LIST_CAPABILITY) {
			return false;
		}
		synchronized(this) {
			// The reference is tied to refQueue so that the worker learns when its object is
			// collected.
			WeakReference<Object> ref = new WeakReference<Object>(obj, refQueue);
			RefObject refObject = new RefObject(ref, identifier);

			if (refObject != null) {
				refList.add(refObject);
				DoraemonLog.d(TAG, "add Object" + obj + identifier);
			}
		}

		return true;
	}
	
	public boolean isInReferQueue(String identifier) {
		synchronized (this) {
			for (RefObject obj : refList) {
				if (obj.identifier.equals(identifier)) {
					return true;
				}
			}
			return false;
		}	
	}

	/**
	 * Starts the worker at most once, at low priority in the Monitor group. Later calls only
	 * return true.
	 */
	public boolean startMonitor() {
		if (monitorThread == null) {
			monitorThread = (com.alibaba.doraemon.threadpool.Thread) Doraemon.getArtifact("THREAD");
			monitorThread.addThread2Group("Monitor");
			monitorThread.setPriority(Priority.LOW);
			monitorThread.start(new MonitorThread());
			DoraemonLog.d(TAG, "Start Monitor");
		}

		return true;
	}

	/**
	 * Only sets the exit flag. The worker checks it after its blocking remove returns, so it can
	 * stay blocked until another tracked object is collected.
	 */
	public void stopMonitor() {
		if (monitorThread != null) {
			synchronized (this) {
				threadExitFlag = true;
			}
			DoraemonLog.d(TAG, "StopMonitor");
		}
	}

	/**
	 * Logs how many objects are still tracked, followed by each one's identifier.
	 */
	public void report() {
		if (refList != null) {
			int c = refList.size();
			if (c == 0) {
				DoraemonLog.d(TAG, "report() all recycled!");
			} else {
				DoraemonLog.d(TAG, "report() count =" + c + " not recycled!");
			}
			for (int i = 0; i < c; i++) {
				RefObject refObj = refList.get(i);
				DoraemonLog.d(TAG, refObj.identifier
						+ "is not garbage collected.");
			}
		}
	}
}
