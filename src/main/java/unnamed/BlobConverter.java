/*
 * Maps a byte[] bean property to a BLOB column, reading it from a Cursor and binding it into a
 * prepared statement.
 */
package unnamed;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

/**
 * java bean 属性和 数据库列属性对应
 */
public class BlobConverter implements TypeConverter{

    @Override
    public DataType getDataType() {
        return DataType.BLOB;
    }

    @Override
    public Object readValue(Cursor cursor, int columnPos) {
        return cursor.getBlob(columnPos);
    }

    @Override
    public void bindValue(SQLiteStatement stmt, int index, Object arg) {
        // arg must be a byte[]; any other type fails the cast.
        stmt.bindBlob(index, (byte[])arg);
    }
}
