package com.sytefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.doraemon.impl.audio.AudioMagicianImpl;
import com.alibaba.wukong.ImRun;
import com.alibaba.wukong.idl.im.models.AudioContentModel;
import com.alibaba.wukong.idl.im.models.ContentModel;
import com.alibaba.wukong.idl.im.models.MessageModel;
import com.alibaba.wukong.idl.im.models.SendMessageModel;
import com.alibaba.wukong.idl.user.models.ProfileModel;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.MessageContent;
import com.sytefen.api.UploadAPI;
import com.sytefen.util.SingleAudioMagician;
import com.sytefen.view.TurnRoundView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.selrovel.halo.client.IDLHaloBizService;
import stub.server.HaloBiz;
import unnamed.AppPreferences;
import unnamed.AudioContent;
import unnamed.DetailMsgHolder;
import unnamed.EventContent;
import unnamed.EventModel;
import unnamed.PhotoContent;
import unnamed.UploadApiImpl;

/**
 * B, the app's user, gets A's ding in IncomingActivity, opens it in the detail, plays it and answers by voice; A gets the
 * answer, and B A's later reply by the notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HaloApplication.class)
public class DetailReplyTest {
    private ImRun run;
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
    private long a;
    private long b;
    private String cid;
    private Activity halo;

    @Before
    public void launch() throws Exception {
        run = new ImRun();
        run.launch();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    @After
    public void close() throws Exception {
        run.close();
    }

    @Test
    public void aDingIsOpenedPlayedAndAnsweredByVoiceAndTheLaterReplyNotified() throws Exception {
        Activity detail = openADingOfA(0, false);
        DetailMsgHolder holder = (DetailMsgHolder) ((RecyclerView) detail.findViewById(R.id.detail_page_recyclerview))
                .findViewHolderForAdapterPosition(0);
        holder.itemView.findViewById(R.id.detail_msg_view_voice).performClick();
        for (int i = 0; !holder.isPlaying(); i++) {
            poll(i);
        }

        View reply = detail.findViewById(R.id.detail_page_replybtn);
        reply.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        idle(500);
        Field magician = SingleAudioMagician.class.getDeclaredField("mAudioMagician");
        Field recording = AudioMagicianImpl.class.getDeclaredField("mCurRecordFile");
        magician.setAccessible(true);
        recording.setAccessible(true);
        // what the microphone gives, which the host's recorder does not write
        write((File) recording.get(magician.get(HaloApplication.getInstance().getAudioMagician())), "#!AMR\n answer");
        Thread.sleep(1100); // the recorder times the voice by the wall clock
        reply.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        List<?> messages;
        int tries = 0;
        do {
            poll(tries++);
            run.chats.listMessages(cid, false, Long.MAX_VALUE, 10, ImRun.as(a, answers));
            messages = (List<?>) ImRun.await(answers);
        } while (messages.size() < 2);
        MessageModel answer = (MessageModel) messages.get(0);
        assertEquals(Long.valueOf(b), answer.baseMessage.openIdEx.openId);
        assertTrue(answer.baseMessage.content.audioContent.mediaId.length() > 0);

        // B leaves the app; A's later reply in the conversation comes as the notification (the ding came as the call)
        NotificationManager notifications = run.app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        halo.finish();
        SendMessageModel later = new SendMessageModel();
        later.uuid = "later";
        later.conversationId = cid;
        later.type = 1;
        later.creatorType = 1;
        later.content = new ContentModel();
        later.content.contentType = MessageContent.MessageContentType.AUDIO.typeValue();
        later.content.audioContent = new AudioContentModel();
        later.content.audioContent.mediaId = answer.baseMessage.content.audioContent.mediaId;
        later.content.audioContent.duration = 1000L;
        run.chats.send(later, ImRun.as(a, answers));
        ImRun.await(answers);
        for (int i = 0; shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
            poll(i);
        }
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // its play button plays the voice from the notification
        final List<Integer> states = new ArrayList<Integer>();
        HaloApplication.getInstance().getAudioMagician().setStateListener(new SingleAudioMagician.AudioStateListener() {
            @Override
            public void onStateChanged(String path, int audioState) {
                states.add(audioState);
            }
        });
        PendingIntent play = PendingIntent.getService(run.app, 1, new Intent(run.app, AudioPlayService.class),
                PendingIntent.FLAG_NO_CREATE);
        Robolectric.buildService(AudioPlayService.class, shadowOf(play).getSavedIntent()).create().startCommand(0, 1);
        for (int i = 0; !states.contains(6); i++) {
            poll(i);
        }
        assertEquals(cid, ((com.alibaba.wukong.im.Message) shadowOf(notification.contentIntent).getSavedIntent()
                .getSerializableExtra("pushed_message")).conversation().conversationId());
    }

    @Test
    public void aPhotoDingShowsItsLocationAndItsTappedPhotoBig() throws Exception {
        DetailActivity detail = (DetailActivity) openADingOfA(0, true);
        assertEquals("Hangzhou", ((TextView) detail.findViewById(R.id.detail_msg_view_location)).getText().toString());
        View photo = detail.findViewById(R.id.detail_msg_view_turnRound);
        for (int i = 0; ((TurnRoundView) photo).getBitmap() == null; i++) {
            poll(i);
        }
        photo.performClick();
        idle(500);
        ImageViewTouch big = (ImageViewTouch) detail.findViewById(R.id.big_image_preview);
        assertEquals(8, big.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aDingBurnsTwentyFourHoursAfterItWasSent() throws Exception {
        Activity detail = openADingOfA(24 * 3600 * 1000L - 3000, false); // the ding has 3 s left
        assertFalse(detail.isFinishing());
        idle(4000);
        assertEquals(run.app.getString(R.string.burn_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    /**
     * B, the app's user, away from the app, gets A's first ding (a new conversation) in IncomingActivity and opens it
     * as the app does; gives the detail.
     */
    private Activity openADingOfA(long age, boolean withPhoto) throws Exception {
        b = run.signIn("13900000201");
        a = run.account("13900000202");
        ProfileModel nick = new ProfileModel();
        nick.openId = a;
        nick.nick = "Ann";
        run.accounts.updateUserProfile(nick, ImRun.<Void>as(a, answers));
        ImRun.await(answers);
        AppPreferences.getInstance(run.app).setUserNickname("Bob");
        AppPreferences.getInstance(run.app).setUserId(b);
        new BootUpReceiver().onReceive(run.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent push = shadowOf(run.app).getNextStartedService();
        PushService service = Robolectric.buildService(PushService.class, push).create().startCommand(0, 1).get();
        shadowOf(run.app).setComponentNameAndServiceForBindService(push.getComponent(), service.onBind(push));

        String voice = upload("#!AMR\n".getBytes("UTF-8"));
        EventModel ding = new EventModel();
        ding.selectedPeople = Collections.singletonList(String.valueOf(b));
        ding.content = new EventContent();
        ding.content.type = MessageContent.MessageContentType.AUDIO.typeValue();
        ding.content.audioContent = new AudioContent();
        ding.content.audioContent.mediaId = voice;
        ding.content.audioContent.duration = 2000L;
        if (withPhoto) { // as EventSendJob sends a photo with its voice, and the location when it is shared
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            ding.content.type = 5;
            ding.content.photoContent = new PhotoContent();
            ding.content.photoContent.mediaId = upload(png.toByteArray());
            ding.content.photoContent.mediaType = 1;
            ding.locationArgs = new HashMap<String, String>();
            ding.locationArgs.put("photoLatitude", "30.27");
            ding.locationArgs.put("photoLongitude", "120.15");
            ding.locationArgs.put("photoAddress", "Hangzhou");
        }
        ((HaloBiz) run.dispatcher.service(IDLHaloBizService.class)).createEvent2(ding, ImRun.as(a, answers));
        ImRun.await(answers);

        Intent incoming;
        for (int i = 0; (incoming = shadowOf(run.app).getNextStartedActivity()) == null; i++) {
            poll(i);
        }
        Activity call = Robolectric.buildActivity(IncomingActivity.class, incoming).setup().get();
        assertEquals("Ann", ((TextView) call.findViewById(R.id.creator_info_tv)).getText().toString());
        call.findViewById(R.id.look_over_btn).performClick();
        Intent open = shadowOf(call).getNextStartedActivity(); // the ding is announced once: no second call
        assertEquals(HaloActivity.class.getName(), open.getComponent().getClassName());
        halo = Robolectric.buildActivity(HaloActivity.class, open).setup().get();
        Intent detailIntent;
        int started = 0;
        while ((detailIntent = shadowOf(halo).getNextStartedActivity()) == null
                || !DetailActivity.class.getName().equals(detailIntent.getComponent().getClassName())) {
            poll(started++);
        }
        Conversation topic = ((com.alibaba.wukong.im.Message) detailIntent.getSerializableExtra("message")).conversation();
        cid = topic.conversationId();
        // the server's clock: the ding was sent age ago
        AppPreferences.getInstance(run.app).setDiffTime(topic.createdAt() + age - System.currentTimeMillis());
        Activity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup().get();
        idle(500);
        return detail;
    }

    private static MotionEvent touch(int action) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    /** Runs the app for a tenth of a second while waiting for the try-th time. */
    static void poll(int tries) throws InterruptedException {
        if (tries > 100) {
            throw new AssertionError("nothing came in 100 tries");
        }
        idle(100);
    }

    static void idle(long millis) throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void write(File file, String text) throws Exception {
        write(file, text.getBytes("UTF-8"));
    }

    private static void write(File file, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    /** A's recorded voice put on the media host by the app's own upload; gives its media id. */
    private String upload(byte[] bytes) throws Exception {
        File file = new File(run.app.getCacheDir(), "a.amr");
        write(file, bytes);
        new UploadApiImpl().doUploadFile(file.getPath(), new UploadAPI.UploadObserver() {
            public void updateUploadProgress(String requestId, long totalSize, long uploadSize, int progress) {
            }

            public void onUploadFinished(String requestId, String mediaId) {
                answers.add(mediaId);
            }

            public void onUploadFail(String requestId, int errorCode, String errorDesc) {
                answers.add("fail " + errorCode);
            }
        });
        return (String) ImRun.await(answers);
    }
}
