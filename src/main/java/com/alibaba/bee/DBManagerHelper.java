/*
 * A base class that pins DBManager operations to one database chosen by the subclass. Nearly every
 * method fetches the singleton and passes getDatabaseName() as the database argument, adding
 * nothing else. The singleton must already be initialised with a Context, since DBManager uses its
 * adapter on every call. The three manual transaction methods differ: they take the database name
 * from the caller.
 */
package com.alibaba.bee;

import android.content.ContentValues;
import android.database.Cursor;

import unnamed.DataModel;

public abstract class DBManagerHelper {
    /**
     * Goes through the distinct overload with distinct false and null GROUP BY and HAVING, the
     * same values DBManager's shorter query uses.
     */
    public Cursor query(Class<? extends DataModel> dataModel, String tableName,
                        String[] columns, String selection, String[] selectionArgs,
                        String orderBy,
                        String limit) {
        return DBManager.getInstance().query(getDatabaseName(), dataModel, false, tableName, columns, selection,
                selectionArgs, null, null, orderBy, limit);
    }

    public Cursor query(Class<? extends DataModel> dataModel, boolean distinct, String tableName,
                        String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                        String orderBy, String limit) {
        return DBManager.getInstance().query(getDatabaseName(), dataModel, distinct, tableName, columns, selection,
                selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * The SQL is passed through as written, with selectionArgs bound by the adapter; no table name
     * is supplied separately.
     */
    public Cursor queryRaw(Class<? extends DataModel> dataModel, String sql,
                           String[] selectionArgs) {
        return DBManager.getInstance().queryRaw(getDatabaseName(), dataModel, sql, selectionArgs);
    }

    public long insert(Class<? extends DataModel> dataModel, String tableName, ContentValues values) {
        return DBManager.getInstance().insert(getDatabaseName(), dataModel, tableName, values);
    }

    public long replace(Class<? extends DataModel> dataModel, String table,
                        ContentValues initialValues) {
        return DBManager.getInstance().replace(getDatabaseName(), dataModel, table, initialValues);
    }

    public int update(Class<? extends DataModel> dataModel, String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return DBManager.getInstance().update(getDatabaseName(), dataModel, tableName, values, whereClause, whereArgs);
    }

    public int delete(Class<? extends DataModel> dataModel, String tableName, String whereClause, String[] whereArgs) {
        return DBManager.getInstance().delete(getDatabaseName(), dataModel, tableName, whereClause, whereArgs);
    }

    public void execRaw(String sql) {
        DBManager.getInstance().execRaw(getDatabaseName(), sql);
    }

    public void execRaw(String sql, Object[] bindArgs) {
        DBManager.getInstance().execRaw(getDatabaseName(), sql, bindArgs);
    }

    public SQLiteStatement compileStatement(Class<? extends DataModel> dataModel,
                                            String sql) {
        return DBManager.getInstance().compileStatement(getDatabaseName(), dataModel, sql);
    }

    /**
     * Runs action in a transaction on this helper's database and returns DBManager's result
     * unchanged.
     */
    public boolean execInTransaction(Runnable action,
                                     SQLiteTransactionListener listener) {
        return DBManager.getInstance().execInTransaction(getDatabaseName(), action, listener);
    }

    /**
     * Uses the caller's databaseName instead of getDatabaseName(), so it can open a transaction on
     * any database. Pair it with endTransaction on the same name.
     */
    public void beginTransaction(String databaseName) {
        DBManager.getInstance().beginTransaction(databaseName);
    }

    public void setTransactionSuccessful(String databaseName) {
        DBManager.getInstance().setTransactionSuccessful(databaseName);
    }

    public void endTransaction(String databaseName) {
        DBManager.getInstance().endTransaction(databaseName);
    }

    /**
     * Path and handle are looked up for this helper's database on each call, not cached.
     */
    public String getPath() {
        return DBManager.getInstance().getPath(getDatabaseName());
    }

    public int getSqliteHandler() {
        return DBManager.getInstance().getSqliteHandler(getDatabaseName());
    }


    /**
     * Called afresh for every operation rather than stored, so whatever name it returns at call
     * time decides which database that call reaches.
     */
    protected abstract String getDatabaseName();
}
