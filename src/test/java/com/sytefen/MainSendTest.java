package com.sytefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.wukong.ImRun;
import com.alibaba.wukong.idl.im.models.ConversationModel;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.selrovel.protocol.Config;
import com.sytefen.fragment.ContactFragment;
import com.sytefen.fragment.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.AppBaseJobsTest;
import unnamed.ContactLoader;
import unnamed.LinkmanDatabase;
import unnamed.OfflineMessageStore;
import unnamed.SessionAdapter;

/** The main screen of a signed-in user: record a ding, pick people, send it, see the conversation; offline resend. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = HaloApplication.class)
public class MainSendTest {
    private ImRun run;
    private HaloActivity main;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    private ServiceController<PushService> push;
    private ServiceController<SendService> send;
    private long me;
    private long alice;

    @Before
    public void signIn() throws Exception {
        run = new ImRun();
        run.launch();
        me = run.signIn("13800000009");
        alice = run.account("13800000002");
        shadowOf(run.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(AppBaseJobsTest.Contacts.class, "com.android.contacts");
        LinkmanDatabase.release();
        ContactLoader.getInstance().loadContacts(run.app);
        push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        shadowOf(run.app).setComponentNameAndServiceForBindService(new ComponentName(run.app, PushService.class),
                push.get().onBind(new Intent(run.app, PushService.class)));
        send = Robolectric.buildService(SendService.class).create().startCommand(0, 1);
        main = open(HaloActivity.class, null);
    }

    /** The screens and services of this application end with it: their windows stay laid out otherwise. */
    @After
    public void close() throws Exception {
        Config.REQUEST_TIMEOUT = TimeUnit.MINUTES.toMillis(2);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        push.destroy();
        send.destroy();
        run.close();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private MainFragment panel() {
        return (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.panel_fragment);
    }

    /** Holds the record button for a second and a half, then opens the contacts page it starts. */
    private ContactFragment recordAndPickPeople() throws Exception {
        View record = main.findViewById(R.id.record_btn);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), ContactActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        // the recorder shadow writes no file: the test writes the voice that a device's recorder would
        FileOutputStream voice = new FileOutputStream(next.getStringExtra("key_audio_url"));
        voice.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        voice.close();
        ContactActivity contacts = open(ContactActivity.class, next);
        shadowOf(Looper.getMainLooper()).idle();
        return (ContactFragment) contacts.getSupportFragmentManager().findFragmentByTag("ContactFragment");
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View name = row.findViewById(R.id.contact_name);
            if (name != null && text.equals(String.valueOf(((android.widget.TextView) name).getText()))) {
                return row.findViewById(R.id.contact_lay);
            }
        }
        throw new AssertionError(text + " not shown");
    }

    private static void tap(RecyclerView sessionList, int position) {
        sessionList.layout(0, 0, 480, 200);
        View tile = sessionList.getChildAt(position);
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        sessionList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        sessionList.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the main looper until the session list holds the setting tile and count - 1 conversations. */
    private static void waitFor(SessionAdapter sessions, int count) throws Exception {
        for (int i = 0; i < 300 && sessions.getItemCount() != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, sessions.getItemCount());
    }

    @Test
    public void aDingToTwoContactsFoundInTheListAndBySearchBecomesAConversation() throws Exception {
        ContactFragment contacts = recordAndPickPeople();
        RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.contact_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        row(list, "Alice").performClick();
        ((EditText) list.findViewById(R.id.search_bar_et)).setText("wangx"); // no one; then a broader query
        ((EditText) list.findViewById(R.id.search_bar_et)).setText("wang");
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals(2, list.getChildCount()); // the search bar and 王五
        row(list, "王五").performClick();
        assertEquals(2, contacts.getSelectedPeople().size());
        contacts.send();

        SessionAdapter sessions = (SessionAdapter) ((RecyclerView) main.findViewById(R.id.session_list_rv)).getAdapter();
        waitFor(sessions, 2);
        BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
        run.chats.listNewest(10, ImRun.<List<ConversationModel>>as(alice, answers));
        assertEquals(1, ((List<?>) ImRun.await(answers)).size());
        Message ding = sessions.getMessage(1);
        assertEquals(3, ding.conversation().totalMembers());

        // the app started again lists the conversation from the IM SDK; its tile opens the detail
        HaloActivity again = open(HaloActivity.class, null);
        RecyclerView sessionList = (RecyclerView) again.findViewById(R.id.session_list_rv);
        waitFor((SessionAdapter) sessionList.getAdapter(), 2);
        tap(sessionList, 1);
        Intent detail = shadowOf(again).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ding.conversation().conversationId(),
                ((Conversation) detail.getSerializableExtra("conversation")).conversationId());

        // a long press on the own ding forwards its voice: the contacts page opens for it
        RecyclerView page = (RecyclerView) open(DetailActivity.class, detail).findViewById(R.id.detail_page_recyclerview);
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.detail_msg_view_turnRound).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent forward = shadowOf(again).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(detail.getStringExtra("record_path"), forward.getStringExtra("key_audio_url"));
    }

    @Test
    public void aDingThatFailsWhileTheServerIsDownIsKeptOfflineAndResent() throws Exception {
        run.server.stop();
        Config.REQUEST_TIMEOUT = 2000; // the transport gives up on a request to the server that is down
        ContactFragment contacts = recordAndPickPeople();
        RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.contact_list);
        list.layout(0, 0, 480, 4000);
        row(list, "Alice").performClick();
        contacts.send();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        RecyclerView sessionList = (RecyclerView) main.findViewById(R.id.session_list_rv);
        SessionAdapter sessions = (SessionAdapter) sessionList.getAdapter();
        waitFor(sessions, 2);
        assertEquals(null, sessions.getMessage(1).conversation()); // the offline tile
        assertEquals(1, OfflineMessageStore.getInstance(run.app).loadOfflineMessages().size());

        Config.REQUEST_TIMEOUT = TimeUnit.MINUTES.toMillis(2);
        run.server.start();
        run.app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        tap(sessionList, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick(); // resend
        for (int i = 0; i < 300 && sessions.getMessage(1).conversation() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, sessions.getItemCount());
        assertEquals(2, sessions.getMessage(1).conversation().totalMembers());
        assertEquals(0, OfflineMessageStore.getInstance(run.app).loadOfflineMessages().size());
    }

    @Test
    public void aPhotoFromTheAlbumIsSentWithTheDing() throws Exception {
        File photo = new File(run.app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        main.findViewById(R.id.album_btn).performClick();
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        for (int i = 0; i < 100 && panel().capturedImage == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(photo.getPath(), panel().capturedImage.getPath());

        ContactFragment contacts = recordAndPickPeople();
        RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.contact_list);
        list.layout(0, 0, 480, 4000);
        row(list, "Alice").performClick();
        contacts.send();
        SessionAdapter sessions = (SessionAdapter) ((RecyclerView) main.findViewById(R.id.session_list_rv)).getAdapter();
        waitFor(sessions, 2);
        MessageContent.MultiMessageContent ding = (MessageContent.MultiMessageContent) sessions.getMessage(1).messageContent();
        assertEquals(MessageContent.MessageContentType.IMAGE, ding.contents().get(0).type());
        assertEquals(MessageContent.MessageContentType.AUDIO, ding.contents().get(1).type());
        assertTrue("the user's own photo stays in the album", photo.exists());
    }

    @Test
    public void sendingToNobodyIsRefusedAndTheDingWaitsForPeople() throws Exception {
        ContactFragment contacts = recordAndPickPeople();
        contacts.send();
        SessionAdapter sessions = (SessionAdapter) ((RecyclerView) main.findViewById(R.id.session_list_rv)).getAdapter();
        RecyclerView list = (RecyclerView) contacts.getView().findViewById(R.id.contact_list);
        list.layout(0, 0, 480, 4000);
        row(list, "Alice").performClick();
        contacts.send();
        waitFor(sessions, 2);
        // the ding went once, to Alice: the send to nobody made no topic
        BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
        run.chats.listNewest(10, ImRun.<List<ConversationModel>>as(me, answers));
        assertEquals(1, ((List<?>) ImRun.await(answers)).size());
    }
}
