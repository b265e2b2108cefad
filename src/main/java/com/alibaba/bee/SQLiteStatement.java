package com.alibaba.bee;

/**
 * A pre-compiled statement of a plain or an encrypted database.
 */
public interface SQLiteStatement {

    void execute();

    long executeInsert();

    long executeUpdateDelete();

    long simpleQueryForLong();

    String simpleQueryForString();

    void bindNull(int index);

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);

    void clearBindings();

    void bindAllArgsAsStrings(String... bindArgs);

    void close();
}
