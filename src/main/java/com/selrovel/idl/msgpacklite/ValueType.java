package com.selrovel.idl.msgpacklite;

/**
 * Description of a value type, can be one of NIL, BOOLEAN, INTEGER, FLOAT,
 * ARRAY, MAP, DATE and RAW.
 */
public enum ValueType {
    /**
     * Unlike DataType, integers are not split by width, and DATE exists.
     */
    NIL, BOOLEAN, INTEGER, FLOAT, ARRAY, MAP, DATE, RAW
}
