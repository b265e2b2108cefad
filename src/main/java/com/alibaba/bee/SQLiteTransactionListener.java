package com.alibaba.bee;

/**
 * Listens to the begin, commit and rollback of a transaction.
 */
public interface SQLiteTransactionListener {

    void onBegin();

    void onCommit();

    void onRollback();
}
