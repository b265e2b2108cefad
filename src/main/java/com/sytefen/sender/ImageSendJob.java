/*
 * Uploads one image file and reports the outcome through the SendJob callback. Before uploading it
 * stores the file size in the result map. On success it also stores the media id and a success
 * flag, which EventSendJob's callback reads back. redo, reached through SendJob.retry, replays a
 * stored success or uploads again.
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

public class ImageSendJob extends SendJob {

	public static final String TAG = "ImageSendJob";

	private String mImagePath;
	
	private boolean mUploadFail = false;
	
	private boolean hasUploadFinish = false;

	/**
	 * Result-map keys read by EventSendJob. FILE_SIZE is stored before the network check, so it is
	 * present even when the upload then fails.
	 */
	public final static String FILE_SIZE = "fileSize";
	public final static String IS_IMAGE_UPLOAD_SUCCESS = "isImageUploadSuccess";
	public final static String IMAGE_MEDIA_ID = "mImageMediaId";

	public ImageSendJob(String imagePath) {
		super();
		this.mImagePath = imagePath;
	}

	@Override
	public void doSend(final Context context) {

		uploadImage(context);
	}

	@Override
	protected void redo(Context context) {
		super.redo(context);
		Boolean isSuccess = (Boolean)getResult(IS_IMAGE_UPLOAD_SUCCESS);
		// A stored true flag only replays the success callback; a missing or false flag leads to a
		// new upload.
		if (isSuccess != null && isSuccess) {
			notifyResult(context, true);
		}else{
			uploadImage(context);
		}
	}
	
	
	

	public void uploadImage(final Context context) {
		Logger.logDebug(TAG, "upload");

		// An empty path stores a false flag and uploads nothing.
		if (TextUtils.isEmpty(mImagePath)) {
			putResult(IS_IMAGE_UPLOAD_SUCCESS, false);
		} else {
			File file = new File(mImagePath);
			// File.length returns 0 for a missing file, so a bad path records size 0 and still
			// goes on to the upload.
			long fileSize = file.length();
			putResult(FILE_SIZE, fileSize);
			Logger.logDebug(TAG, "upload file size: " + fileSize);
			if (!DisplayUtils.isNetworkAvailable(context)) {
				putResult(IS_IMAGE_UPLOAD_SUCCESS, false);
				notifyResult(context, false);
			}else{
				UploadApiImpl mUploadManager = new UploadApiImpl();
				mUploadManager.doUploadFile(file, new UploadAPI.UploadObserver() {

					@Override
					public void updateUploadProgress(String requestId, long totalSize,
							long uploadSize, int progress) {
						Logger.logDebug(TAG,
								"uploadImage updateUploadProgress:" + progress);
					}

					@Override
					public void onUploadFinished(String requestId,
							String mediaId) {
						Logger.logDebug(TAG, "uploadImage " + "onUploadFinished requestId: "
								+ requestId + "   mediaId: " + mediaId+"realimg:"+AudioPathResolver.resolve(mediaId));
						hasUploadFinish = true;
						// Results go in before notifyResult because the callback reads them as
						// soon as it is called.
						putResult(IS_IMAGE_UPLOAD_SUCCESS, true);
						putResult(IMAGE_MEDIA_ID, mediaId);
						notifyResult(context, true);
					}

					@Override
					public void onUploadFail(String requestId, int errorCode,
							String errorDesc) {
						Logger.logDebug(TAG, "uploadImage " + "onUploadFail"
								+  errorDesc+" "+errorDesc);
						putResult(IS_IMAGE_UPLOAD_SUCCESS, false);
						notifyResult(context, false);
					}

				}, 60000L);
			}
		}
	}
}
