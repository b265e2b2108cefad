package com.alibaba.wukong.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.doraemon.Doraemon;
import com.alibaba.wukong.ImRun;
import com.alibaba.wukong.auth.AuthService;
import com.alibaba.wukong.idl.im.models.CloudSettingModel;
import com.alibaba.wukong.idl.im.models.ContentModel;
import com.alibaba.wukong.idl.im.models.CreateConversationModel;
import com.alibaba.wukong.idl.im.models.MessageModel;
import com.alibaba.wukong.idl.im.models.NoticeListModel;
import com.alibaba.wukong.idl.im.models.NoticeModel;
import com.alibaba.wukong.idl.im.models.SendMessageModel;
import com.alibaba.wukong.idl.im.models.TextContentModel;
import com.alibaba.wukong.idl.user.models.ProfileModel;
import com.alibaba.wukong.im.cloud.CloudSettingPref;

import com.selrovel.halo.client.IDLHaloBizService;
import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.idl.client.ServiceFactory;
import com.selrovel.pack.common.CastFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.AudioContent;
import unnamed.ConversationUnreadManager;
import unnamed.CreateEventResult;
import unnamed.EventContent;
import unnamed.EventModel;
import unnamed.MediaUris;
import unnamed.Request2;
import unnamed.RpcError;

