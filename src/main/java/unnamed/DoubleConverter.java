/*
 * Maps double properties to a REAL column.
 */
package unnamed;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

public class DoubleConverter implements TypeConverter {
    @Override
    public DataType getDataType() {
        return DataType.REAL;
    }

    @Override
    public Object readValue(Cursor cursor, int columnPos) {
        return cursor.getDouble(columnPos);
    }

    @Override
    public void bindValue(SQLiteStatement stmt, int index, Object arg) {
        // Accepts any Number, so an Integer or Float value is widened to double before binding.
        stmt.bindDouble(index, ((Number)arg).doubleValue());
    }
}
