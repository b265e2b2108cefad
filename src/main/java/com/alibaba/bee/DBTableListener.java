package com.alibaba.bee;

/**
 * Told when a table is created or altered.
 */
public interface DBTableListener {

    void onCreate(String dbPath, String table);

    void onAlter(String dbPath, String table);
}
