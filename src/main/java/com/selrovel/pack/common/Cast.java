package com.selrovel.pack.common;

import java.lang.reflect.Type;

/** Turns bodies into values of the given types and values into bodies, by the "dt" header's format. */
public interface Cast {
    Object cast(byte[] bytes, Type t) throws Exception;

    Object[] cast(byte[] bytes, Type[] ts) throws Exception;

    byte[] cast(Object value, boolean arrayMode) throws Exception;
}
