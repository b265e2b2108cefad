/*
 * SQLite helper for offline.db, whose single table holds one row per offline message: audio and
 * image paths, audio duration, creation time, two upload-finished flags and the recipients as
 * text. The table is created on first open, and version 1 has no upgrade steps.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineDbHelper extends SQLiteOpenHelper {

    /**
     * Table and column names are public so the store builds queries from the same constants as the
     * schema.
     */
    public static final String TABLE_NAME = "offline";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_AUDIO_FILE = "audio_file";
    public static final String COLUMN_IMAGE_FILE = "image_file";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_AUDIO_UPLOAD_FINISH = "audio_upload_finish";
    public static final String COLUMN_IMAGE_UPLOAD_FINISH = "image_upload_finish";
    public static final String COLUMN_AUDIO_DURATION = "audio_duration";
    public static final String COLUMN_SEND_PEOPLE = "send_people";

    private static final String DB_NAME = "offline.db";
    private static final int DB_VERSION = 1;


    public OfflineDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final StringBuilder sql = new StringBuilder(256);
        // create_time is declared VARCHAR, so SQLite keeps the long written by the store as text
        // and getLong converts it back when read.
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(").append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append(COLUMN_AUDIO_FILE).append(" VARCHAR,").append(COLUMN_AUDIO_DURATION).append(" INTEGER,").append(COLUMN_IMAGE_FILE).append(" VARCHAR,").append(COLUMN_CREATE_TIME).append(" VARCHAR,").append(COLUMN_AUDIO_UPLOAD_FINISH).append(" BOOLEAN,").append(COLUMN_IMAGE_UPLOAD_FINISH).append(" BOOLEAN,").append(COLUMN_SEND_PEOPLE).append(" VARCHAR)");

        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
