/*
 * Builds and submits an event from an optional photo and an audio recording, waiting for upload
 * pre-jobs first. addPreJob hooks each AudioSendJob or ImageSendJob to the inner callback and
 * marks that medium as not yet uploaded. The callback copies each job's media id and flags back
 * here and calls checkAndSend. The event is built only after doSend has set isStart and every
 * pending upload has reported success. createEvent then calls the service and reports the outcome
 * both by local broadcast and through notifyResult.
 */
package com.sytefen.sender;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.wukong.idl.im.models.BaseConversationModel;
import com.alibaba.wukong.idl.im.models.BaseMessageModel;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.MessageContent;
import com.amap.api.location.AMapLocation;
import com.selrovel.halo.client.IDLHaloBizService;
import com.selrovel.idl.client.ServiceFactory;
import com.sytefen.HaloApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AudioContent;
import unnamed.ConversationConverter;
import unnamed.CreateEventResult;
import unnamed.EventContent;
import unnamed.EventModel;
import unnamed.MainThreadCallback;
import unnamed.MediaUris;
import unnamed.AppPreferences;
import unnamed.Logger;
import unnamed.PhotoContent;
import unnamed.RpcError;
import unnamed.DisplayUtils;

public class EventSendJob extends SendJob {

    public static final String TAG = "EventSendJob";
    /**
     * Copied into every broadcast so receivers can tell a retry from a first send.
     */
    private boolean fromRetry;
    private Context mContext;
    private EventModel haloEventModel;
    /**
     * 录音时长
     */
    private long mRecordDuration;
    /**
     * Media ids stay empty until an upload finishes or a URL is set. An empty image id makes
     * buildHaloEventModel produce an audio-only event.
     */
    private String mImageMediaId = "";
    private String mAudioMediaId = "";
    private Long mImageFileSize;
    /**
     * 图片是否上传成功
     */
    private boolean isImageUploadSuccess = true;
    /**
     * 录音是否上传成功
     */
    private boolean isAudioUploadSuccess = true;
    public List<String> selectedPeople;
    /**
     * Set by doSend. Uploads that finish earlier only record their results here and wait for it.
     */
    private boolean isStart = false;
    /**
     * Set by the pre-job callback on any upload failure. Once true, later upload successes are
     * ignored, and JobController.sendEvent records the send offline instead of calling doSend.
     */
    public boolean isUploadFail = false;

    public EventSendJob(long recordDuration) {
        super();
        this.mRecordDuration = recordDuration;
    }

    @Override
    public void doSend(Context context) {
        // isStart must be set before checkAndSend, or the check does nothing and the event waits
        // for an upload callback that may already have come.
        isStart = true;
        checkAndSend(context);
        mContext = context;
    }

    private void checkAndSend(Context context) {
        if (isStart) {
            // Both flags are true when every added pre-job has reported success or no pre-job was
            // added. For example, with only an ImageSendJob added, isAudioUploadSuccess stays
            // true, and the event goes out once the image callback sets the image flag to true.
            if (isAudioUploadSuccess && isImageUploadSuccess) {
                haloEventModel = buildHaloEventModel();
                createEvent(context, haloEventModel);
            }
            if ((!isAudioUploadSuccess && mAudioMediaId.equals("upload_fail") || !isImageUploadSuccess)
                    && mImageMediaId.equals("upload_fail")) {
                final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                        .getInstance(context);
                notifyFail(localBroadcastManager, context);

            }
        }
    }

    public void setFromRetry(final boolean fromRetry) {
        this.fromRetry = fromRetry;
    }


