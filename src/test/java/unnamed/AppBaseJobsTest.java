package unnamed;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.wukong.ImRun;
import com.alibaba.wukong.idl.im.models.ContentModel;
import com.alibaba.wukong.idl.im.models.CreateConversationModel;
import com.alibaba.wukong.idl.im.models.SendMessageModel;
import com.alibaba.wukong.idl.im.models.TextContentModel;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Member;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.sytefen.HaloApplication;
import com.sytefen.model.HaloConversationImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's shared helpers over the IM SDK and the server stand-in: contacts, conversation members, unread counts, time. */
@RunWith(RobolectricTestRunner.class)
public class AppBaseJobsTest {

    /** The phone's address book: name, number. */
    public static class Contacts extends ContentProvider {
        static final String[][] ROWS = {{"张三", "138 0000 0001"}, {"Alice", "13800000002"}, {"李四", "138-0000-0003"},
                {"王五", "13800000004"}, {"110", "110"}, {"张三", "13800000001"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < ROWS.length; i++) {
                cursor.addRow(new Object[] {ROWS[i][0], ROWS[i][1], "0", String.valueOf(i)});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static List<String> types(List<AbsContactModel> models) {
        List<String> types = new ArrayList<String>();
        for (AbsContactModel model : models) {
            types.add(model instanceof LinkmanModel ? ((LinkmanModel) model).getName()
                    : model instanceof LetterContactModel ? ((LetterContactModel) model).getLetter()
                    : String.valueOf(model.getItemType()));
        }
        return types;
    }

    @Test
    public void contactsLoadByPinyinWithRecentsIndexesAndTheRegisteredUsers() throws Exception {
        ImRun run = new ImRun();
        try {
            run.launch();
            run.signIn("13800000009");
            long alice = run.account("13800000002");
            Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
            LinkmanDatabase.release();
            final BlockingQueue<String> loaded = new LinkedBlockingQueue<String>();
            LocalBroadcastManager.getInstance(run.app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loaded.add(intent.getAction());
                }
            }, new IntentFilter(UserCache.ACTION_USER_LOADED));

            ContactLoader loader = ContactLoader.getInstance();
            loader.loadContacts(run.app);
            // pinyin order, one row a number, "#" last; 4 search bar, 5 footer
            assertEquals(Arrays.asList("4", "A", "Alice", "L", "李四", "W", "王五", "Z", "张三", "#", "110", "5"),
                    types(loader.getDisplayList()));
            assertEquals(Arrays.asList("搜索", "A", "L", "W", "Z", "#"), loader.getSideBarLetters());
            assertEquals(Integer.valueOf(5), loader.getSideBarIndexMap().get("W"));
            assertEquals(Collections.singletonList("张"), loader.getSubSideBarMap().get("Z"));
            assertEquals(Integer.valueOf(8), loader.getLetterIndexMap().get("张"));
            assertEquals("李四", loader.getNameByPhone("13800000003"));
            ImRun.await(loaded);
            assertEquals(alice, UserCache.getInstance(run.app).getUserByPhone("13800000002").openId());

            List<AbsContactModel> all = loader.getSortedContacts();
            GroupModel group = new GroupModel();
            group.addLinkman(new LinkmanModel((LinkmanModel) all.get(1)));
            group.addLinkman(new LinkmanModel((LinkmanModel) all.get(3)));
            loader.promoteRecent(group);
            loader.saveGroupName(group.getId(), "lunch");
            loader.promoteRecent(new LinkmanModel((LinkmanModel) all.get(0)));
            GroupModel again = new GroupModel();
            again.addLinkman(new LinkmanModel((LinkmanModel) all.get(3)));
            again.addLinkman(new LinkmanModel((LinkmanModel) all.get(1)));
            loader.promoteRecent(again);
            // the same people sent to again move to the front with their group name; 1 is the recents header
            assertEquals(Arrays.asList("4", "1", "3", "Alice", "A"), types(loader.getDisplayList()).subList(0, 5));
            assertEquals(Integer.valueOf(1), loader.getSideBarIndexMap().get("@"));
            assertEquals("lunch", loader.getPriorityNames().get(again.getId()));

            loader.loadContacts(run.app);
            List<AbsContactModel> shown = loader.getDisplayList();
            assertEquals(2, ((GroupModel) shown.get(2)).getModels().size());
            assertTrue(loader.removeContact((LinkmanModel) shown.get(3)));
            assertTrue(loader.removeGroup((GroupModel) loader.getDisplayList().get(2)));
            assertEquals("A", types(loader.getDisplayList()).get(1));
            assertTrue(loader.getPriorityNames().isEmpty());
        } finally {
            run.close();
        }
    }

