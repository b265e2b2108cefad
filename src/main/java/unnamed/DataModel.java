package unnamed;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;

/**
 * 可映射到数据库表一行的Java对象
 */
public interface DataModel {

    void bindArgs(SQLiteStatement statement);

    void bindArgsWithId(SQLiteStatement statement);

    void fillWithCursor(Cursor cursor);
}
