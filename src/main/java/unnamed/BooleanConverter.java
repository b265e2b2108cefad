/*
 * Stores booleans in an INTEGER column as 1 for true and 0 for false.
 */
package unnamed;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

public class BooleanConverter implements TypeConverter {
    @Override
    public DataType getDataType() {
        return DataType.INTEGER;
    }

    @Override
    public Object readValue(Cursor cursor, int columnPos) {
        // Any positive stored value reads back as true; 0 and negatives read as false, e.g. 2
        // gives true.
        return cursor.getShort(columnPos) > 0;
    }

    @Override
    public void bindValue(SQLiteStatement stmt, int index, Object arg) {
        stmt.bindLong(index, (Boolean)arg ? 1 : 0);
    }
}
