/*
 * Stores conversations in one table of the database whose name the injected IMContext gives on
 * each call, with every read and write going through the injected DBManager. Whole-row writes turn
 * a ConversationImpl into ContentValues through toContentValues, while each updateXXX method
 * writes one or a few columns of the row whose cid matches. replaceAll writes a batch inside one
 * transaction with a single compiled statement. Queries turn each cursor row into a
 * ConversationDBEntry and then a ConversationImpl, and load the last message from MessageDs when
 * the row holds a nonzero last message id.
 */
package com.alibaba.wukong.im.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alibaba.bee.DBManager;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;
import com.alibaba.wukong.im.message.MessageDs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import unnamed.DataUtils;
import com.alibaba.wukong.im.context.IMContext;

/**
 * Single shared instance; the three injected fields are set after construction and must be in
 * place before any call that reaches the database.
 */
@Singleton
public class ConversationDB {

    /**
     * Holds the "cid=?" filter shared by update, delete, queryById and every updateXXX method,
     * each of which passes the cid as the only bind argument.
     */
    public static final class WhereClauses {
        protected static final String cidWhere =
                ConversationDBEntry.NAME_CID
                        + "=?";

        protected WhereClauses() {
        }
    }

    private final String logTag = "ConversationDB";

    /**
     * Read through getDBName on every call, so each operation targets whatever database name the
     * context reports at that moment.
     */
    @Inject
    protected IMContext mIMContext;

    @Inject
    protected MessageDs mMessageDs;

    @Inject
    protected DBManager mDbManager;

    /**
     * Empty on purpose: instances come from injection, which fills mIMContext, mMessageDs and
     * mDbManager only after this constructor returns.
     */
    @Inject
    protected ConversationDB() {
    }

    /**
     * Returns the row id that DBManager reports, or 0 for a null conversation; because cid has a
     * unique index and the conflict mode is ignore, a row that already exists for the cid is left
     * unchanged rather than overwritten.
     */
    protected long insert(ConversationImpl conversation) {
        if (conversation == null) {
            return 0;
        }

        ContentValues cv = toContentValues(conversation);
        if (cv == null) {
            return 0;
        }

        final long rowId = mDbManager.insertWithOnConflict(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                SQLiteDatabase.CONFLICT_IGNORE);
        return rowId;
    }

    /**
     * Overwrites every column of the row matching conversation.mCid and returns how many rows
     * changed; it never creates a row, so a cid that is not yet stored gives 0.
     */
    protected int update(ConversationImpl conversation) {
        if (conversation == null) {
            return 0;
        }

        ContentValues cv = toContentValues(conversation);
        if (cv == null) {
            return 0;
        }

        final int rowCount = mDbManager.updateWithOnConflict(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME,
                cv, WhereClauses.cidWhere, new String[] {
                    conversation.mCid,
                }, SQLiteDatabase.CONFLICT_IGNORE);

        return rowCount;
    }

    /**
     * @return the count of inserted
     */
    public int replaceAll(List<ConversationImpl> conversations) {
        // Counts conversations written; for example three conversations with no error return 3,
        // but a failure on the second resets this to 0 even though one row had already executed.
        int ret = 0;

        if (conversations == null || conversations.isEmpty()) {
            return ret;
        }

        // Declared outside the try so the finally block can close it whether or not compiling
        // succeeded.
        SQLiteStatement sqliteStatement = null;
        String dbName = getDBName();
        try {
            mDbManager.beginTransaction(dbName);

            // Compiled once for the whole batch and reused, so each conversation costs only a
            // bind, execute and clearBindings.
            sqliteStatement = mDbManager.compileStatement(dbName, ConversationDBEntry.class,
                    DatabaseUtils.getReplaceStatement(ConversationDBEntry.class,
                            ConversationDBEntry.TABLE_NAME));
            for (ConversationImpl conversation : conversations) {
                // A null element in the list throws here, which the catch turns into a return of 0
                // with the transaction left unmarked.
                ConversationDBEntry messageDBEntries = conversation.toDBEntry();
                messageDBEntries.bindArgs(sqliteStatement);
                sqliteStatement.execute();
                // Clears the previous row's values so that nothing carries over into the next
                // conversation's bind.
                sqliteStatement.clearBindings();
                ret++;
            }
            // Reached only after every row has executed; any exception skips it, so the batch is
            // not marked successful.
            mDbManager.setTransactionSuccessful(dbName);
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        } finally {
            if (sqliteStatement != null) {
                sqliteStatement.close();
            }
            // Runs on success and failure alike so that each beginTransaction is paired with an
            // end.
            mDbManager.endTransaction(dbName);
        }
        return ret;
    }

