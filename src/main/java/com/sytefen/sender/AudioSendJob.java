/*
 * Uploads one recorded audio file and reports the outcome through the SendJob callback. The upload
 * observer stores the media id and a success flag in the job's result map before calling
 * notifyResult, so a callback such as the one in EventSendJob can read them back. redo, reached
 * through SendJob.retry, replays a stored success instead of uploading again.
 */
package com.sytefen.sender;

import android.content.Context;
import android.text.TextUtils;

import com.sytefen.api.UploadAPI;

import java.io.File;

import unnamed.AudioPathResolver;
import unnamed.Logger;
import unnamed.UploadApiImpl;
import unnamed.DisplayUtils;

public class AudioSendJob extends SendJob {

	public static final String TAG = "AudioSendJob";
	private long updateTime;
	/**
	 * 录音保存的地址
	 */
	public String mRecordFilePath;

	private boolean mUploadFail = false;
	private boolean hasUploadFinish = false;
	
	
	public AudioSendJob(String recordFilePath) {
		super();
		this.mRecordFilePath = recordFilePath;
	}

	/**
	 * 上传是否成功
	 */
	public final static String IS_AUDIO_UPLOAD_SUCCESS = "IsAudioUploadSuccess";
	/**
	 * Result-map key for the server media id; EventSendJob copies it into the audio content of the
	 * event.
	 */
	public final static String AUDIO_MEDIA_ID = "AudioMediaId";

	@Override
	public void doSend(final Context context) {
		updateTime = System.currentTimeMillis();
		uploadAudio(context);

	}

	@Override
	protected void redo(Context context) {
		super.redo(context);
		// A stored true flag means only the success callback is replayed. A missing or false flag
		// (never run, failed, or no network) starts a new upload.
		Boolean isSuccess = (Boolean) getResult(IS_AUDIO_UPLOAD_SUCCESS);
		if (isSuccess != null && isSuccess) {
			notifyResult(context, true);
		} else {
			uploadAudio(context);
		}
	}

	private void uploadAudio(final Context context) {
		// An empty path or no network fails at once without touching the file and stores false, so
		// a later redo tries the upload again.
		if (!TextUtils.isEmpty(mRecordFilePath)
				&& DisplayUtils.isNetworkAvailable(context)) {
			File file = new File(mRecordFilePath);
			UploadApiImpl mUploadManager = new UploadApiImpl();
			mUploadManager.doUploadFile(file, new UploadAPI.UploadObserver() {
				
				@Override
				public void updateUploadProgress(String requestId, long totalSize,
						long uploadSize, int progress) {
					Logger.logDebug(TAG,
							"uploadAudio updateUploadProgress:" + progress);
				}
				
				@Override
				public void onUploadFinished(String requestId,
						String mediaId) {
					Logger.logDebug(TAG, "upload " + "onUploadFinished requestId: "
							+ requestId + "   mediaId: " + mediaId+" realUrl:"+AudioPathResolver.resolve(mediaId));
					hasUploadFinish = true;
					// Results go in before notifyResult because the callback reads them as soon as
					// it is called.
					putResult(AUDIO_MEDIA_ID, mediaId);
					putResult(IS_AUDIO_UPLOAD_SUCCESS, true);
					notifyResult(context, true);

					mUploadFail = true;
				}
				
				@Override
				public void onUploadFail(String objectName, int errorCode, String errorDesc) {
					Logger.logDebug(TAG, "uploadAudio " + "onUploadFail"
							+ errorCode + ", " + errorDesc);
					putResult(IS_AUDIO_UPLOAD_SUCCESS, false);
					notifyResult(context, false);
				}

			}, 50000L);
		} else {
			putResult(IS_AUDIO_UPLOAD_SUCCESS, false);
			notifyResult(context, false);
		}
	}
}
