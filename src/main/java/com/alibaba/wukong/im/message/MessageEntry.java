/*
 * Declares the columns of one message row. Each public field maps to one column through @Column,
 * numbered by index from 1 to 19, and takes its column name from the paired NAME_ constant that
 * MessageDs also uses in where clauses and ContentValues. MessageDs fills these fields from
 * cursors with fillWithCursor and binds them to insert statements with bindArgs, both taken from
 * BaseTableEntry.
 */
package com.alibaba.wukong.im.message;

import com.alibaba.bee.impl.table.BaseTableEntry;

import unnamed.Column;
import unnamed.Table;

/**
 * Entry for table tbmsg
 *
 */
@Table(name = MessageEntry.TABLE_NAME)
public class MessageEntry extends BaseTableEntry {
    /**
     * Base table name; MessageDs keeps its rows in per-conversation tables named with the tbmsg_
     * prefix followed by the conversation id.
     */
    public static final String TABLE_NAME = "tbmsg";

    public static final String NAME_CID = "cid";
    /**
     * cid and mid together form the unique index idx_msg_cid_mid, in positions 1 and 2, which the
     * CONFLICT_IGNORE and CONFLICT_REPLACE writes in MessageDs depend on.
     */
    @Column(name = NAME_CID, index = 1, nullable = false,
            uniqueNames = "idx_msg_cid_mid:1")
    public String cid;

    public static final String NAME_LOCALID = "localId";
    @Column(name = NAME_LOCALID, index = 2)
    public String localId;

    public static final String NAME_MID = "mid";
    /**
     * mid also has its own index, idx_message_mid, which serves the WHERE_MID lookups and updates.
     */
    @Column(name = NAME_MID, index = 3, nullable = false,
            indexNames = "idx_message_mid:1",
            uniqueNames = "idx_msg_cid_mid:2")
    public long mid;

    public static final String NAME_SENDERID = "senderId";
    @Column(name = NAME_SENDERID, index = 4, nullable = false)
    public long senderId;

    public static final String NAME_TYPE = "type";
    @Column(name = NAME_TYPE, index = 5, defaultValue = "1")
    public int type;

    public static final String NAME_CREATORTYPE = "creatorType";
    @Column(name = NAME_CREATORTYPE, index = 6, defaultValue = "1")
    public int creatorType;

    public static final String NAME_CREATEDAT = "createdAt";
    /**
     * Indexed because the paging and latest-message queries filter and sort on createdAt.
     */
    @Column(name = NAME_CREATEDAT, index = 7, nullable = false,
            indexNames = "idx_msg_createdAt:1")
    public long createdAt;

    public static final String NAME_LASTMODIFY = "lastModify";
    @Column(name = NAME_LASTMODIFY, index = 8, nullable = false)
    public long lastModify;

    public static final String NAME_MESSAGESTATUS = "messageStatus";
    /**
     * Holds a Message.MessageStatus type value; writes through buildContentValues or toEntry never
     * store SENDING here.
     */
    @Column(name = NAME_MESSAGESTATUS, index = 9, defaultValue = "0")
    public int messageStatus;

    public static final String NAME_UNREADCOUNT = "unreadCount";
    @Column(name = NAME_UNREADCOUNT, index = 10, defaultValue = "0")
    public int unreadCount;

    public static final String NAME_TOTALCOUNT = "totalCount";
    @Column(name = NAME_TOTALCOUNT, index = 11, defaultValue = "0")
    public int totalCount;

    // message content
    public static final String NAME_CONTENTTYPE = "contentType";
    @Column(name = NAME_CONTENTTYPE, index = 12, defaultValue = "1")
    public int contentType;

    public static final String NAME_CONTENT = "content";
    @Column(name = NAME_CONTENT, index = 13)
    public String content;

    public static final String NAME_TAG = "tag";
    @Column(name = NAME_TAG, index = 14)
    public long tag;

    public static final String NAME_EXTENSION = "extension";
    @Column(name = NAME_EXTENSION, index = 15)
    public String extension;

    public static final String NAME_MEMBERTAG = "memberTag";
    @Column(name = NAME_MEMBERTAG, index = 16)
    public long memberTag;

    public static final String NAME_MEMBEREXTENSION = "memberExtension";
    @Column(name = NAME_MEMBEREXTENSION, index = 17)
    public String memberExtension;

    public static final String NAME_ISREAD = "isRead";
    @Column(name = NAME_ISREAD, index = 18, defaultValue = "1")
    public int isRead;

    public static final String NAME_EXT = "ext";
    /**
     * Holds a JSON object whose atIds key carries the mAtOpenIds map as nested JSON text.
     */
    @Column(name = NAME_EXT, index = 19)
    public String ext;

}
