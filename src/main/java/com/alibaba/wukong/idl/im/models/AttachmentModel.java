/*
 * Describes one attachment by its Integer type, URL, size, raw bytes, a preload flag and a string
 * map, decoded field by field.
 */
package com.alibaba.wukong.idl.im.models;

import java.util.Map;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class AttachmentModel implements Decodable {

    /**
     * type of attachment
     */
    @FieldIndex(index = 1)
    public Integer type;

    /**
     * URL of the attachment
     */
    @FieldIndex(index = 2)
    public String url;

    /**
     * size of the attachment
     */
    @FieldIndex(index = 3)
    public Long size;

    /**
     * binary data of the attachment
     */
    @FieldIndex(index = 4)
    public byte[] data;

    @FieldIndex(index = 5)
    public Boolean isPreload;

    @FieldIndex(index = 6)
    public Map<String, String> extension;

    @Override
    public void decode(int index, Object value) {
        // Each cast assigns the incoming object as it is, so the byte array and map are kept by
        // reference. The Map cast is unchecked, so a map with non-String entries passes here and
        // fails only when an entry is read as a String.
        switch (index) {
            case 1:
                this.type = (Integer) value;
                break;
            case 2:
                this.url = (String) value;
                break;
            case 3:
                this.size = (Long) value;
                break;
            case 4:
                this.data = (byte[]) value;
                break;
            case 5:
                this.isPreload = (Boolean) value;
                break;
            case 6:
                this.extension = (Map<String, String>) value;
                break;
        }
    }
}