/** Conversations, messages, read status and profiles of a signed-in SDK, with another user acting on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImJobsTest {
    private ImRun run;
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

    @Before
    public void launch() throws Exception {
        run = new ImRun();
        run.launch();
    }

    @After
    public void close() throws Exception {
        run.close();
    }

    @Test
    public void aSentMessageIsReadByTheOtherMember() throws Exception {
        run.signIn("13900000001");
        long other = run.account("13900000002");
        ImRun.Answer<Conversation> created = new ImRun.Answer<Conversation>();
        IMEngine.getIMService(ConversationService.class).createConversation(created, null, null, null,
                Conversation.ConversationType.CHAT, other);
        Conversation chat = (Conversation) created.get();
        Message hello = IMEngine.getIMService(MessageBuilder.class).buildTextMessage("hello");
        ImRun.Answer<Message> sent = new ImRun.Answer<Message>();
        hello.sendTo(chat, sent);
        Message message = (Message) sent.get();
        assertTrue(message.messageId() > 0);
        assertEquals(1, message.unReadCount());

        run.chats.listMessages(chat.conversationId(), false, Long.MAX_VALUE, 10, ImRun.as(other, answers));
        List<?> got = (List<?>) ImRun.await(answers);
        assertEquals(1, got.size());
        run.chats.updateToRead(Collections.singletonList(message.messageId()), ImRun.as(other, answers));
        assertEquals("ok", ImRun.await(answers));
        // the status push updates the message (after the update that the send made)
        Message updated;
        do {
            updated = (Message) nextEvent("MESSAGE_UPDATED");
        } while (updated.unReadCount() != 0);
        assertEquals(message.messageId(), updated.messageId());
    }

    @Test
    public void aGroupOfAnotherUserComesByPushAndIsListedReadAndRenamed() throws Exception {
        long me = run.signIn("13900000003");
        long other = run.account("13900000004");
        CreateConversationModel group = new CreateConversationModel();
        group.openIds = new ArrayList<Long>(Collections.singletonList(me));
        group.title = "trip";
        group.type = Conversation.ConversationType.GROUP;
        run.chats.create(group, text("u1", "hi"), ImRun.as(other, answers));
        String cid = (String) ImRun.await(answers);

        Message pushed = (Message) nextEvent("MESSAGE_ADD");
        assertEquals("hi", ((MessageContent.TextContent) pushed.messageContent()).text());
        assertEquals(other, pushed.senderId());
        assertEquals("trip", pushed.conversation().title());

        ImRun.Answer<List<Conversation>> listed = new ImRun.Answer<List<Conversation>>();
        IMEngine.getIMService(ConversationService.class).listConversations(listed, 10, 0);
        assertEquals(cid, ((Conversation) ((List<?>) listed.get()).get(0)).conversationId());
        ImRun.Answer<List<Message>> history = new ImRun.Answer<List<Message>>();
        pushed.conversation().listPreviousMessages(null, 10, history);
        assertEquals(pushed.messageId(), ((Message) ((List<?>) history.get()).get(0)).messageId());

        ImRun.Answer<List<Member>> members = new ImRun.Answer<List<Member>>();
        IMEngine.getIMService(ConversationService.class).listMembers(members, cid, 0, 10);
        assertEquals(2, ((List<?>) members.get()).size());

        pushed.read();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Object unread = null;
        for (int i = 0; i < 100 && !Collections.emptyList().equals(unread); i++) {
            Thread.sleep(50);
            run.chats.listUnreadMembers(pushed.messageId(), ImRun.as(other, answers));
            unread = ImRun.await(answers);
        }
        assertEquals(Collections.emptyList(), unread);

        ImRun.Answer<Void> renamed = new ImRun.Answer<Void>();
        pushed.conversation().updateTitle("trip 2", null, renamed);
        assertEquals("ok", renamed.get());
        run.chats.getById(cid, ImRun.as(other, answers));
        assertEquals("trip 2", ((com.alibaba.wukong.idl.im.models.ConversationModel) ImRun.await(answers))
                .baseConversation.title);
        // a rename by the other member comes by the convex push
        run.chats.updateTitle(cid, "trip 3", null, ImRun.as(other, answers));
        Conversation renamedByOther;
        do {
            renamedByOther = (Conversation) nextEvent("CONVERSATION_UPDATED");
        } while (!"trip 3".equals(renamedByOther.title()));
    }

    @Test
    public void aGroupOfTheUserChangesMembersTopAndNotificationAndItsMessagesAreForwardedAndDeleted()
            throws Exception {
        long me = run.signIn("13900000010");
        long b = run.account("13900000011");
        long c = run.account("13900000012");
        ConversationService conversations = IMEngine.getIMService(ConversationService.class);
        MessageBuilder builder = IMEngine.getIMService(MessageBuilder.class);
        ImRun.Answer<Conversation> created = new ImRun.Answer<Conversation>();
        conversations.createConversation(created, "team", null, builder.buildTextMessage("welcome"),
                Conversation.ConversationType.GROUP, b);
        Conversation group = (Conversation) created.get();
        ImRun.Answer<List<Long>> added = new ImRun.Answer<List<Long>>();
        conversations.addMembers(added, group.conversationId(), null, c);
        assertEquals(Collections.singletonList(c), added.get());
        ImRun.Answer<List<Long>> removed = new ImRun.Answer<List<Long>>();
        conversations.removeMembers(removed, group.conversationId(), null, b);
        assertEquals(Collections.singletonList(b), removed.get());
        assertEquals(2, group.totalMembers());

        ImRun.Answer<Long> top = new ImRun.Answer<Long>();
        group.stayOnTop(true, top);
        assertTrue((Long) top.get() > 0);
        assertTrue(group.getTop() > 0);
        ImRun.Answer<Void> muted = new ImRun.Answer<Void>();
        group.updateNotification(false, muted);
        assertEquals("ok", muted.get());
        assertFalse(group.isNotificationEnabled());

        ImRun.Answer<Message> sent = new ImRun.Answer<Message>();
        builder.buildTextMessage("plan").sendTo(group, sent);
        Message plan = (Message) sent.get();
        ImRun.Answer<Conversation> chat = new ImRun.Answer<Conversation>();
        conversations.createConversation(chat, null, null, null, Conversation.ConversationType.CHAT, c);
        ImRun.Answer<Message> forwarded = new ImRun.Answer<Message>();
        plan.sendTo((Conversation) chat.get(), forwarded);
        Message copy = (Message) forwarded.get();
        assertTrue(copy.messageId() != plan.messageId());
        assertEquals(me + ":" + c, copy.conversation().conversationId());

        ImRun.Answer<Void> deleted = new ImRun.Answer<Void>();
        copy.delete(deleted);
        assertEquals("ok", deleted.get());
        run.chats.getMessageById(copy.messageId(), ImRun.as(c, answers));
        assertEquals("plan", ((MessageModel) ImRun.await(answers)).baseMessage.content.textContent.text);
        run.chats.listMessages(copy.conversation().conversationId(), false, Long.MAX_VALUE, 10,
                ImRun.as(me, answers));
        assertEquals(Collections.emptyList(), ImRun.await(answers));
    }

    @Test
    public void anAudioAndAnImageAreUploadedSentAndServedToTheOtherMember() throws Exception {
        Doraemon.sContext = null; // the app starts Doraemon, whose context finds files/media.txt
        Doraemon.init(run.app);
        run.signIn("13900000013");
        long other = run.account("13900000014");
        ImRun.Answer<Conversation> created = new ImRun.Answer<Conversation>();
        IMEngine.getIMService(ConversationService.class).createConversation(created, null, null, null,
                Conversation.ConversationType.CHAT, other);
        Conversation chat = (Conversation) created.get();
        MessageBuilder builder = IMEngine.getIMService(MessageBuilder.class);
        Message[] media = {builder.buildAudioMessage(file("voice.amr", 20000), 3000, Arrays.asList(1, 5)),
                builder.buildImageMessage(file("photo.jpg", 3))};
        for (Message message : media) {
            ImRun.Answer<Message> sent = new ImRun.Answer<Message>();
            message.sendTo(chat, sent);
            assertTrue(((Message) sent.get()).messageId() > 0);
        }
        run.chats.listMessages(chat.conversationId(), false, Long.MAX_VALUE, 10, ImRun.as(other, answers));
        List<?> got = (List<?>) ImRun.await(answers);
        ContentModel image = ((MessageModel) got.get(0)).baseMessage.content;
        ContentModel audio = ((MessageModel) got.get(1)).baseMessage.content;
        assertEquals(Long.valueOf(3000), audio.audioContent.duration);
        assertEquals(20000, read(MediaUris.toUrl(audio.audioContent.mediaId)).length);
        assertEquals(3, read(MediaUris.toUrl(image.photoContent.mediaId)).length);
    }

    @Test
    public void aTopicMakesAGroupWithTheSelectedPeople() throws Exception {
        run.signIn("13900000008");
        long other = run.account("13900000009");
        EventModel event = new EventModel();
        event.selectedPeople = Collections.singletonList(String.valueOf(other));
        event.content = new EventContent();
        event.content.type = MessageContent.MessageContentType.AUDIO.typeValue();
        event.content.audioContent = new AudioContent();
        event.content.audioContent.mediaId = "@voice";
        event.content.audioContent.duration = 3000L;
        ServiceFactory.get(IDLHaloBizService.class).createEvent2(event, new BaseRequestHandler<CreateEventResult>() {
            @Override
            public void onSuccess(CreateEventResult result) {
                answers.add(result);
            }

            @Override
            public void caught(RpcError error, Throwable cause) {
                answers.add("error " + error.code);
            }
        });
        CreateEventResult result = (CreateEventResult) ImRun.await(answers);
        assertEquals(Integer.valueOf(2), result.conversation.memberCount);
        assertEquals("@voice", result.message.content.audioContent.mediaId);
        run.chats.listConversations(0L, 10, ImRun.as(other, answers));
        assertEquals(result.conversation.conversationId, ((com.alibaba.wukong.idl.im.models.ConversationModel)
                ((List<?>) ImRun.await(answers)).get(0)).baseConversation.conversationId);
    }

    @Test
    public void aProfileUpdateIsSeenByOthers() throws Exception {
        long me = run.signIn("13900000005");
        long other = run.account("13900000006");
        ImRun.Answer<Void> renamed = new ImRun.Answer<Void>();
        IMEngine.getIMService(UserService.class).updateNickname(renamed, "Alice");
        assertEquals("ok", renamed.get());
        run.accounts.getUserProfileByOpenId(me, ImRun.as(other, answers));
        assertEquals("Alice", ((ProfileModel) ImRun.await(answers)).nick);

        ImRun.Answer<User> user = new ImRun.Answer<User>();
        IMEngine.getIMService(UserService.class).getUser(user, other);
        assertEquals(other, ((User) user.get()).openId());
        ImRun.Answer<User> byMobile = new ImRun.Answer<User>();
        IMEngine.getIMService(UserService.class).getUser(byMobile, "13900000005");
        assertEquals("Alice", ((User) byMobile.get()).nickname());
    }

    @Test
    public void callsFailBeforeSignInAndForAnUnknownConversation() throws Exception {
        ConversationService conversations = IMEngine.getIMService(ConversationService.class);
        ImRun.Answer<Conversation> early = new ImRun.Answer<Conversation>();
        conversations.getConversation(early, "1:2");
        assertEquals("error 101004", early.get());

        run.signIn("13900000007");
        ImRun.Answer<Conversation> unknown = new ImRun.Answer<Conversation>();
        conversations.getConversation(unknown, "424242");
        assertEquals("error 101005", unknown.get());
    }

    @Test
    public void whatCameWhileSignedOffComesByReconnAndIsUnreadUntilReadOnAnotherDevice() throws Exception {
        long me = run.signIn("13900000015");
        long other = run.account("13900000016");
        run.launch();
        CreateConversationModel group = new CreateConversationModel();
        group.openIds = Collections.singletonList(me);
        run.chats.create(group, text("u1", "missed"), ImRun.as(other, answers));
        ImRun.await(answers);
        AuthService.getInstance().autoLogin(me);
        Message missed = (Message) nextEvent("MESSAGE_ADD");
        assertEquals("missed", ((MessageContent.TextContent) missed.messageContent()).text());
        ConversationUnreadManager.getInstance().incrementUnread(missed.conversation());
        assertEquals(1, totalUnread());

        run.chats.updateToRead(Collections.singletonList(missed.messageId()), ImRun.as(me, answers));
        ImRun.await(answers);
        while (((Conversation) nextEvent("CONVERSATION_UPDATED")).unreadMessageCount() != 0) {
            continue;
        }
        assertEquals(0, totalUnread());
    }

    @Test
    public void changesOfTheUsersOtherDeviceAndNoticesComeByPush() throws Exception {
        long me = run.signIn("13900000017");
        ImRun.Answer<Conversation> created = new ImRun.Answer<Conversation>();
        IMEngine.getIMService(ConversationService.class).createConversation(created, null, null, null,
                Conversation.ConversationType.CHAT, run.account("13900000018"));
        Conversation chat = (Conversation) created.get();
        ImRun.Answer<Message> sent = new ImRun.Answer<Message>();
        IMEngine.getIMService(MessageBuilder.class).buildTextMessage("note").sendTo(chat, sent);
        Message note = (Message) sent.get();

        run.chats.setTop(chat.conversationId(), true, ImRun.as(me, answers));
        ImRun.await(answers);
        while (((Conversation) nextEvent("CONVERSATION_UPDATED")).getTop() == 0) {
            continue;
        }
        note.updatePrivateTag(5);
        while (((Message) nextEvent("MESSAGE_UPDATED")).privateTag() != 5) {
            continue;
        }
        run.chats.updateMemberTag(Collections.singletonList(me), note.messageId(), 7L, ImRun.as(me, answers));
        ImRun.await(answers);
        while (((Message) nextEvent("MESSAGE_UPDATED")).privateTag() != 7) {
            continue;
        }
        CloudSettingService settings = IMEngine.getIMService(CloudSettingService.class);
        ImRun.Answer<Long> updated = new ImRun.Answer<Long>();
        settings.updateStringCloudSetting("halo", "sound", "off", CloudSettingService.EffectScopeType.ALL, updated);
        assertEquals(1L, updated.get()); // the stand-in's first version of the user's settings
        CloudSettingModel setting = new CloudSettingModel(); // then changed on another device
        setting.moduleName = "halo";
        setting.key = "sound";
        setting.settingValue = "on";
        setting.effectScope = 0;
        run.chats.updateCloudSettings(setting, ImRun.as(me, answers));
        ImRun.await(answers);
        for (int i = 0; i < 100 && !"on".equals(CloudSettingPref.loadSetting(run.app, "halo", "sound").settingValue); i++) {
            Thread.sleep(50);
        }
        ImRun.Answer<String> read = new ImRun.Answer<String>();
        settings.queryStringCloudSetting("halo", "sound", read);
        assertEquals("on", read.get());

        NoticeModel notice = new NoticeModel();
        notice.type = 9;
        notice.content = new byte[] {1};
        NoticeListModel notices = new NoticeListModel();
        notices.noticeModels = Collections.singletonList(notice);
        run.server.push(String.valueOf(me), Request2.builder("/s/notice").addHeader("dt", "p")
                .setBody(CastFactory.getCast("p").cast(notices, true)).build());
        assertEquals(9, ((CustomData) nextEvent("CUSTOM_DATA")).type);
    }

    private int totalUnread() throws InterruptedException {
        ImRun.Answer<Integer> total = new ImRun.Answer<Integer>();
        IMEngine.getIMService(ConversationService.class).getTotalUnreadCount(total, true);
        return (Integer) total.get();
    }

    private static SendMessageModel text(String uuid, String text) {
        SendMessageModel message = new SendMessageModel();
        message.uuid = uuid;
        message.type = Message.MessageType.COMMON.typeValue();
        message.creatorType = Message.CreatorType.SELF.typeValue();
        message.content = new ContentModel();
        message.content.contentType = MessageContent.MessageContentType.TEXT.typeValue();
        message.content.textContent = new TextContentModel();
        message.content.textContent.text = text;
        return message;
    }

    private String file(String name, int size) throws Exception {
        File file = new File(run.app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file.getPath();
    }

    private static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            bytes.write(b);
        }
        in.close();
        return bytes.toByteArray();
    }

    private Object nextEvent(String action) throws InterruptedException {
        while (true) {
            Intent intent = ImRun.await(run.events);
            if (intent.getAction().endsWith("." + action)) {
                return ((List<?>) intent.getSerializableExtra("data")).get(0);
            }
        }
    }
}
