/*
 * Stand-in for the outside encrypted-SQLite library com.alibaba.sqlcrypto.sqlite, which can't be had:
 * listens to a transaction of the stand-in SQLiteDatabase with android's onBegin, onCommit and onRollback.
 */
package com.alibaba.sqlcrypto.sqlite;

public interface SQLiteTransactionListener extends android.database.sqlite.SQLiteTransactionListener {
}
