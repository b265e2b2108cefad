/*
 * Pairs a column's SQL type with reading a value from a Cursor and binding one to a statement.
 */
package unnamed;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

/**
 * java bean 属性和 数据库列属性对应
 */
public interface TypeConverter {
    DataType getDataType();
    Object readValue(Cursor cursor, int columnPos);
    void bindValue(SQLiteStatement stmt, int index, Object value);
}
