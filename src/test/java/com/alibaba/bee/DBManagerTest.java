package com.alibaba.bee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.wukong.im.conversation.ConversationDBEntry;
import com.alibaba.wukong.im.message.MessageEntry;
import com.alibaba.wukong.im.upload.UploadDBEntry;
import com.alibaba.wukong.im.user.UserDBEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.DataModel;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private final DBManager db = DBManager.getInstance();
    private final String name = "user" + System.nanoTime();

    @Before
    public void setUp() {
        db.init(RuntimeEnvironment.getApplication());
        db.setCryptEnabled(true);
    }

    private String[] probe(Class<? extends DataModel> cls, String table) {
        Cursor c = db.query(name, cls, table, null, null, null, null, "1");
        try {
            return c.getColumnNames();
        } finally {
            c.close();
        }
    }

    private String strings(String sql) {
        Cursor c = db.queryRaw(name, null, sql, null);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append(' ');
        }
        c.close();
        return sb.toString().trim();
    }

    @Test
    public void theImTablesAreCreatedFromTheirEntriesOnFirstUse() {
        String msgTable = "tbmsg_" + "1:2".replace(':', '_');
        assertArrayEquals(DatabaseUtils.getColumnNames(ConversationDBEntry.class), probe(ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME));
        assertArrayEquals(DatabaseUtils.getColumnNames(MessageEntry.class), probe(MessageEntry.class, msgTable));
        assertArrayEquals(DatabaseUtils.getColumnNames(UserDBEntry.class), probe(UserDBEntry.class, UserDBEntry.TABLE_NAME));
        assertArrayEquals(DatabaseUtils.getColumnNames(UploadDBEntry.class), probe(UploadDBEntry.class, UploadDBEntry.TABLE_NAME));

        assertEquals("tbconversation_idx_convertab_cid tbmsg_1_2_idx_message_mid tbmsg_1_2_idx_msg_cid_mid"
                + " tbmsg_1_2_idx_msg_createdAt tbupload_idx_upload_id tbuser_idx_user_id tbuser_idx_user_mobile",
                strings("SELECT name FROM sqlite_master WHERE type='index' AND name NOT LIKE 'sqlite%' ORDER BY name"));
        assertTrue(new File(db.getPath(name)).isFile());
    }

    @Test
    public void aMessageWithTheSameCidAndMidIsIgnoredAndReadsBack() {
        String table = "tbmsg_c1";
        MessageEntry entry = new MessageEntry();
        entry.cid = "c1";
        entry.mid = 7;
        entry.senderId = 3;
        entry.createdAt = 1000;
        entry.content = "hello";
        SQLiteStatement stmt = db.compileStatement(name, MessageEntry.class,
                DatabaseUtils.getInsertWithOnConflict(MessageEntry.class, table, SQLiteDatabase.CONFLICT_IGNORE));
        entry.bindArgs(stmt);
        assertTrue(stmt.executeInsert() > 0);
        entry.content = "again";
        entry.bindArgs(stmt);
        assertEquals(-1, stmt.executeInsert());
        stmt.close();

        Cursor c = db.query(name, MessageEntry.class, table, DatabaseUtils.getColumnNames(MessageEntry.class),
                MessageEntry.NAME_MID + "=?", new String[] {"7"}, null, null);
        assertEquals(1, c.getCount());
        c.moveToNext();
        MessageEntry read = new MessageEntry();
        read.fillWithCursor(c);
        c.close();
        assertEquals("c1", read.cid);
        assertEquals(3, read.senderId);
        assertEquals(1000, read.createdAt);
        assertEquals("hello", read.content);
    }

    private UserDBEntry user(long openId) {
        Cursor c = db.query(name, UserDBEntry.class, UserDBEntry.TABLE_NAME, DatabaseUtils.getColumnNames(UserDBEntry.class),
                UserDBEntry.NAME_OPENID + "=?", new String[] {Long.toString(openId)}, null, "0, 1");
        UserDBEntry read = null;
        if (c.moveToNext()) {
            read = new UserDBEntry();
            read.fillWithCursor(c);
        }
        c.close();
        return read;
    }

    @Test
    public void aUserIsReplacedUpdatedAndDeletedByOpenId() {
        UserDBEntry entry = new UserDBEntry();
        entry.mOpenId = 42;
        for (String nickname : new String[] {"old", "new"}) {
            entry.mNickname = nickname;
            SQLiteStatement stmt = db.compileStatement(name, UserDBEntry.class,
                    DatabaseUtils.getReplaceStatement(UserDBEntry.class, UserDBEntry.TABLE_NAME));
            entry.bindArgs(stmt);
            stmt.execute();
            stmt.close();
        }
        ContentValues values = new ContentValues();
        values.put(UserDBEntry.NAME_AVATAR, "a.png");
        String[] id = {"42"};
        assertEquals(1, db.update(name, UserDBEntry.class, UserDBEntry.TABLE_NAME, values, UserDBEntry.NAME_OPENID + "=?", id));

        UserDBEntry read = user(42);
        assertEquals("new", read.mNickname);
        assertEquals("a.png", read.mAvatar);
        assertEquals(1, db.delete(name, UserDBEntry.class, UserDBEntry.TABLE_NAME, UserDBEntry.NAME_OPENID + "=?", id));
        assertEquals(null, user(42));
    }

    @Test
    public void aTransactionCommitsOrRollsBackAndTellsItsListener() {
        final StringBuilder told = new StringBuilder();
        SQLiteTransactionListener listener = new SQLiteTransactionListener() {
            public void onBegin() { told.append("begin "); }
            public void onCommit() { told.append("commit "); }
            public void onRollback() { told.append("rollback "); }
        };
        final UploadDBEntry entry = new UploadDBEntry("u1", "ok", 1);
        Runnable insert = new Runnable() {
            public void run() {
                db.insert(name, UploadDBEntry.class, UploadDBEntry.TABLE_NAME, entry.toContentValues());
                if (entry.uploadId.equals("u2")) {
                    throw new IllegalStateException();
                }
            }
        };
        db.execInTransaction(name, insert, listener);
        entry.uploadId = "u2";
        try {
            db.execInTransaction(name, insert, listener);
        } catch (IllegalStateException expected) {
        }
        assertEquals("begin commit begin rollback", told.toString().trim());
        assertEquals("u1", strings("SELECT uploadId FROM tbupload"));
    }

    @Test
    public void theMissingColumnsAreAddedToATableOfAnEarlierVersion() {
        db.execRaw(name, "CREATE TABLE tbupload(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, uploadId TEXT NOT NULL)");
        assertTrue(db.insert(name, UploadDBEntry.class, UploadDBEntry.TABLE_NAME, new UploadDBEntry("u1", "half", 5).toContentValues()) > 0);
        assertEquals("half", strings("SELECT status FROM tbupload WHERE mLastModify=5"));
    }
}
