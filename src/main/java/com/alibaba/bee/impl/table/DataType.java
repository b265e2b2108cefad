package com.alibaba.bee.impl.table;

/**
 * sqlite列的存储类型
 */
public enum DataType {
    INTEGER, REAL, TEXT, BLOB;

    /**
     * 建表语句中的类型名
     */
    public String getValue() {
        return name();
    }
}
