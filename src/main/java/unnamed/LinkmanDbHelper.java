package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 最近联系人 (linkman_t) 和联系人组别名 (group_name_table_t) 的数据库.
 */
public class LinkmanDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "linkman.db";
    private static final int DB_VERSION = 1;

    public LinkmanDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS linkman_t(name TEXT, pinyin TEXT, phoneNumber TEXT, photoUri TEXT, "
                + "contactid TEXT, priority INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS group_name_table_t(priority INTEGER PRIMARY KEY, group_name_alias TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
