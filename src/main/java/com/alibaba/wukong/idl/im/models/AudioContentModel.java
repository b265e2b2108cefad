package com.alibaba.wukong.idl.im.models;

import java.util.List;

import unnamed.Decodable;
import unnamed.FieldIndex;

public final class AudioContentModel implements Decodable {

    /**
     * the media id of audio message
     */
    @FieldIndex(index = 1)
    public String mediaId;

    /**
     * audio duration of certain media id
     */
    @FieldIndex(index = 2)
    public Long duration;

    /**
     * volumns of certain audio media
     */
    @FieldIndex(index = 3)
    public List<Integer> audioVolumns;

    /**
     * the byte array of the audio file
     */
    @FieldIndex(index = 4)
    public byte[] audioBytes;


    /**
     * Indices other than 1 to 4 are ignored.
     */
    @Override
    public void decode(int index, Object value) {
        switch (index) {
            case 1:
                this.mediaId = (String) value;
                break;
            case 2:
                this.duration = (Long) value;
                break;
            case 3:
                // Unchecked cast: a non-Integer element throws ClassCastException only when it is
                // read as an Integer.
                this.audioVolumns = (List<Integer>) value;
                break;
            case 4:
                this.audioBytes = (byte[]) value;
                break;
        }
    }
}
