/*
 * Base for a send step that may depend on other jobs. Subclasses implement doSend, keep outputs in
 * a string-keyed result map and report through notifyResult to the one callback set on them. retry
 * calls redo on each pre-job in the order added, then on this job.
 */
package com.sytefen.sender;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SendJob {

	private List<SendJob> preJobs = new ArrayList<SendJob>();
	private Map<String, Object> result = new HashMap<String, Object>();
	private SendCallback mSendCallback;

	public abstract void doSend(Context context);

	public final void retry(Context context) {
		for (SendJob j : preJobs) {
			j.redo(context);
		}
		redo(context);
	}

	/**
	 * Does nothing by default. The upload jobs override it to replay a stored success or upload
	 * again.
	 */
	protected void redo(Context context) {

	}

	protected void putResult(String string, Object object) {
		result.put(string, object);
	}

	protected Object getResult(String string) {
		return result.get(string);
	}

	public void addPreJob(SendJob job) {
		// Null jobs are skipped, so retry never meets one.
		if (job != null) {
			this.preJobs.add(job);
		}
	}

	public void setSendCallback(SendCallback callback) {
		// Only one callback is held; a later call replaces the earlier one.
		this.mSendCallback = callback;
	}

	protected void notifyResult(Context context, boolean isSuccess) {
		// With no callback set, the outcome is dropped.
		if (mSendCallback != null) {
			if (isSuccess) {
				mSendCallback.onSuccess(context, this);
			} else {
				mSendCallback.onFail(context, this);
			}
		}
	}

	public interface SendCallback {
		void onSuccess(Context context, SendJob job);

		void onFail(Context context, SendJob job);
	}
}
