/*
 * Drives one send. uploadMedia creates an EventSendJob and starts an upload pre-job for each local
 * media path. Paths containing Constants3.HTTP_PREFIX are handed to the job as already remote.
 * sendEvent later attaches recipients and either sends or, when an upload has already failed,
 * broadcasts an offline record. The job's callback deletes the local image and any offline entry
 * on success. On failure it broadcasts an offline record once recipients are set.
 */
package com.sytefen.sender;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.BitmapUtils;
import unnamed.Constants3;

public class JobController {

	public static final String TAG = "EventSender";
	private EventSendJob currentJob;
	private long mCreateTime;
	private Context mContext;

	private Set<SendJob> jobQueue = new HashSet<>();
	private boolean isUploadFail = false;
	private String mAudioPath;
	private ArrayList<String> selectedPeople;
	private long mAudioDuration;
	private String mImagePath;
	private long mOfflineId;


	public JobController(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void uploadMedia(final String imagePath, String audioPath,
			long duration, long createTime, long offlineId) {

		this.mAudioPath = audioPath;
		this.mImagePath = imagePath;
		mAudioDuration = duration;
		mOfflineId = offlineId;
		mCreateTime = createTime;
		currentJob = new EventSendJob(duration);

		if (!TextUtils.isEmpty(audioPath)) {
			if (audioPath.contains(Constants3.HTTP_PREFIX)) {
				currentJob.setAudioUrl(audioPath, duration);
			} else {
				AudioSendJob audio = new AudioSendJob(audioPath);
				// addPreJob comes before doSend, so the pre-job's callback is in place before its
				// upload can report back.
				currentJob.addPreJob(audio);
				audio.doSend(mContext);
			}

		}
		if (!TextUtils.isEmpty(imagePath)) {
			if (imagePath.contains(Constants3.HTTP_PREFIX)) {
				currentJob.setImageUrl(imagePath);
			} else {
				ImageSendJob image = new ImageSendJob(imagePath);
				currentJob.addPreJob(image);
				image.doSend(mContext);
			}

		}

		currentJob.setSendCallback(new SendJob.SendCallback() {

			@Override
			public void onSuccess(Context context, SendJob job) {
				jobQueue.remove(job);
				// The local image is deleted once the event is created. An mOfflineId above zero
				// marks a resend of a stored offline message, which is then removed.
				BitmapUtils.deleteFile(mImagePath);
				if (mOfflineId > 0) {
					OfflineManager.getInstance(mContext).deleteOffline(
							mOfflineId);
				}
			}

			@Override
			public void onFail(Context context, SendJob job) {
				jobQueue.remove(job);
				isUploadFail = true;
				// Before sendEvent the recipient list is unset, so a failure at that stage records
				// nothing offline.
				if (currentJob.selectedPeople!=null && currentJob.selectedPeople.size()>0) {
					addOfflineRecord();
				}

			}
		});

	}

	public void sendEvent(ArrayList<String> people) {
		// Calls with no current job or an empty recipient list are ignored.
		if (currentJob != null && people != null && people.size() != 0) {
			selectedPeople = people;
			currentJob.setSelectedPeople(people);
			// A failed upload means the event cannot be built, so the send is broadcast as an
			// offline record instead.
			if (currentJob.isUploadFail) {
				addOfflineRecord();
			} else {
				currentJob.doSend(mContext);
			}
		}
	}

	public void retry() {
		for (SendJob job : jobQueue) {
			if (job != null && job instanceof EventSendJob) {
				EventSendJob newJob = (EventSendJob) job;
				newJob.setFromRetry(true);
				newJob.retry(mContext);
			}
		}
	}

	public void clean() {
		jobQueue.clear();
	}

	private void addOfflineRecord() {
		// A record needs an audio path and recipients, so image-only sends never produce an
		// offline record.
		if (!TextUtils.isEmpty(mAudioPath) && selectedPeople != null && selectedPeople.size()!=0) {
			Intent intent = new Intent();
			intent.putExtra("audio_path", mAudioPath);
			intent.putExtra("image_path", mImagePath);
			intent.putExtra("audio_duration", mAudioDuration);
			intent.putStringArrayListExtra("selected_people", selectedPeople);
			intent.putExtra("offline_create_time", mCreateTime);
			intent.setAction("append_offline");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}

}
