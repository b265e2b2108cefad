/*
 * Maps string properties to a TEXT column.
 */
package unnamed;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

public class StringConverter implements TypeConverter{

    @Override
    public DataType getDataType() {
        return DataType.TEXT;
    }

    @Override
    public Object readValue(Cursor cursor, int columnPos) {
        return cursor.getString(columnPos);
    }

    @Override
    public void bindValue(SQLiteStatement stmt, int index, Object arg) {
        // Non-String values are stored as their toString() text, e.g. 42 becomes "42"; null is
        // passed on to bindString as null.
        stmt.bindString(index,  arg == null ? null : arg.toString());
    }
}