    public void createEvent(final Context context, EventModel event) {
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
                .getInstance(context);
        // Without a connection the service is never called: the error broadcast goes out and the
        // callback is told of the failure.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            notifyFail(localBroadcastManager, context);
            return;
        }
        ServiceFactory.get(IDLHaloBizService.class).createEvent2(event, new MainThreadCallback<CreateEventResult>() {

            @Override
            public void onResult(CreateEventResult createEventResultModel) {
                BaseConversationModel conversation = createEventResultModel.conversation;
                BaseMessageModel message = createEventResultModel.message;
                long serverTime = AppPreferences.getInstance(mContext).getServerTime();
                Conversation cation = ConversationConverter.toConversation(conversation, message, serverTime);

                // The converted conversation is broadcast under this action together with the
                // retry flag, and only then is success reported.
                Intent intent = new Intent("halo_update_session_list");
                intent.putExtra("key_data", cation);
                intent.putExtra("send_conversation_from_retry", fromRetry);
                localBroadcastManager.sendBroadcast(intent);
                Logger.logDebug(TAG, "createEvent   onLoadSuccess");
                notifyResult(context, true);
            }

            @Override
            public void onFailure(String code, String message, Throwable e) {
                notifyFail(localBroadcastManager, context);
                Logger.logDebug(TAG,
                        "createEvent   onException:    " + code + "  " + message);
            }

            @Override
            public void caught(RpcError error, Throwable throwable) {
                // Sends the same error broadcast and failed result as notifyFail, then passes the
                // error on to the base callback.
                Intent intent1 = new Intent("action_send_ding_error");
                intent1.putExtra("send_conversation_from_retry", fromRetry);
                localBroadcastManager.sendBroadcast(intent1);
                notifyResult(context, false);
                Logger.logDebug(TAG,
                        "createEvent   ResultError:    " + error.toString() + "  " + String.valueOf(throwable));
                super.caught(error, throwable);
            }

        });

    }

    /**
     * Sends both the error broadcast and the failed result, so broadcast receivers and the job's
     * own callback (JobController's when set there) each learn of the failure.
     */
    private void notifyFail(final LocalBroadcastManager localBroadcastManager, Context context) {
        Intent intent = new Intent("action_send_ding_error");
        intent.putExtra("send_conversation_from_retry", fromRetry);
        localBroadcastManager.sendBroadcast(intent);
        notifyResult(context, false);
    }


    /**
     * Takes the photo branch only when an image media id is set. That branch adds the file size
     * and photo content, plus the last known location when sharing is on and a description can be
     * formed. Otherwise the content type is the audio type. The audio content is attached in both
     * cases with whatever audio id is held, empty by default.
     */
    private EventModel buildHaloEventModel() {
        EventModel event = new EventModel();
        EventContent content = new EventContent();
        AudioContent audio = new AudioContent();
        Map<String, String> extraArgs = new HashMap<String, String>();
        extraArgs.put("version", "0");
        event.extraArgs = extraArgs;
        if (!TextUtils.isEmpty(mImageMediaId)) {
            PhotoContent photo = new PhotoContent();
            photo.mediaId = mImageMediaId;
            photo.fileSize = mImageFileSize;
            photo.mediaType = 1;
            content.photoContent = photo;
            content.type = 5;
            event.mediaId = mImageMediaId;
            if (AppPreferences.getInstance(mContext).isShareLocation()) {
                AMapLocation lastLocation = HaloApplication.getInstance().getLastLocation();
                // A blank description leaves locationArgs unset, so coordinates are never sent
                // without an address.
                if (lastLocation != null && !TextUtils.isEmpty(getLocationDisplay(lastLocation))) {
                    Map<String, String> locationArgs = new HashMap<String, String>();
                    locationArgs.put("photoLatitude", String.valueOf(lastLocation.getLatitude()));
                    locationArgs.put("photoLongitude", String.valueOf(lastLocation.getLongitude()));
                    locationArgs.put("photoAddress", getLocationDisplay(lastLocation));
                    event.locationArgs = locationArgs;
                }
            }
        } else {
            content.type = MessageContent.MessageContentType.AUDIO.typeValue();
        }
        audio.mediaId = mAudioMediaId;
        audio.duration = mRecordDuration;
        audio.extension = null;
        audio.extraInfo = null;
        content.audioContent = audio;
        event.selectedPeople = selectedPeople;
        event.content = content;

        return event;
    }

    /**
     * Takes the fourth space-separated word of the extras' desc string, when it has at least four,
     * and joins it after the value of e() with a comma. Otherwise the result is e() alone. For
     * example, desc "a b c d e" gives e() + ",d". Any exception is caught and yields an empty
     * string.
     */
    public String getLocationDisplay(AMapLocation amapLocation) {
        String distlocation = "";
        try {
            if (!TextUtils.isEmpty(amapLocation.getExtras().getString("desc"))) {
                String s = amapLocation.getExtras().getString("desc");
                String[] s1 = s.split(" ");
                if (s1 != null & s1.length >= 4) {
                    distlocation = s1[3];
                }
            }
            if (!TextUtils.isEmpty(distlocation)) {
                distlocation = amapLocation.e() + "," + distlocation;
            } else {
                distlocation = amapLocation.e();
            }
        } catch (Exception e) {
            e.printStackTrace();
            distlocation = "";
        }
        return distlocation;
    }

    public void setSelectedPeople(List<String> selectedPeople) {
        this.selectedPeople = selectedPeople;
    }

    /**
     * Set on every pre-job by addPreJob. It relays each upload outcome into this job's fields.
     */
    private SendCallback callback = new SendCallback() {

        @Override
        public void onSuccess(Context context, SendJob job) {
            // After any failure, a late success from the other upload does not trigger
            // checkAndSend.
            if (!isUploadFail) {
                if (job instanceof AudioSendJob) {
                    Boolean isAudioUploadSuccess = (Boolean) job
                            .getResult(AudioSendJob.IS_AUDIO_UPLOAD_SUCCESS);
                    // A missing flag counts as failure.
                    EventSendJob.this.isAudioUploadSuccess = (isAudioUploadSuccess != null && isAudioUploadSuccess);
                    mAudioMediaId = (String) job.getResult(AudioSendJob.AUDIO_MEDIA_ID);

                }
                if (job instanceof ImageSendJob) {
                    mImageFileSize = (Long) job.getResult(ImageSendJob.FILE_SIZE);
                    isImageUploadSuccess = (Boolean) job
                            .getResult(ImageSendJob.IS_IMAGE_UPLOAD_SUCCESS);
                    mImageMediaId = (String) job.getResult(ImageSendJob.IMAGE_MEDIA_ID);

                }
                checkAndSend(context);
            }
        }

        @Override
        public void onFail(Context context, SendJob job) {
            if (job instanceof ImageSendJob) {

                // The upload_fail marker is the value checkAndSend compares the media ids against.
                mImageMediaId = "upload_fail";
            }

            if (job instanceof AudioSendJob) {
                mAudioMediaId = "upload_fail";
            }
            isUploadFail = true;
            // The failure goes straight to this job's own callback, without the error broadcast.
            notifyResult(context, false);


        }
    };

    @Override
    public void addPreJob(SendJob job) {
        super.addPreJob(job);
        if (job != null) {
            job.setSendCallback(callback);
            if (job instanceof AudioSendJob) {
                isAudioUploadSuccess = false;
            }
            if (job instanceof ImageSendJob) {
                isImageUploadSuccess = false;
            }
        }
    }

    public void setAudioUrl(final String audioPath, final long time) {
        // Used when the audio is already remote. The media id comes from MediaUris.guessMediaUri,
        // and no upload job is added.
        mAudioMediaId = MediaUris.guessMediaUri(audioPath);
        mRecordDuration = time;
        isAudioUploadSuccess = true;
    }

    public void setImageUrl(final String imageUrl) {
        mImageMediaId = MediaUris.guessMediaUri(imageUrl);
        mImageFileSize = 100l;
        isImageUploadSuccess = true;

    }

}
