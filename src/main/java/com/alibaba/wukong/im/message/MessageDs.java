/*
 * Stores and reads chat messages in SQLite, with one table per conversation whose name
 * MessageTables.tableName builds from the conversation id. Writes go through buildContentValues or
 * toEntry, which flatten a MessageImpl into MessageEntry columns. Reads go through
 * querySingleMessage or queryMessageList, which fill a MessageEntry from each cursor row and
 * convert it back with toMessage. Every database call uses the injected DBManager and the database
 * name from the injected IMContext, so injection must fill both fields before any method runs.
 * Most methods return 0, null or an empty list without touching the database when the conversation
 * id is empty.
 */
package com.alibaba.wukong.im.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.bee.DBManager;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.conversation.ConversationImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DataUtils;
import com.alibaba.wukong.im.context.IMContext;

/**
 * data source for messages
 *
 */
@Singleton
public class MessageDs {
    /**
     * Key for mAtOpenIds inside the JSON object kept in the ext column; buildContentValues,
     * toEntry and toMessage must all use this same key.
     */
    private static final String AT_IDS_KEY = "atIds";

    @Inject
    protected IMContext mIMContext;

    @Inject
    protected DBManager mDBManager;

    /**
     * Protected and empty so that instances come from the injection adapter, which sets the two
     * fields after construction.
     */
    protected MessageDs() {
    }

    /**
     * Returns the new row id, or 0 when the message is null, the id is empty or the insert throws;
     * the exception is printed and swallowed, so callers must check for 0.
     */
    protected long insertMessage(String cid, MessageImpl message) {
        long rowId = 0;

        // The do/while(false) block lets each guard break straight to the single return at the
        // end.
        do {
            if (message == null || TextUtils.isEmpty(cid)) {
                break;
            }

            ContentValues values = buildContentValues(cid, message);
            if (values == null) {
                break;
            }

            try {
                rowId = mDBManager.insert(mIMContext.getDatabaseName(),
                        MessageEntry.class, MessageTables.tableName(cid), values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);

        return rowId;
    }

    /**
     * Deletes the rows whose mid matches in this conversation's table and returns the count
     * DBManager reports, or 0 for an empty id.
     */
    protected int deleteMessage(String cid, long mid) {
        return TextUtils.isEmpty(cid) ? 0 :
            mDBManager.delete(mIMContext.getDatabaseName(), MessageEntry.class,
                    MessageTables.tableName(cid), MessageTables.WHERE_MID,
                    new String[] {Long.toString(mid)});
    }

    /**
     * Drops the whole conversation table with a raw statement; the 1 returned is fixed and does
     * not show whether a table existed.
     */
    protected int dropTable(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return 0;
        }

        mDBManager.execRaw(mIMContext.getDatabaseName(),
                DatabaseUtils.getDropTableStatement(MessageTables.tableName(cid)));

        return 1;
    }

    /**
     * insert messages in one transaction.
     */
    protected ArrayList<MessageImpl> insertMessages(String cid, Collection<MessageImpl> messages) {
        // Stays null for empty input, so callers can get null, an empty list, or the list of
        // messages that became new rows.
        ArrayList<MessageImpl> insertedMessages = null;

        do {
            if (messages == null || messages.isEmpty() || TextUtils.isEmpty(cid)) {
                break;
            }
            insertedMessages = new ArrayList<MessageImpl>(messages.size());

            SQLiteStatement statement = null;
            String dbName = mIMContext.getDatabaseName();
            try {
                // All inserts share one transaction, and endTransaction in finally runs on every
                // path. setTransactionSuccessful is reached only when the whole loop finishes
                // without an exception.
                mDBManager.beginTransaction(dbName);

                String table = MessageTables.tableName(cid);
                // With CONFLICT_IGNORE, a row that clashes with a unique index, such as the
                // cid/mid pair declared in MessageEntry, is skipped instead of aborting the batch.
                statement = mDBManager.compileStatement(dbName, MessageEntry.class,
                        DatabaseUtils.getInsertWithOnConflict(MessageEntry.class,
                        table, SQLiteDatabase.CONFLICT_IGNORE));
                long rowId;
                for (MessageImpl msg : messages) {
                    MessageEntry entry = toEntry(msg);
                    // cid is overwritten because toEntry takes it from the message's conversation,
                    // which may be null or differ from the table being written.
                    entry.cid = cid;
                    entry.bindArgs(statement);

                    rowId = statement.executeInsert();
                    // Bindings are cleared after each row so the one compiled statement can be
                    // reused for the next message.
                    statement.clearBindings();

                    // Only rows that got a positive row id are reported as inserted; skipped
                    // duplicates are left out of the result.
                    if (rowId > 0) {
                        insertedMessages.add(msg);
                    }
                }

                mDBManager.setTransactionSuccessful(dbName);
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the result is emptied, so no message is reported as inserted from
                // a transaction that was not marked successful.
                insertedMessages.clear();
                break;
            } finally {
                if (statement != null) {
                    statement.close();
                }
                mDBManager.endTransaction(dbName);
            }
        } while (false);

        return insertedMessages;
    }

    /**
     * Rewrites every column of the row whose mid matches, using buildContentValues. With
     * CONFLICT_IGNORE, a change that clashes with a unique index leaves the row as it was.
     */
    protected int updateMessage(String cid, MessageImpl message) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return 0;
        }