    @Test
    public void conversationMembersAreCachedIndexedAndCountedUnread() throws Exception {
        ImRun run = new ImRun();
        try {
            run.launch();
            long me = run.signIn("13800000011");
            long other = run.account("13800000012");
            // the other user starts a group with me, as a ding does
            CreateConversationModel group = new CreateConversationModel();
            group.openIds = new ArrayList<Long>(Collections.singletonList(me));
            group.type = Conversation.ConversationType.GROUP;
            SendMessageModel first = new SendMessageModel();
            first.uuid = "u1";
            first.type = Message.MessageType.COMMON.typeValue();
            first.content = new ContentModel();
            first.content.contentType = MessageContent.MessageContentType.TEXT.typeValue();
            first.content.textContent = new TextContentModel();
            first.content.textContent.text = "hi";
            BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
            run.chats.create(group, first, ImRun.<String>as(other, answers));
            String cid = (String) ImRun.await(answers);
            ImRun.Answer<Conversation> got = new ImRun.Answer<Conversation>();
            IMEngine.getIMService(ConversationService.class).getConversation(got, cid);
            Conversation chat = (Conversation) got.get();

            AppComponent members = AppComponent.create(run.app);
            final BlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();
            AppComponent.ConversationListener<List<String>> listener = new AppComponent.ConversationListener<List<String>>() {
                @Override
                public void onConversationChanged(List<String> uids) {
                    heard.add(uids);
                }
            };
            members.addConversationListener(cid, listener);
            ConversationMemberCache.MembersCallback loaded = new ConversationMemberCache.MembersCallback() {
                @Override
                public void onMembers(List<Member> list) {
                    heard.add(list.size());
                }
            };
            ConversationMemberCache.getInstance(run.app).loadMembers(cid, loaded);
            assertEquals(0, ((List<?>) ImRun.await(heard)).size()); // no members were held here when it was registered
            assertEquals(2, ImRun.await(heard));
            members.addConversationListener(cid, listener);
            ConversationMemberCache.getInstance(run.app).loadMembers(cid, loaded);
            assertEquals(2, ((List<?>) ImRun.await(heard)).size()); // held since the first load
            assertEquals(2, ImRun.await(heard));
            ConversationMemberCache.getInstance(run.app).loadMembers(cid, loaded);
            assertEquals(2, ImRun.await(heard));
            assertTrue(heard.isEmpty()); // a registration is heard once
            // the default nick and avatar of a member follow the order of the member ids
            assertEquals(me < other ? 0 : 1, members.getMemberIndex(Long.parseLong(cid), me));
            assertEquals(me < other ? 1 : 0, members.getMemberIndex(Long.parseLong(cid), other));
            assertEquals(NickHelper.indexFor(7), members.getMemberIndex(Long.parseLong(cid), 7));

            ConversationUnreadManager unread = ConversationUnreadManager.getInstance();
            int before = unread.getUnreadCount(chat);
            unread.incrementUnread(chat);
            assertEquals(before + 1, unread.getUnreadCount(chat));
            unread.clearUnread(chat);
            assertEquals(0, unread.getUnreadCount(chat));
        } finally {
            run.close();
        }
    }

    /** AppPreferences reads the running HaloApplication: one is made around the test's application. */
    private static void haloApplication(HaloApplication app) throws Exception {
        if (app != null) {
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(app, RuntimeEnvironment.getApplication());
        }
        Field instance = HaloApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, app);
    }

    @After
    public void noHaloApplication() throws Exception {
        haloApplication(null);
    }

    @Test
    public void timeAgoBurnCountdownOneDayRuleAndAvatarColour() throws Exception {
        haloApplication(new HaloApplication());
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(context).setDiffTime(3600000L); // the server's clock is an hour ahead
        long now = AppPreferences.getInstance(context).getServerTime();
        assertEquals("刚刚", TimeFormatter.formatTimeAgo(context, now - 59000));
        assertEquals("5分钟前", TimeFormatter.formatTimeAgo(context, now - 5 * 60000 - 1000));
        assertEquals("23小时前", TimeFormatter.formatTimeAgo(context, now - 23 * 3600000L - 1000));
        assertEquals("2天前", TimeFormatter.formatTimeAgo(context, now - 48 * 3600000L));
        assertEquals("01:02:05 后焚毁", TimeFormatter.formatDuration(3725000));

        HaloConversationImpl conversation = new HaloConversationImpl();
        conversation.setCreateAt(now - 23 * 3600000L);
        assertFalse(ConversationUnreadManager.isOlderThanOneDay(context, conversation));
        conversation.setCreateAt(now - 25 * 3600000L);
        assertTrue(ConversationUnreadManager.isOlderThanOneDay(context, conversation));
        conversation.setCreateAt(System.currentTimeMillis() - 23 * 3600000L - 1800000L);
        assertTrue(ConversationUnreadManager.isOlderThanOneDay(context, conversation)); // by the server's clock

        // a nick's colour is the sum of its characters over the 26 colours; no nick takes the first
        assertEquals("#00941c", AvatarColors.colorForNick("A"));
        assertEquals(AvatarColors.colorForNick("ba"), AvatarColors.colorForNick("ab"));
        assertEquals("#911e19", AvatarColors.colorForNick(""));
    }
}
