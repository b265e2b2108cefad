/*
 * Names eleven value kinds, splitting integers and floats by width.
 */
package com.selrovel.msgpack;

public enum DataType {
    NIL,
    BOOLEAN,
    BYTE,
    SHORT,
    INTEGER,
    LONG,
    FLOAT,
    DOUBLE,
    ARRAY,
    MAP,
    RAW
}
