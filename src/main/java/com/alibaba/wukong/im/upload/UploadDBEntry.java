/*
 * Maps one tbupload row, holding an upload id, a status string and a last-modify time;
 * toContentValues builds the values that insertEntry writes.
 */
package com.alibaba.wukong.im.upload;

import android.content.ContentValues;

import com.alibaba.bee.impl.table.BaseTableEntry;

import unnamed.Column;
import unnamed.Table;

@Table(name = UploadDBEntry.TABLE_NAME)
public class UploadDBEntry extends BaseTableEntry {

    public final static String TABLE_NAME = "tbupload";
    public final static String COL_UPLOADID = "uploadId";
    public final static String COL_STATUS = "status";
    /**
     * The column name differs from the field name lastModify, so queries must use this constant.
     */
    public final static String COL_LASTMODIFY = "mLastModify";

    /**
     * Non-null with a unique index, so the table holds one row per upload id.
     */
    @Column(name = COL_UPLOADID, nullable = false, index = 1, uniqueNames = "idx_upload_id")
    public String uploadId;

    /**
     * UploadService parses non-empty status text with DbBackedUploadTask.fromJson to restore a
     * task.
     */
    @Column(name = COL_STATUS, index = 2)
    public String status;

    @Column(name = COL_LASTMODIFY, index = 3)
    public long lastModify;

    public UploadDBEntry() {
    }

    public UploadDBEntry(String uploadId, String status, long lastModify) {
        this.uploadId = uploadId;
        this.status = status;
        this.lastModify = lastModify;
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_UPLOADID, uploadId);
        contentValues.put(COL_STATUS, status);
        contentValues.put(COL_LASTMODIFY, lastModify);
        return contentValues;
    }
}