    protected int delete(String cid) {
        return mDbManager.delete(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    // updateXXX : to update internal fields
    protected int updateStatus(String cid, int status) {
        // Like every updateXXX method, returns the number of rows whose cid matched, so 0 means
        // the conversation is not stored.
        ContentValues cv = new ContentValues();
        cv.put(ConversationDBEntry.NAME_STATUS, status);
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected int updateMemberCount(String cid, int memberCount) {
        ContentValues cv = new ContentValues();
        cv.put(ConversationDBEntry.NAME_MEMBER_COUNT, memberCount);
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected int updateLastMid(String cid, long lastMid) {
        ContentValues cv = new ContentValues();
        cv.put(ConversationDBEntry.NAME_LASTMID, lastMid);
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected int updateTitle(String cid, String title) {
        ContentValues cv = new ContentValues();
        // A null title is stored as "", so this path never writes a null title, unlike
        // toContentValues, which writes the field as it is.
        cv.put(ConversationDBEntry.NAME_TITLE, title == null ? "" : title);
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected int updateIcon(String cid, String icon) {
        ContentValues cv = new ContentValues();
        cv.put(ConversationDBEntry.NAME_ICON, icon == null ? "" : icon);
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected int updateUnreadCount(String cid, int unreadCount) {
        ContentValues cv = new ContentValues();
        cv.put(ConversationDBEntry.NAME_UNREADCOUNT, unreadCount);
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected int updateDraft(String cid, String draftContent) {
        ContentValues cv = new ContentValues();
        cv.put(ConversationDBEntry.NAME_DRAFT, draftContent == null ? "" : draftContent);
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected int updateInfo(
            String cid,
            String title, String icon, int memberCount, long tag,
            Map<String, String> extension) {
        // Writes title, icon, member count, tag and extension in one statement, leaving status,
        // unread count, draft and last message untouched.
        ContentValues cv = new ContentValues();
        cv.put(ConversationDBEntry.NAME_TITLE, title == null ? "" : title);
        cv.put(ConversationDBEntry.NAME_ICON, icon == null ? "" : icon);
        cv.put(ConversationDBEntry.NAME_MEMBER_COUNT, memberCount);
        cv.put(ConversationDBEntry.NAME_TAG, tag);
        // The extension map is stored as a JSON string; updateExtension writes the same column the
        // same way.
        cv.put(ConversationDBEntry.NAME_EXT, DataUtils.mapToJson(extension));
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected int updateNotification(String cid, int isNotification) {
        ContentValues cv = new ContentValues();
        cv.put(ConversationDBEntry.NAME_ISNOTIFICATION, isNotification);
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected int updateAtStatus(String cid, int atStatus) {
        ContentValues cv = new ContentValues();
        cv.put(ConversationDBEntry.NAME_ATSTATUS, atStatus);
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected int updateTag(String cid, long tag) {
        ContentValues cv = new ContentValues();
        cv.put(ConversationDBEntry.NAME_TAG, tag);
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected int updateExtension(String cid, Map<String, String> extension) {
        ContentValues cv = new ContentValues();
        cv.put(ConversationDBEntry.NAME_EXT, DataUtils.mapToJson(extension));
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected int updateDesc(String cid, String desc) {
        ContentValues cv = new ContentValues();
        cv.put(ConversationDBEntry.NAME_DESC, desc == null ? "" : desc);
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected int updateTop(String cid, long top) {
        ContentValues cv = new ContentValues();
        cv.put(ConversationDBEntry.NAME_TOP, top);
        return mDbManager.update(getDBName(),
                ConversationDBEntry.class, ConversationDBEntry.TABLE_NAME, cv,
                WhereClauses.cidWhere, new String[] {
                    cid,
                });
    }

    protected List<ConversationImpl> queryRecent(int limit) {
        // No filter is given, and the limit goes in as text, so a limit of 20 becomes "20".
        Cursor cursor = mDbManager.query(getDBName(),
                ConversationDBEntry.class,
                ConversationDBEntry.TABLE_NAME,
                DatabaseUtils.getColumnNames(ConversationDBEntry.class),
                null, null, null, "" + limit);
        List<ConversationImpl> list = new ArrayList<ConversationImpl>();
        if (cursor != null) {
            Log.v(logTag, "conv cnt " +cursor.getCount());
            try {
                while (cursor.moveToNext()) {
                    ConversationDBEntry dbEntry = new ConversationDBEntry();
                    dbEntry.fillWithCursor(cursor);

                    ConversationImpl conversation = ConversationImpl.fromDBEntry(dbEntry);
                    // A lastMid of 0 means the conversation has no last message, which is what
                    // toContentValues writes when mLastMessage is null.
                    if (dbEntry.lastMid != 0) {
                        conversation.mLastMessage = mMessageDs.queryMessageByMid(conversation.mCid, dbEntry.lastMid,
                                conversation);
                    }
                    list.add(conversation);
                }
            } finally {
                // Closed in finally so the cursor is released even if building a conversation or
                // loading its message throws.
                cursor.close();
            }
        }
        return list;
    }

    protected ConversationImpl queryById(String cid) {
        ConversationImpl result = null;
        // "0, 1" is SQLite's offset-then-count limit, so at most the first matching row is read.
        Cursor cursor = mDbManager.query(getDBName(),
                ConversationDBEntry.class,
                ConversationDBEntry.TABLE_NAME,
                DatabaseUtils.getColumnNames(ConversationDBEntry.class),
                WhereClauses.cidWhere,
                new String[] {
                    cid
                }, null, "0, 1");
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    ConversationDBEntry dbEntry = new ConversationDBEntry();
                    dbEntry.fillWithCursor(cursor);
                    result = ConversationImpl.fromDBEntry(dbEntry);
                    if (dbEntry.lastMid > 0) {
                        result.mLastMessage = mMessageDs.queryMessageByMid(result.mCid,
                                dbEntry.lastMid, result);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Null when the cursor is null or no row has this cid.
        return result;
    }

    /**
     * Maps every column of ConversationDBEntry; strings are written as they are, null included,
     * and a null mStatus would throw a NullPointerException here.
     */
    private static ContentValues toContentValues(ConversationImpl conversation) {
        if (conversation == null) {
            return null;
        }

        ContentValues cv = new ContentValues();

        cv.put(ConversationDBEntry.NAME_CID, conversation.mCid);
        cv.put(ConversationDBEntry.NAME_TAG, conversation.mTag);
        cv.put(ConversationDBEntry.NAME_TYPE, conversation.mConversationType);
        cv.put(ConversationDBEntry.NAME_TITLE, conversation.mTitle);
        // Only the id of the last message is stored, and 0 stands for none; the queries reload the
        // message from MessageDs using this id.
        cv.put(ConversationDBEntry.NAME_LASTMID, conversation.mLastMessage == null ? 0
                : conversation.mLastMessage.messageId());
        cv.put(ConversationDBEntry.NAME_ICON, conversation.mIcon);
        cv.put(ConversationDBEntry.NAME_UNREADCOUNT, conversation.mUnreadCount);
        cv.put(ConversationDBEntry.NAME_DRAFT, conversation.mDraftText);
        cv.put(ConversationDBEntry.NAME_STATUS, conversation.mStatus.value);
        cv.put(ConversationDBEntry.NAME_MEMBER_COUNT, conversation.mTotalMemberCount);
        cv.put(ConversationDBEntry.NAME_EXT, DataUtils.mapToJson(conversation.mExtension));
        cv.put(ConversationDBEntry.NAME_MEMBER_EXT,
                DataUtils.mapToJson(conversation.mPrivateExtension));
        cv.put(ConversationDBEntry.NAME_CREATEAT, conversation.mCreateAt);
        // Booleans are stored as 1 or 0 to match the int columns in ConversationDBEntry.
        cv.put(ConversationDBEntry.NAME_ISNOTIFICATION, conversation.mIsNotification ? 1 : 0);
        cv.put(ConversationDBEntry.NAME_ATSTATUS, conversation.mAtStatus ? 1 : 0);
        cv.put(ConversationDBEntry.NAME_DESC, conversation.mDesc);
        cv.put(ConversationDBEntry.NAME_TOP, conversation.mTop);
        return cv;
    }

    private String getDBName() {
        return mIMContext.getDatabaseName();
    }
}
