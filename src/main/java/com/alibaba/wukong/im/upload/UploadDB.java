/*
 * Stores upload records through DBManager in the tbupload table of the database named by
 * IMContext. Rows are keyed by an upload id string, and UploadService reads a row back by that id
 * to resume a task. After each successful insert, a trim drops the row with the lowest _id
 * whenever the table holds more than 500 rows.
 */
package com.alibaba.wukong.im.upload;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.bee.DBManager;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;

import javax.inject.Inject;
import javax.inject.Singleton;

import com.alibaba.wukong.im.context.IMContext;

@Singleton
public class UploadDB {

    /**
     * Selection used by update, delete and query, with the upload id bound as its only argument.
     */
    public final String WHERE_UPLOAD_ID = "uploadId=?";
    public final String COUNT_RECORDS_SQL = "SELECT COUNT(_id) FROM " + UploadDBEntry.TABLE_NAME + " LIMIT 0, 1";

    @Inject
    protected IMContext mIMContext;
    @Inject
    protected DBManager mDBManager;

    /**
     * Upper bound on stored rows, enforced by trimRecords after each successful insert.
     */
    private final static int MAX_RECORD_COUNT = 500;

    protected UploadDB() {
    }

    /**
     * Writes only status and lastModify on the row with a matching uploadId. Returns true when at
     * least one row changed, and false for null input.
     */
    public boolean updateEntry(UploadDBEntry uploadObject) {
        boolean ret = false;
        if (uploadObject != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(UploadDBEntry.COL_STATUS, uploadObject.status);
            contentValues.put(UploadDBEntry.COL_LASTMODIFY, uploadObject.lastModify);
            int rows = mDBManager.update(mIMContext.getDatabaseName(), UploadDBEntry.class, UploadDBEntry.TABLE_NAME, contentValues,
                    WHERE_UPLOAD_ID, new String[] { uploadObject.uploadId });
            ret = rows > 0;
        }
        return ret;
    }

    public boolean insertEntry(UploadDBEntry uploadObject) {
        boolean ret = false;
        if (uploadObject == null) {
            ret = false;
        } else {
            // The conflict mode is passed straight to DBManager; a positive row id counts as
            // success and triggers the trim.
            long rowId = mDBManager.insertWithOnConflict(mIMContext.getDatabaseName(), UploadDBEntry.class, UploadDBEntry.TABLE_NAME,
                    uploadObject.toContentValues(), 4);
            ret = rowId > 0;
            if (ret) {
                trimRecords(MAX_RECORD_COUNT);
            }
        }
        return ret;
    }

    /**
     * Deletes at most one row per call: with 501 rows and a max of 500, the count exceeds the
     * limit and the row with the smallest _id is removed, leaving 500. Any exception is printed
     * and swallowed, so a failed trim does not change insertEntry's result; the statement and
     * cursor are closed in finally blocks.
     */
    private void trimRecords(int max) {
        SQLiteStatement statement = null;
        try {
            statement = mDBManager.compileStatement(mIMContext.getDatabaseName(), UploadDBEntry.class, COUNT_RECORDS_SQL);
            long recordCount = statement.simpleQueryForLong();
            if (recordCount > max) {
                Cursor cursor = null;
                try {
                    // Ordering by _id ascending with limit "0, 1" fetches only the smallest _id.
                    cursor = mDBManager.query(mIMContext.getDatabaseName(), UploadDBEntry.class, UploadDBEntry.TABLE_NAME,
                            new String[]{"_id"}, null, null, "_id ASC", "0, 1");
                    if (cursor != null && cursor.moveToFirst()) {
                        long id = cursor.getLong(0);
                        mDBManager.delete(mIMContext.getDatabaseName(), UploadDBEntry.class, UploadDBEntry.TABLE_NAME, "_id=?",
                                new String[] { "" + id });
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    public int deleteByUploadId(String uploadId) {
        return mDBManager.delete(mIMContext.getDatabaseName(), UploadDBEntry.class, UploadDBEntry.TABLE_NAME, WHERE_UPLOAD_ID, new String[] { uploadId });
    }

    /**
     * Returns the first matching row as a filled entry, or null when no row matches or no cursor
     * is returned; the cursor is closed either way.
     */
    public UploadDBEntry queryByUploadId(String uploadId) {
        UploadDBEntry entry = null;
        Cursor cursor = mDBManager.query(mIMContext.getDatabaseName(), UploadDBEntry.class, UploadDBEntry.TABLE_NAME,
                DatabaseUtils.getColumnNames(UploadDBEntry.class), WHERE_UPLOAD_ID, new String[] { uploadId }, null, "1");
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    entry = new UploadDBEntry();
                    entry.fillWithCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return entry;
    }
}
