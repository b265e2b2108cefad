/*
 * Stand-in for the outside encrypted-SQLite library com.alibaba.sqlcrypto.sqlite, which can't be had:
 * only the members Bee calls, handed on to android.database.sqlite.SQLiteOpenHelper. The database is
 * not encrypted.
 */
package com.alibaba.sqlcrypto.sqlite;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;

    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onConfigure(wrap(db));
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.unwrap() != db) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }

    public void setWALEnabled(boolean enabled) {
        helper.setWriteAheadLoggingEnabled(enabled);
    }

    /** android.database.sqlite takes no key: the password is not used. */
    public void setPassword(String password) {
    }

    public SQLiteDatabase getWritableDatabase() {
        return wrap(helper.getWritableDatabase());
    }

    protected void onConfigure(SQLiteDatabase db) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
