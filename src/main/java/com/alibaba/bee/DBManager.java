/*
 * A process-wide singleton that passes each database operation to one shared DatabaseAdapter. The
 * database name, model class and SQL arguments go through unchanged, and the adapter's result
 * comes back unchanged. The nested holder builds the instance on the first getInstance call. init
 * must run with a Context before any other method, because each of them dereferences mAdapter and
 * throws NullPointerException while it is still null. Encryption, the table listener and
 * transactions are all set up through that same adapter, and transactions are addressed by
 * database name.
 */
package com.alibaba.bee;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import unnamed.DataModel;
import unnamed.DatabaseAdapter;

public class DBManager {

    private static final String TAG = "DBManager";
    /**
     * Null until init runs. After that it is never replaced, so every caller shares this one
     * adapter.
     */
    private DatabaseAdapter mAdapter = null;

    private DBManager() {
    }

    public static DBManager getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Synchronized around the null check so that concurrent first calls create only one adapter.
     * Later calls do nothing, and their Context is ignored.
     */
    public synchronized void init(Context context) {
        if (mAdapter == null) {
            mAdapter = new DatabaseAdapter(context);
        }
    }

    /**
     * Same as the two-argument form with a null CipherGenerator.
     */
    public void setCryptEnabled(boolean enabled) {
        setCryptEnabled(enabled, null);
    }

    /**
     * Needs init first, since it calls into the adapter directly.
     */
    public void setCryptEnabled(boolean enabled, CipherGenerator generator) {
        mAdapter.init(enabled, generator);
    }

    /**
     * A non-distinct query with null GROUP BY and HAVING. It matches the longer overload called
     * with distinct false.
     */
    public Cursor query(String databaseName, Class<? extends DataModel> dataModel, String tableName,
                        String[] columns, String selection, String[] selectionArgs,
                        String orderBy,
                        String limit) {
        return mAdapter.queryDistinct(databaseName, dataModel, false, tableName, columns, selection, selectionArgs,
                null, null, orderBy, limit);
    }

    public Cursor query(String databaseName, Class<? extends DataModel> dataModel, boolean distinct,
                        String tableName, String[] columns, String selection, String[] selectionArgs,
                        String groupBy,
                        String having,
                        String orderBy, String limit) {
        return mAdapter.queryDistinct(databaseName, dataModel, distinct, tableName, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit);
    }

    public Cursor queryRaw(String databaseName, Class<? extends DataModel> dataModel, String sql,
                           String[] selectionArgs) {
        return mAdapter.rawQuery(databaseName, dataModel, sql, selectionArgs);
    }

    public long insert(String databaseName, Class<? extends DataModel> dataModel, String tableName, ContentValues values) {
        return mAdapter.insert(databaseName, dataModel, tableName, values);
    }

    /**
     * conflictAlgorithm reaches the adapter unchanged; no range check is made here.
     */
    public long insertWithOnConflict(String databaseName, Class<? extends DataModel> dataModel, String tableName, ContentValues values,
                                     int conflictAlgorithm) {

        return mAdapter.insertWithConflict(databaseName, dataModel, tableName, values, conflictAlgorithm);
    }

    public long replace(String databaseName, Class<? extends DataModel> dataModel, String table,
                        ContentValues initialValues) {
        return mAdapter.replace(databaseName, dataModel, table, initialValues);
    }

    public int update(String databaseName, Class<? extends DataModel> dataModel, String tableName, ContentValues values, String whereClause, String[] whereArgs) {

        return mAdapter.update(databaseName, dataModel, tableName, values, whereClause, whereArgs);
    }

    public int updateWithOnConflict(String databaseName, Class<? extends DataModel> dataModel, String tableName, ContentValues values,
                                    String whereClause, String[] whereArgs, int conflictAlgorithm) {

        return mAdapter.updateWithConflict(databaseName, dataModel, tableName, values, whereClause, whereArgs, conflictAlgorithm);
    }

    public int delete(String databaseName, Class<? extends DataModel> dataModel, String tableName, String whereClause, String[] whereArgs) {
        return mAdapter.delete(databaseName, dataModel, tableName, whereClause, whereArgs);
    }

    /**
     * Sends SQL with no bind arguments and, unlike the query and write methods, no model class.
     */
    public void execRaw(String databaseName, String sql) {
        mAdapter.execSql(databaseName, sql);
    }

    public void execRaw(String databaseName, String sql, Object[] bindArgs) {
        mAdapter.execSqlWithArgs(databaseName, sql, bindArgs);
    }

    public SQLiteStatement compileStatement(String databaseName, Class<? extends DataModel> dataModel,
                                            String sql) {
        return mAdapter.compileStatement(databaseName, dataModel, sql);
    }

    /**
     * Returns whatever the adapter reports for running action in a transaction; listener is handed
     * over unchanged.
     */
    public boolean execInTransaction(String databaseName, Runnable action,
                                     SQLiteTransactionListener listener) {
        return mAdapter.runInTransaction(databaseName, action, listener);
    }

    /**
     * beginTransaction, setTransactionSuccessful and endTransaction each forward only the name. A
     * caller driving a transaction by hand must therefore pass the same database name to all
     * three.
     */
    public void beginTransaction(String databaseName) {
        mAdapter.beginTransaction(databaseName);
    }

    public void setTransactionSuccessful(String databaseName) {
        mAdapter.setTransactionSuccessful(databaseName);
    }

    public void endTransaction(String databaseName) {
        mAdapter.endTransaction(databaseName);
    }

    public String getPath(String databaseName) {
        return mAdapter.getPath(databaseName);
    }

    public int getSqliteHandler(String databaseName) {
        return mAdapter.getSqliteHandle(databaseName);
    }

    /**
     * Hands the listener to the adapter's setListener; this class keeps no listener of its own.
     */
    public void registerTableListener(DBTableListener listener) {
        mAdapter.setListener(listener);
    }

    /**
     * Initialization-on-demand holder: the JVM loads InstanceHolder, and so builds sInstance, only
     * on the first getInstance call. Class initialization makes that construction thread-safe
     * without explicit locking.
     */
    static class InstanceHolder {
        public static DBManager sInstance = new DBManager();

        private InstanceHolder() {
        }
    }
}
