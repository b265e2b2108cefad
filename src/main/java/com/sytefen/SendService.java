/*
 * Long-running service that turns local broadcasts into send, media upload, offline resend and
 * save-to-album jobs. Each start command builds a new JobController. The first start also
 * registers two receivers: one for sending, uploading and resending, and one for saving images.
 * Both receivers are removed in onDestroy.
 */
package com.sytefen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.sytefen.sender.JobController;

import java.util.ArrayList;

import unnamed.BitmapUtils;
import unnamed.Logger;
import unnamed.ThreadPools;

public class SendService extends Service {
  private static final String TAG = "UploadService";
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Keeps registration to a single time per instance even though onStartCommand runs on every
   * start.
   */
  private boolean hasRegisterEvent;
  JobController     sender;

  @Override public void onCreate() {
    super.onCreate();
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }
  @Override public int onStartCommand(Intent intent, int flags, int startId) {

    // Every start command replaces the controller, and the receivers always use the current one.
    sender = new JobController(getApplicationContext());
    registerEvent();

    return START_STICKY;

  }

  @Override public IBinder onBind(Intent intent) {
    // Binding is not supported.
    return null;
  }

  private void registerEvent() {
    if (!hasRegisterEvent) {
      hasRegisterEvent = true;
      Logger.logDebug(TAG, "registerEvent");
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("resend_offline");
      intentFilter.addAction("send_ding");
      intentFilter.addAction("send_media");
      localBroadcastManager.registerReceiver(resendReceiver, intentFilter);

      IntentFilter saveImageToAlbumFilter = new IntentFilter("action_save_image_to_album");
      localBroadcastManager.registerReceiver(saveImageReceiver, saveImageToAlbumFilter);
    }
  }


  private BroadcastReceiver saveImageReceiver = new BroadcastReceiver() {

    @Override public void onReceive(Context context, Intent intent) {
      final String path = intent.getStringExtra("image_path");

      // The save runs on the parallel pool so disk work stays off the main thread, where local
      // broadcasts are delivered.
      ThreadPools.getParallelExecutor().execute(new Runnable() {

        @Override public void run() {
          BitmapUtils.saveToAlbum(path, SendService.this);
        }

      });
    }

  };

  // 重新发送消息 receiver
  private BroadcastReceiver resendReceiver = new BroadcastReceiver() {

    @SuppressWarnings("unchecked")
    @Override public void onReceive(Context context, Intent intent) {
      // The three actions are checked separately, and each intent matches at most one.
      if (intent.getAction().equals("send_ding")) {
        ArrayList<String> selectPeople = intent.getStringArrayListExtra("selected_people");
        sender.sendEvent(
                selectPeople);
      }
      if (intent.getAction().equals("send_media")) {
        String audioPath = intent.getStringExtra("audio_path");
        String imagePath = intent.getStringExtra("image_path");
        long audioDuration = intent.getLongExtra("audio_duration", 0);
        // A missing create time defaults to now. This path passes offline id 0, while
        // resend_offline passes the id from the intent.
        long createTime = intent.getLongExtra("offline_create_time", System.currentTimeMillis());
        sender.uploadMedia(imagePath,audioPath,audioDuration,createTime,0L);
      }
      if (intent.getAction().equals("resend_offline")) {

        String audioPath = intent.getStringExtra("audio_path");
        String imagePath = intent.getStringExtra("image_path");
        long audioDuration = intent.getLongExtra("audio_duration", 0);
        long offlineId = intent.getLongExtra("offline_id", 0);
        long createTime = intent.getLongExtra("offline_create_time", System.currentTimeMillis());
        ArrayList<String> selectPeople = intent.getStringArrayListExtra("selected_people");
        // A resend does both steps in order: the media upload first, then the event to the
        // selected people.
        sender.uploadMedia(imagePath,audioPath,audioDuration,createTime,offlineId);
        sender.sendEvent(
            selectPeople);
      }
    }

  };

  @Override public void onDestroy() {
    localBroadcastManager.unregisterReceiver(resendReceiver);
    localBroadcastManager.unregisterReceiver(saveImageReceiver);
    super.onDestroy();
  }


}
