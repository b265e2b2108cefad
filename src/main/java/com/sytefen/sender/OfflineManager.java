/*
 * Keeps messages that could not be sent. An in-memory map from database id to OfflineMessageModel
 * mirrors rows in OfflineMessageStore, and a list tracks ids being resent. addOffline saves a row
 * and caches it under the returned id. getOfflineMessage merges stored rows into the cache and
 * turns each into a placeholder message. resend broadcasts a model's fields for a receiver to send
 * again. deleteOffline drops the row, cached model, image file and resend mark, then broadcasts
 * the deletion.
 */
package com.sytefen.sender;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.wukong.im.Message;
import com.sytefen.model.HaloConversationImpl;
import com.sytefen.model.HaloMessageImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.BitmapUtils;
import unnamed.OfflineMessageModel;
import unnamed.OfflineMessageStore;

public class OfflineManager {

	/**
	 * Created on the first getInstance call; the context passed then is kept for all later calls.
	 */
	public static OfflineManager offlineManager;

	private HashMap<Long, OfflineMessageModel> offlineModels = new HashMap<>();
	private OfflineMessageStore offlineDBManager;
	private ArrayList<Long> resendMessages = new ArrayList<>();
	private Context mContext;

	public OfflineManager(Context mContext) {
		super();
		this.mContext = mContext;
		offlineDBManager = new OfflineMessageStore(mContext);

	}

	public static OfflineManager getInstance(Context context) {
		if (offlineManager == null) {
			offlineManager = new OfflineManager(context);
		}
		return offlineManager;
	}

	/**
	 * Only a positive id from the store is cached, and the model is given that id. Any other id is
	 * returned unchanged without caching.
	 */
	public long addOffline(OfflineMessageModel offlineModel) {

		long id = offlineDBManager.saveOfflineMessage(
				offlineModel.getAudioPath(),
				offlineModel.getAudioDuration(),
				offlineModel.getImagePath(), offlineModel.getSendPeople(),
				offlineModel.getCreateTime());

		if (id > 0) {
			offlineModel.setId(id);
			offlineModels.put(id, offlineModel);
			return id;
		} else {
			return id;
		}

   
	}
	
	/**
	 * Matches on creation time alone and returns the id of the first cached model with that time,
	 * or 0 when none matches. Only the in-memory map is searched, so rows not yet loaded by
	 * getOfflineMessage are not found.
	 */
	public Long isRepeat(OfflineMessageModel offlineModel) {
		long id = 0;
		Iterator<Map.Entry<Long, OfflineMessageModel>> iterator = offlineModels
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Long, OfflineMessageModel> entry = iterator
					.next();
			OfflineMessageModel model = entry.getValue();
			if (model.getCreateTime() == offlineModel.getCreateTime()) {
				id = model.getId();
				break;
			}
		}
		return id;
		
	}

	public void clearResend(final long id) {
		if (resendMessages.contains(id)) {
			// Passing a Long object selects remove by value; a primitive long would select the
			// remove-by-index overload.
			resendMessages.remove(Long.valueOf(id));
		}
	}

	public OfflineMessageModel getOfflineModel(long offlineId) {
		return offlineModels.get(offlineId);
	}

	public void deleteOffline(long offlineId) {

		offlineDBManager.removeOfflineMessage(offlineId);
		// The cached model is needed to find its image path, so the file is deleted before the
		// model is dropped.
		if (offlineModels.get(offlineId) != null) {
			if (!TextUtils.isEmpty(offlineModels.get(offlineId)
					.getImagePath())) {
				BitmapUtils.deleteFile(offlineModels.get(offlineId)
						.getImagePath());
			}
			offlineModels.remove(Long.valueOf(offlineId));
		}

		clearResend(offlineId);

		// The deletion broadcast is sent even when no model was cached for the id.
		Intent intent = new Intent();
		intent.setAction("delete_offline");
		intent.putExtra("offline_id", offlineId);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * 重新发送
	 * 
	 * @param offline_id
	 */
	public void resend(long offline_id) {
		OfflineMessageModel offlineModel = offlineModels.get(offline_id);
		if (offlineModel != null) {
			// The id is added only once; isResending stays true for it until clearResend or
			// deleteOffline.
			if (!resendMessages.contains(offlineModel.getId())) {
				resendMessages.add(Long.valueOf(offlineModel.getId()));
			}
			Intent intent = new Intent();
			intent.setAction("resend_offline");
			intent.putExtra("audio_path", offlineModel.getAudioPath());
			intent.putExtra("image_path", offlineModel.getImagePath());
			intent.putExtra("audio_duration", offlineModel.getAudioDuration());
			intent.putExtra("offline_create_time", offlineModel.getCreateTime());
			intent.putExtra("offline_id", offlineModel.getId());
			intent.putStringArrayListExtra("selected_people",
					offlineModel.getSendPeople());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}

	public ArrayList<Message> getOfflineMessage() {
		HashMap<Long, OfflineMessageModel> message = OfflineMessageStore
				.getInstance(mContext).loadOfflineMessages();
		// Stored rows are merged into the cache, and each replaces any cached model under the same
		// id.
		if (message != null && message.size() > 0) {
			offlineModels.putAll(message);
		}
		Iterator<Map.Entry<Long, OfflineMessageModel>> iterator = offlineModels
				.entrySet().iterator();
		ArrayList<Message> messages = new ArrayList<>();
		while (iterator.hasNext()) {
			Map.Entry<Long, OfflineMessageModel> entry = iterator
					.next();
			OfflineMessageModel model = entry.getValue();
			// The placeholder conversation and message carry the model's creation time. The
			// message id is the offline id, the key that getOfflineModel and resend take.
			HaloConversationImpl impl = new HaloConversationImpl();
			impl.setCreateAt(model.getCreateTime());
			HaloMessageImpl mg = new HaloMessageImpl();
			mg.mCreatedAt = model.getCreateTime();
			impl.setLastMessage(mg);
			mg.setConversation(impl);
			mg.setMessageId(model.getId());
			messages.add(mg);
		}

		return messages;
	}

	/**
	 * Empties the cache and the stored rows; resend marks are left as they are.
	 */
	public void clear() {
		offlineModels.clear();
		offlineDBManager.clearOfflineMessages();
	}

	public boolean isResending(long id) {
		return resendMessages.contains(id);
	}

}