        int affectRow = 0;

        do {
            ContentValues values = buildContentValues(cid, message);
            if (values == null) {
                break;
            }

            affectRow = mDBManager.updateWithOnConflict(mIMContext.getDatabaseName(), MessageEntry.class,
                    MessageTables.tableName(cid), values, MessageTables.WHERE_MID,
                    new String[] {Long.toString(message.mMid)},
                    SQLiteDatabase.CONFLICT_IGNORE);
        } while (false);

        return affectRow;
    }

    /** update content */
    protected int updateContent(String cid, long msgid, String jsonContent) {
        // A zero msgid is rejected along with an empty cid or null content, and only the content
        // column changes, so the stored contentType is kept.
        if (TextUtils.isEmpty(cid) || msgid == 0 || jsonContent == null) {
            return 0;
        }

        int affectRow = 0;
        do {
            ContentValues values = new ContentValues();
            values.put(MessageEntry.NAME_CONTENT, jsonContent);

            affectRow = mDBManager.update(mIMContext.getDatabaseName(), MessageEntry.class,
                    MessageTables.tableName(cid),
                    values, MessageTables.WHERE_MID, new String[]{Long.toString(msgid)});
        } while (false);
        return affectRow;
    }

    /** update messages status */
    protected int updateStatus(String cid, long messageId, int messageStatus) {
        if (TextUtils.isEmpty(cid)) {
            return 0;
        }

        ContentValues values = new ContentValues();
        // The status is written exactly as given, unlike buildContentValues, which stores SENDING
        // as OFFLINE.
        values.put(MessageEntry.NAME_MESSAGESTATUS, messageStatus);
        return mDBManager.update(mIMContext.getDatabaseName(), MessageEntry.class,
                MessageTables.tableName(cid), values, MessageTables.WHERE_MID,
                new String[] { Long.toString(messageId) });
    }

    /** update read status */
    protected int markRead(String cid, long messageId) {
        if (TextUtils.isEmpty(cid)) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put(MessageEntry.NAME_ISREAD, Message.ReadStatus.READ.typeValue());
        return mDBManager.update(mIMContext.getDatabaseName(), MessageEntry.class,
                MessageTables.tableName(cid), values, MessageTables.WHERE_MID,
                new String[] { Long.toString(messageId) });
    }

    /** mark messages as read */
    protected int markReadByMids(String cid, List<Long> messageIds) {
        if (TextUtils.isEmpty(cid) || messageIds == null || messageIds.isEmpty()) {
            return 0;
        }

        // Builds mid IN (?,?,...) with one placeholder per id; for ids 5, 7 and 9 the clause is
        // mid IN (?,?,?) with args {"5","7","9"}.
        StringBuilder builder = new StringBuilder();
        int count = messageIds.size();

        builder.append(MessageEntry.NAME_MID)
                .append(" IN (");

        String[] args = new String[count];
        // The first id is placed before the loop so that commas go only between placeholders.
        args[0] = Long.toString(messageIds.get(0));
        builder.append("?");

        for (int i = 1; i < count; i++) {
            Long mid = messageIds.get(i);
            if (mid != null) {
                args[i] = Long.toString(mid);
                builder.append(",");
                builder.append("?");
            }
        }

        builder.append(')');

        ContentValues values = new ContentValues();
        values.put(MessageEntry.NAME_ISREAD, Message.ReadStatus.READ.typeValue());
        return mDBManager.update(mIMContext.getDatabaseName(), MessageEntry.class,
                MessageTables.tableName(cid), values, builder.toString(), args);
    }

    /**
     * Changes only the unread and total counts of the message whose mid matches; other columns are
     * left alone.
     */
    protected int updateCounts(String cid, long mid, int unreadCount, int totalCount) {
        if (TextUtils.isEmpty(cid)) {
            return 0;
        }

        ContentValues values = new ContentValues();
        values.put(MessageEntry.NAME_UNREADCOUNT, unreadCount);
        values.put(MessageEntry.NAME_TOTALCOUNT, totalCount);

        return mDBManager.update(mIMContext.getDatabaseName(), MessageEntry.class,
                MessageTables.tableName(cid), values, MessageTables.WHERE_MID,
                new String[]{ Long.toString(mid) });
    }

    /**
     * Finds the row by sender id plus local id rather than by mid, then copies the counts and the
     * status; here SENDING is stored as is.
     */
    protected int updateBySender(String cid, MessageImpl message) {
        if (TextUtils.isEmpty(cid) || message == null) {
            return 0;
        }

        int affectRow = 0;
        do {
            ContentValues values = new ContentValues();
            values.put(MessageEntry.NAME_UNREADCOUNT, message.mUnreadCount);
            values.put(MessageEntry.NAME_TOTALCOUNT, message.mTotalCount);
            values.put(MessageEntry.NAME_MESSAGESTATUS, message.mMessageStatus.typeValue());

            affectRow = mDBManager.update(mIMContext.getDatabaseName(), MessageEntry.class,
                    MessageTables.tableName(cid), values,
                    MessageTables.WHERE_SENDER_LOCAL,
                    new String[]{String.valueOf(message.mSenderId), message.mLocalId});
        } while (false);

        return affectRow;
    }

    /** replace message in database. */
    protected int replaceMessage(String cid, long oldMid, MessageImpl message) {
        // Rejects an empty cid, a zero old mid, or a null message or conversation before building
        // any values.
        if (TextUtils.isEmpty(cid) || oldMid == 0 || message == null || message.mConversation == null) {
            return 0;
        }

        int affectRow = 0;
        do {
            String table = MessageTables.tableName(cid);
            // Moves the row keyed by oldMid to the message's new mid and times and forces its
            // status to SENT. CONFLICT_REPLACE means an existing row that already holds the new
            // mid in this table is removed so this update can take its place.
            ContentValues values = new ContentValues();
            values.put(MessageEntry.NAME_MID, message.mMid);
            values.put(MessageEntry.NAME_CREATEDAT, message.mCreatedAt);
            values.put(MessageEntry.NAME_LASTMODIFY, message.mLastModify);
            values.put(MessageEntry.NAME_UNREADCOUNT, message.mUnreadCount);
            values.put(MessageEntry.NAME_TOTALCOUNT, message.mTotalCount);
            values.put(MessageEntry.NAME_MESSAGESTATUS,
                    Message.MessageStatus.SENT.typeValue());

            affectRow = mDBManager.updateWithOnConflict(mIMContext.getDatabaseName(),
                    MessageEntry.class, table, values, MessageTables.WHERE_MID,
                    new String[]{Long.toString(oldMid)},
                    SQLiteDatabase.CONFLICT_REPLACE);
        } while (false);

        return affectRow;
    }

    protected int updateMemberInfo(String cid, long mid, Long memberTag, Map<String, String> memberExtension) {
        // At least one of tag or extension must be given, or 0 is returned without a query.
        if (TextUtils.isEmpty(cid) || (memberTag == null && memberExtension == null)) {
            return 0;
        }

        int affectRow = 0;
        do {
            String table = MessageTables.tableName(cid);
            ContentValues values = new ContentValues();
            // Only the non-null member fields are written; the extension map is stored as JSON
            // text from DataUtils.mapToJson.
            if (memberTag != null) {
                values.put(MessageEntry.NAME_MEMBERTAG, memberTag);
            }

            if (memberExtension != null) {
                values.put(MessageEntry.NAME_MEMBEREXTENSION,
                        DataUtils.mapToJson(memberExtension));
            }

            affectRow = mDBManager.update(mIMContext.getDatabaseName(),
                    MessageEntry.class, table, values, MessageTables.WHERE_MID,
                    new String[]{Long.toString(mid)});
        } while (false);

        return affectRow;
    }

    /** get a page of messages start/end with the given message. */
    protected List<MessageImpl> queryMessagesPage(ConversationImpl conversation,
                                                  MessageImpl message,
                                                  int pageSize,
                                                  boolean isLeftMsg,
                                                  MessageContent.MessageContentType filterContentType) {
        // Returns an empty list rather than null for a missing conversation, so callers can
        // iterate the result directly.
        if (conversation == null || TextUtils.isEmpty(conversation.conversationId())) {
            return new ArrayList<MessageImpl>();
        }

        // Excludes the anchor message by mid, then keeps rows created at or after it (isLeftMsg)
        // or at or before it; for older pages the clause reads mid!=? AND createdAt<=?, plus AND
        // contentType=? when a filter is given.
        StringBuilder builder = new StringBuilder(64);
        builder.append(MessageEntry.NAME_MID)
                .append("!=? AND ");

        if (isLeftMsg) {
            builder.append(MessageEntry.NAME_CREATEDAT)
                    .append(">=?");
        } else {
            builder.append(MessageEntry.NAME_CREATEDAT)
                    .append("<=?");
        }

        if (filterContentType != null) {
            builder.append(" AND ")
                    .append(MessageEntry.NAME_CONTENTTYPE)
                    .append("=?");
        }

        long startTimestamp = 0;
        long startMid = 0;

        // With no anchor the mid argument is 0. The timestamp is 0 when isLeftMsg is true, so
        // paging starts from the oldest row. Otherwise it is Long.MAX_VALUE, so the newest rows
        // qualify.
        if (message != null) {
            startTimestamp = message.mCreatedAt;
            startMid = message.mMid;
        } else if (!isLeftMsg) {
            startTimestamp = Long.MAX_VALUE;
        }

        String[] whereArgs = null;
        if (filterContentType == null) {
            whereArgs = new String[]{Long.toString(startMid), Long.toString(startTimestamp)};
        } else {
            whereArgs = new String[]{Long.toString(startMid), Long.toString(startTimestamp),
                    Integer.toString(filterContentType.typeValue())};
        }
        // The limit text is offset, count; a pageSize of 0 or less falls back to defaultPageSize,
        // which gives "0, 20".
        StringBuilder limit = new StringBuilder(32);
        limit.append(0);
        limit.append(", ");
        limit.append(pageSize > 0 ? pageSize : MessageTables.defaultPageSize);

        // Sorting away from the anchor makes the limit keep the rows nearest to it.
        // queryMessageList then reverses the descending page, so both directions come back oldest
        // first.
        String orderBy = isLeftMsg ?
                MessageEntry.NAME_CREATEDAT + " ASC" :
                    MessageEntry.NAME_CREATEDAT + " DESC";

        List<MessageImpl> messages = queryMessageList(builder.toString(), whereArgs,
                orderBy, limit.toString(), conversation, !isLeftMsg);
        return messages;
    }

    /**
     * query the latest message
     */
    protected MessageImpl queryLatestMessage(String cid, ConversationImpl conversation) {
        if (TextUtils.isEmpty(cid)) {
            return null;
        }

        // Orders by createdAt descending and takes one row, so the result is the newest message,
        // or null when the table is empty or the cursor is null.
        MessageImpl message = querySingleMessage(cid, null, null,
                MessageEntry.NAME_CREATEDAT + " DESC", "0, 1",
                conversation);

        return message;
    }

    /**
     * query message by mid. This function will get the first message that matched the given mid.
     *
     * @param cid conversation id
     * @return the first message that matched the given mid, null if none matched
     */
    public MessageImpl queryMessageByMid(String cid, long mid, ConversationImpl conversation) {
        if (TextUtils.isEmpty(cid)) {
            return null;
        }

        MessageImpl message = querySingleMessage(cid, MessageTables.WHERE_MID,
                new String[]{Long.toString(mid)}, null, "0, 1", conversation);

        return message;
    }

    protected MessageImpl queryMessageBySender(String cid, long senderId,
                                               String localId, ConversationImpl conversation) {
        if (TextUtils.isEmpty(cid)) {
            return null;
        }

        // Looks the row up by sender id and local id, the same pair that updateBySender and
        // WHERE_SENDER_LOCAL use.
        MessageImpl message = querySingleMessage(cid, MessageTables.WHERE_SENDER_LOCAL,
                new String[]{String.valueOf(senderId), localId},
                null, "0, 1", conversation);

        return message;
    }

    /**
     * get the first MessageImpl in result set,
     *     return null if something wrong
     */
    private MessageImpl querySingleMessage(String cid, String where, String[] whereArgs,
                                          String orderBy, String limit,
                                          ConversationImpl conversation) {
        // The loop body returns on the first row, so at most one row is converted, and the finally
        // block still closes the cursor on that return.
        Cursor c = mDBManager.query(mIMContext.getDatabaseName(),
                MessageEntry.class, MessageTables.tableName(cid),
                DatabaseUtils.getColumnNames(MessageEntry.class),
                where, whereArgs, orderBy, limit);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    MessageEntry entry = new MessageEntry();
                    entry.fillWithCursor(c);
                    return toMessage(entry, conversation);
                }
            } finally {
                c.close();
            }
        }
        return null;
    }

    /**
     * When oderTiming is true, each row is inserted at the front, which reverses the cursor order;
     * rows with createdAt 30, 20, 10 become a list ordered 10, 20, 30.
     */
    private List<MessageImpl> queryMessageList(String where, String[] whereArgs,
                                               String orderBy, String limit,
                                               ConversationImpl conversation,
                                               boolean oderTiming) {
        String table = MessageTables.tableName(conversation.conversationId());
        // This is only the starting capacity; the list grows past defaultPageSize when the limit
        // is larger.
        ArrayList<MessageImpl> list = new ArrayList<MessageImpl>(MessageTables.defaultPageSize);

        Cursor c = mDBManager.query(mIMContext.getDatabaseName(), MessageEntry.class,
                table, DatabaseUtils.getColumnNames(MessageEntry.class),
                where, whereArgs, orderBy, limit);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    MessageEntry entry = new MessageEntry();
                    entry.fillWithCursor(c);
                    MessageImpl message = toMessage(entry, conversation);
                    if (message != null) {
                        if (oderTiming) {
                            list.add(0, message);
                        } else {
                            list.add(message);
                        }
                    }
                }
            } finally {
                c.close();
            }
        }

        return list;
    }

    protected List<MessageImpl> queryMessagesByMids(ConversationImpl conversation,
                                                    List<Long> mid) {

        // Unlike queryMessagesPage, missing input gives null here rather than an empty list.
        if (conversation == null || TextUtils.isEmpty(conversation.conversationId()) ||
                mid == null || mid.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();

        builder.append(MessageEntry.NAME_MID)
                .append(" IN (");

        int count = mid.size();
        String[] args = new String[count];
        args[0] = Long.toString(mid.get(0));
        builder.append("?");

        for (int i = 1; i < count; i++) {
            Long m = mid.get(i);
            if (m != null) {
                args[i] = Long.toString(m);
                builder.append(",");
                builder.append("?");
            }
        }

        builder.append(')');

        // No ordering is requested, so rows come back in database order, and the limit equals the
        // number of ids asked for.
        List<MessageImpl> messages = queryMessageList(builder.toString(), args, null,
                String.valueOf(count), conversation, false);
        return messages;
    }

    /**
     * Reads the single COUNT(_id) value over the conversation table; the result is 0 for an empty
     * id or when the cursor has no row.
     */
    protected int countMessages(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return 0;
        }

        int count = 0;

        Cursor c = null;
        try {
            c = mDBManager.query(mIMContext.getDatabaseName(), MessageEntry.class,
                    MessageTables.tableName(cid), MessageTables.COUNT_COLUMNS,
                    null, null, null, "0,1");
            if (c != null && c.moveToNext()) {
                count = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return count;
    }

    /**
     * Flattens the message into ContentValues for an insert or a full update. Content type and
     * content are set only when content exists, so an update keeps their stored values and an
     * insert leaves them to the column defaults.
     */
    private static ContentValues buildContentValues(String cid, MessageImpl message) {
        ContentValues values = null;

        do {
            if (message == null) {
                break;
            }

            values = new ContentValues();
            values.put(MessageEntry.NAME_CID, cid);
            values.put(MessageEntry.NAME_LOCALID, message.mLocalId);
            values.put(MessageEntry.NAME_MID, message.mMid);
            values.put(MessageEntry.NAME_SENDERID, message.mSenderId);

            values.put(MessageEntry.NAME_TYPE, message.mMessageType.typeValue());
            values.put(MessageEntry.NAME_CREATORTYPE, message.mCreatorType.typeValue());

            values.put(MessageEntry.NAME_CREATEDAT, message.mCreatedAt);
            values.put(MessageEntry.NAME_LASTMODIFY, message.mLastModify);

            // SENDING is stored as OFFLINE, and every other status is stored as its own type
            // value; toEntry applies the same mapping.
            int status = message.mMessageStatus == Message.MessageStatus.SENDING ?
                    Message.MessageStatus.OFFLINE.typeValue() : message.mMessageStatus.typeValue();
            values.put(MessageEntry.NAME_MESSAGESTATUS, status);

            values.put(MessageEntry.NAME_UNREADCOUNT, message.mUnreadCount);
            values.put(MessageEntry.NAME_TOTALCOUNT, message.mTotalCount);

            if (message.mMessageContent != null) {
                values.put(MessageEntry.NAME_CONTENTTYPE, message.mMessageContent.type().typeValue());
                values.put(MessageEntry.NAME_CONTENT, message.mMessageContent.toString());
            }

            values.put(MessageEntry.NAME_TAG, message.mTag);
            values.put(MessageEntry.NAME_EXTENSION, DataUtils.mapToJson(message.mExtension));

            values.put(MessageEntry.NAME_MEMBERTAG, message.mPrivateTag);
            values.put(MessageEntry.NAME_MEMBEREXTENSION, DataUtils.mapToJson(message.mPrivateExtension));

            values.put(MessageEntry.NAME_ISREAD, message.mIsRead ? Message.ReadStatus.READ.typeValue() : Message.ReadStatus.UNREAD.typeValue());

            // The mAtOpenIds JSON text is nested as a string value under atIds in the ext object;
            // if building the JSON fails, the ext column is left out of the values.
            try {
                JSONObject json = new JSONObject();
                json.put(AT_IDS_KEY, DataUtils.mapToJson(message.mAtOpenIds));
                values.put(MessageEntry.NAME_EXT, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } while (false);

        return values;
    }

    /**
     * Produces the same column values as buildContentValues, but on a MessageEntry for statement
     * binding. cid comes from the message's conversation and stays null without one, which is why
     * insertMessages sets it afterwards.
     */
    public static MessageEntry toEntry(MessageImpl object) {
        MessageEntry entry = null;

        do {
            if (object == null) {
                break;
            }

            entry = new MessageEntry();
            if (object.mConversation != null) {
                entry.cid = object.mConversation.conversationId();
            }
            entry.localId = object.mLocalId;
            entry.mid = object.mMid;
            entry.senderId = object.mSenderId;
            entry.type = object.mMessageType.typeValue();
            entry.creatorType = object.mCreatorType.typeValue();
            entry.createdAt = object.mCreatedAt;
            entry.lastModify = object.mLastModify;
            entry.messageStatus = object.mMessageStatus == Message.MessageStatus.SENDING ?
                    Message.MessageStatus.OFFLINE.typeValue() : object.mMessageStatus.typeValue();
            entry.unreadCount = object.mUnreadCount;
            entry.totalCount = object.mTotalCount;

            if (object.mMessageContent != null) {
                entry.contentType = object.mMessageContent.type().typeValue();
                entry.content = object.mMessageContent.toString();
            }

            entry.tag = object.mTag;
            entry.extension = DataUtils.mapToJson(object.mExtension);

            entry.memberTag = object.mPrivateTag;
            entry.memberExtension = DataUtils.mapToJson(object.mPrivateExtension);
            entry.isRead = object.mIsRead ? Message.ReadStatus.READ.typeValue() : Message.ReadStatus.UNREAD.typeValue();

            try {
                JSONObject json = new JSONObject();
                json.put(AT_IDS_KEY, DataUtils.mapToJson(object.mAtOpenIds));
                entry.ext = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } while (false);

        return entry;
    }

    /**
     * Reverses toEntry: enums are rebuilt with fromValue, map columns with DataUtils.jsonToMap,
     * and isRead is true only when the stored value equals READ's type value.
     */
    public static MessageImpl toMessage(MessageEntry entry, ConversationImpl conversation) {
        MessageImpl message = null;

        do {
            if (entry == null) {
                break;
            }

            message = new MessageImpl();
            message.mConversation = conversation;
            message.mLocalId = entry.localId;
            message.mMid = entry.mid;
            message.mSenderId = entry.senderId;
            message.mMessageType = Message.MessageType.fromValue(entry.type);
            message.mCreatorType = Message.CreatorType.fromValue(entry.creatorType);
            message.mCreatedAt = entry.createdAt;
            message.mLastModify = entry.lastModify;
            message.mMessageStatus = Message.MessageStatus.fromValue(entry.messageStatus);
            message.mUnreadCount = entry.unreadCount;
            message.mTotalCount = entry.totalCount;

            message.mMessageContent = MessageContentImpl.fromString(entry.contentType, entry.content);

            message.mTag = entry.tag;
            message.mExtension = DataUtils.jsonToMap(entry.extension);
            message.mPrivateTag = entry.memberTag;
            message.mPrivateExtension = DataUtils.jsonToMap(entry.memberExtension);
            message.mIsRead = entry.isRead == Message.ReadStatus.READ.typeValue() ? true : false;

            // The atIds value is read back as a string and parsed with jsonToLongMap; on a JSON
            // error the exception is printed and mAtOpenIds keeps whatever value a new MessageImpl
            // has.
            try {
                JSONObject json = new JSONObject(entry.ext);
                String atIds = json.optString(AT_IDS_KEY);
                message.mAtOpenIds = DataUtils.jsonToLongMap(atIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } while (false);

        return message;
    }

    /**
     * Holds the per-conversation table naming and the shared where clauses, whose ? placeholders
     * the callers fill with string arguments.
     */
    static final class MessageTables {
        /** tables name prefix */
        public static final String TABLE_PREFIX = "tbmsg_";

        public static final String WHERE_MID = MessageEntry.NAME_MID + "=?";
        public static final String WHERE_SENDER_LOCAL =
                MessageEntry.NAME_SENDERID + "=? AND " + MessageEntry.NAME_LOCALID + "=?";
        public static final String WHERE_CREATED_AFTER = MessageEntry.NAME_CREATEDAT + ">=?";
        public static final String WHERE_CREATED_BEFORE = MessageEntry.NAME_CREATEDAT + "<=?";
        public static final String WHERE_CONTENT_TYPE = MessageEntry.NAME_CONTENTTYPE + "=?";

        /**
         * Not final, unlike the constants around it; used both as the fallback page length and as
         * the starting list capacity.
         */
        public static int defaultPageSize = 20;

        /** count column field */
        public static final String[] COUNT_COLUMNS = new String[] { "COUNT(_id)" };

        private MessageTables() {

        }

        public static String tableName(String cid) {
            // Each ':' in the conversation id becomes '_', so "a:b" maps to table tbmsg_a_b; a
            // null cid would throw here, which is why callers check it first.
            return TABLE_PREFIX + cid.replace(':', '_');
        }
    }
}
