/*
 * Maps float properties to a REAL column.
 */
package unnamed;

import android.database.Cursor;

import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.DataType;

/**
 * 浮点数型转换，将float 映射到数据库REAL
 */
public class FloatConverter implements TypeConverter {

    @Override
    public DataType getDataType() {
        return DataType.REAL;
    }

    @Override
    public Object readValue(Cursor cursor, int columnPos) {
        // Reads back as a Float, so a double stored by other code loses precision on read; writes
        // widen any Number to double.
        return cursor.getFloat(columnPos);
    }

    @Override
    public void bindValue(SQLiteStatement stmt, int index, Object arg) {
        stmt.bindDouble(index, ((Number)arg).doubleValue());
    }
}
