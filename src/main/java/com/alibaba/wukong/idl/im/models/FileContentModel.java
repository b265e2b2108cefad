/*
 * Describes a file by media id, name, type string and size, filled by index through decode.
 */
package com.alibaba.wukong.idl.im.models;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class FileContentModel implements Decodable {

    /**
     * the media id of file
     */
    @FieldIndex(index = 1)
    public String mediaId;

    /**
     * the name of file
     */
    @FieldIndex(index = 2)
    public String fileName;

    /**
     * the type of file
     */
    @FieldIndex(index = 3)
    public String fileType;

    /**
     * the size of file
     */
    @FieldIndex(index = 4)
    public Long fileSize;

    @Override
    public void decode(int index, Object value) {
        // fileType is a String here, whereas AttachmentModel holds its type as an Integer.
        // fileSize must be a Long, and indexes outside 1 to 4 are ignored.
        switch (index) {
            case 1:
                this.mediaId = (String) value;
                break;
            case 2:
                this.fileName = (String) value;
                break;
            case 3:
                this.fileType = (String) value;
                break;
            case 4:
                this.fileSize = (Long) value;
                break;
        }
    }
}
