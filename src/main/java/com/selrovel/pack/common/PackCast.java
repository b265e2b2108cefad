/*
 * Converts between packed bytes and Java objects for the Cast interface. Decoding reads either one
 * value or a run of values matched against parameter types, and ValueConverter turns the raw
 * values into those types. Encoding writes an object as one value, or spreads an array's elements
 * out as consecutive values. Each call builds its own decoder or encoder, so calls share no state.
 */
package com.selrovel.pack.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.MsgPackDecoder;
import unnamed.MsgPackEncoder;
import unnamed.SizedInputStream;
import unnamed.ValueConverter;

public class PackCast implements Cast {

   
    /**
     * Protected, so instances come from subclasses or from this package.
     */
    protected PackCast() {
    }
    

    @Override
    public Object cast(byte[] bytes, Type t) throws IOException, Exception  {
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            // Only the first value is read and converted, so any bytes after it are ignored.
            MsgPackDecoder reader = new MsgPackDecoder(new SizedInputStream(byteArrayInputStream, bytes.length));
            return ValueConverter.convert(t, reader.readValue());
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
    
    @Override
    public Object[] cast(byte[] bytes, Type[] ts) throws Exception  {
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            MsgPackDecoder reader = new MsgPackDecoder(new SizedInputStream(byteArrayInputStream, bytes.length));

            List<Object> oriParameters = new ArrayList<Object>();
            // Each top-level value becomes one argument. A count mismatch, e.g. three values for
            // two types, fails with "pack error" before any conversion.
            while (reader.hasNext()) {
                oriParameters.add(reader.readValue());
            }
            if (oriParameters.size() != ts.length) {
                throw new Exception("pack error");
            }
            return ValueConverter.convert(ts, oriParameters.toArray());
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    @Override
    public byte[]  cast(Object value, boolean arrayMode) throws IOException, Exception  {
        MsgPackEncoder packWriter=null;
        try {
            packWriter = new MsgPackEncoder();
            // In array mode the whole value, arrays included, is written as one value. Otherwise
            // an int[]{1,2} is written as two values back to back with no header, which is the
            // layout the multi-type cast reads back.
            if (arrayMode) {
                packWriter.writeValue(value);
            } else {
                // Outside array mode, value must be non-null or getClass throws
                // NullPointerException.
                Class<?> clazz = value.getClass();
                if (!clazz.isArray()) {
                    packWriter.writeValue(value);
                    
                } else {
                    int len = Array.getLength(value);

                    for (int i = 0; i < len; i++) {
                        Object arrayItem = Array.get(value, i);
                        packWriter.writeValue(arrayItem);
                    }
                }
            }
            return packWriter.toBytes();
        } finally {
            if (packWriter != null) {
                try {
                    packWriter.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }


}
