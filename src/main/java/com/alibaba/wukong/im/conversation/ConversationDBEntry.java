/*
 * Declares the conversation table for the bee table layer: each public field is one column, named
 * by its NAME_ constant and placed by its index. ConversationDB uses the same NAME_ constants as
 * ContentValues keys and in its cid filter. Rows are read into an instance with fillWithCursor and
 * written from one with bindArgs.
 */
package com.alibaba.wukong.im.conversation;

import com.alibaba.bee.impl.table.BaseTableEntry;

import unnamed.Column;
import unnamed.Table;

@Table(name = ConversationDBEntry.TABLE_NAME)
public class ConversationDBEntry extends BaseTableEntry {

    public static final String TABLE_NAME = "tbconversation";

    public static final String NAME_CID = "cid";

    public static final String NAME_TAG = "tag";

    public static final String NAME_TYPE = "type";

    public static final String NAME_TITLE = "title";

    public static final String NAME_LASTMID = "lastMid";

    public static final String NAME_ICON = "icon";

    public static final String NAME_DRAFT = "draftContent";

    public static final String NAME_STATUS = "status";

    public static final String NAME_MEMBER_COUNT = "memberCount";

    public static final String NAME_UNREADCOUNT = "unreadCount";

    public static final String NAME_EXT = "ext";

    public static final String NAME_MEMBER_EXT = "memberExt";

    public static final String NAME_CREATEAT = "createAt";

    public static final String NAME_DESC = "desc";

    public static final String NAME_TOP = "top";

    public static final String NAME_ATSTATUS = "atStatus";

    public static final String NAME_ISNOTIFICATION = "isNotification";

    /**
     * Not nullable and covered by the unique index idx_convertab_cid, so the table holds at most
     * one row per cid; insert's ignore-on-conflict and the cid filter rely on this.
     */
    @Column(name = NAME_CID, index = 1, uniqueNames = "idx_convertab_cid:1", nullable = false)
    public String cid;

    @Column(name = NAME_TAG, index = 2)
    public long tag;

    @Column(name = NAME_TYPE, index = 3)
    public int type;

    @Column(name = NAME_TITLE, index = 4)
    public String title;

    /**
     * 0 means no last message; queryRecent looks one up only when the value is nonzero, and
     * queryById only when it is positive.
     */
    @Column(name = NAME_LASTMID, index = 5)
    public long lastMid;

    @Column(name = NAME_ICON, index = 6)
    public String icon;

    @Column(name = NAME_UNREADCOUNT, index = 7)
    public int unreadCount;

    @Column(name = NAME_DRAFT, index = 8)
    public String draftContent;

    @Column(name = NAME_STATUS, index = 9)
    public int status;

    @Column(name = NAME_MEMBER_COUNT, index = 10)
    public int memberCount;

    @Column(name = NAME_EXT, index = 11)
    public String ext;

    @Column(name = NAME_MEMBER_EXT, index = 12)
    public String memberExt;

    @Column(name = NAME_CREATEAT, index = 13)
    public long createAt;

    /**
     * Defaults to 1, so notification is on for any row written without this column; ConversationDB
     * writes 1 or 0 from a boolean.
     */
    @Column(name = NAME_ISNOTIFICATION, index = 14, defaultValue = "1")
    public int isNotification;

    @Column(name = NAME_ATSTATUS, index = 15)
    public int atStatus;

    @Column(name = NAME_DESC, index = 16)
    public String desc;

    /**
     * Defaults to 0 when a write leaves it out; ConversationDB writes it as a long through
     * updateTop and toContentValues.
     */
    @Column(name = NAME_TOP, index = 17, defaultValue = "0")
    public long top;

}
