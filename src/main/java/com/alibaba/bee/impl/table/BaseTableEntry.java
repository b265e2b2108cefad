/*
 * Maps one database table row to and from a Java object. The bindArgs variants copy each
 * configured column's value into the positional parameters of a prepared statement, and
 * fillWithCursor copies a query row back into the object's fields. Both get their column metadata
 * from DatabaseUtils.getTableInfo for the runtime subclass. The metadata order must therefore
 * match the statement's parameter order, and it decides how cursor columns are matched.
 */
package com.alibaba.bee.impl.table;

import android.database.Cursor;

import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;

import unnamed.Column;
import unnamed.ColumnConfig;
import unnamed.DataModel;
import unnamed.Table;
import unnamed.TableInfo;

/**
 * 区别于 Model定义，Table定义了数据库表每一行的数据
 */
@Table
public abstract class BaseTableEntry implements DataModel {
    /**
     * Marked auto-increment so that the plain bindArgs skips it, and SQLite can assign the id on
     * insert.
     */
    @Column(name = _ID, index = -1, autoIncrement = true)
    public long _id;

    public static final String _ID = "_id";

    /**
     * 将Java对象映射到sqlite数据库的绑定变量中
     *
     * @see android.database.sqlite.SQLiteStatement
     *
     * @param statement sqlite sql
     */
    @Override
    public void bindArgs(SQLiteStatement statement) {
        // Passing false skips auto-increment columns, so the statement must have no parameter for
        // _id.
        bindArgs(statement, false);
    }

    /**
     * 将Java对象映射到sqlite数据库的绑定变量中
     *
     * @param statement sqlite sql
     */
    @Override
    public void bindArgsWithId(SQLiteStatement statement) {
        // Passing true binds every column, the auto-increment _id included.
        bindArgs(statement, true);
    }

    private void bindArgs(SQLiteStatement statement, boolean ignoreId) {

        final TableInfo<?> tableInfo = DatabaseUtils.getTableInfo(this.getClass());

        final ColumnConfig[] columnTypes = tableInfo.getColumns();
        final int len = columnTypes.length;
        // i walks all column configs, while index counts only the parameters actually bound and
        // starts at 1 because SQLite parameters are 1-based. With columns _id, name, age and
        // ignoreId false, name binds to 1 and age to 2.
        for (int i = 0, index = 1; i < len; i++) {
            final ColumnConfig config = columnTypes[i];

            // 如果存在自增字段，则不将数据绑定到自增字段中
            if (config.autoIncrement && !ignoreId) {
                continue;
            }

            // 取出数据
            final Object data = config.readValue(this);

            // A null value in a non-nullable column does not take this branch and goes to the
            // converter, which decides how to bind it.
            if (data == null && config.nullable) {
                statement.bindNull(index++);
                continue;
            }

            config.converter.bindValue(statement, index++, data);
        }
    }

    /**
     * 将查询结果填充到Java Model中
     *
     * @param cursor 查询结果
     */
    @Override
    public void fillWithCursor(Cursor cursor) {

        final TableInfo<?> tableInfo = DatabaseUtils.getTableInfo(this.getClass());

        final ColumnConfig[] columnTypes = tableInfo.getColumns();
        final int len = columnTypes.length;

        // When the cursor has exactly as many columns as the metadata, positions are assumed to
        // line up one to one. Otherwise each column is found by name, and getColumnIndex returns
        // -1 for absent ones, which are then skipped.
        final boolean fullColumn = cursor.getColumnCount() == len;


        for (int i = 0; i < len; i++) {
            final ColumnConfig config = columnTypes[i];

            // 由于提供了填充时的索引，所以就算查询语句"select _id, name, age from table_user"  而 User类
            // 中没有_id的定义，这样也可以将name和age填充
            // 在这种情况下，操作 cursor有风险，索引数字会变化，但是一般不建议这样使用
            int index;
            if (fullColumn) {
                index = i;
            } else {
                index = cursor.getColumnIndex(config.columnName);
            }
            if (index >= 0) {
                try {
                    config.field.setAccessible(true);
                    Object value = config.converter.readValue(cursor, index);
                    // A null read leaves the field at its current value, for example a primitive's
                    // default.
                    if (value != null) {
                        config.field.set(this, value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String[] getColumnNames(Class<? extends DataModel> clazz) {
        return DatabaseUtils.getColumnNames(clazz);
    }
}
