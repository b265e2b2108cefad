/*
 * Maps int properties to an INTEGER column.
 */
package unnamed;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

public class IntConverter implements TypeConverter {
    @Override
    public DataType getDataType() {
        return DataType.INTEGER;
    }

    @Override
    public Object readValue(Cursor cursor, int columnPos) {
        return cursor.getInt(columnPos);
    }

    @Override
    public void bindValue(SQLiteStatement stmt, int index, Object arg) {
        // Binds through long, so any Number type is accepted and fractions are cut off, e.g. 3.7
        // binds as 3.
        stmt.bindLong(index, ((Number)arg).longValue());
    }
}
