/*
 * Reads back the byte layout written by MediaIdPacker and rebuilds a MediaInfo from it. unpack
 * checks the header count and reads the type and sequence. The count then decides whether a burn
 * flag and a height and width follow. readValue turns each tag byte, plus the bytes after it, into
 * a long. Running out of bytes ends in EOFException, and an unknown tag ends in IOException.
 */
package unnamed;

import com.selrovel.protocol.media.MediaIdEncodingException;
import com.selrovel.protocol.media.MediaType;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class MediaIdUnpacker {

    private final DataInputStream input;

    public MediaIdUnpacker(byte[] bytes){
        this.input = new DataInputStream(new ByteArrayInputStream(bytes));
    }

    public MediaInfo unpack() throws IOException, MediaIdEncodingException {
        int b = readByte();
        int count = 0;
        if ((b & 0xf0) == 0x90) {
            count = b & 0x0f;
        }
        // A header byte whose high nibble is not 0x9 leaves count at 0 and is rejected here. A
        // count of 1 passes this check but fails in the default branch, after type and sequence
        // are read.
        if (count<=0 || count>5){
            throw new MediaIdEncodingException("count: " + count);
        }
        short type = (short)readValue(readRawByte());
        MediaInfo mediaId = new MediaInfo(MediaType.getMediaType(type));
        long sequence = readValue(readRawByte());
        mediaId.setSequence(sequence);
        switch(count){
            case 2:
                break;
            case 3:
                // Any byte other than 0xc3 is still consumed as the flag, and burn stays false.
                if ((readRawByte() & 0x000000ff) == 0xc3) {
                    mediaId.setBurn(true);
                }
                break;
            case 4:
                int height = (int)readValue(readRawByte());
                int width = (int)readValue(readRawByte());
                mediaId.setHeight(height);
                mediaId.setWidth(width);
                break;
            case 5:
                if ((readRawByte() & 0x000000ff) == 0xc3) {
                    mediaId.setBurn(true);
                }
                 // Height and width reuse the variables declared in case 4, since all cases of a
                 // switch share one scope.
                 height = (int)readValue(readRawByte());
                 width = (int)readValue(readRawByte());
                mediaId.setHeight(height);
                mediaId.setWidth(width);
                break;
            default:
                throw new MediaIdEncodingException("count: " + count);
        }

        // The stream is closed only on the success path.
        close();
        return mediaId;
    }

    private long readValue(final int b) throws IOException {
        // The tag arrives as a sign-extended byte. Bytes 0 to 127 are the value itself, and bytes
        // from 0xe0 up widen to -32 to -1. Both ranges match packByte's single-byte form.
        if ((b & 0x80) == 0 || (b & 0xe0) == 0xe0) {
            return b;
        }
        switch (b & 0xff) {
            case 0xd0:
                return readByte();
            case 0xd1:
                return readShort();
            case 0xd2:
                return readInt();
            case 0xd3:
                return readLong();
            // The 0xcc, 0xcd and 0xce forms are unsigned, so masks undo sign extension: tag 0xcc
            // with byte 0xc8 yields 200, not -56.
            case 0xcc:
                return readByte() & 0xff;
            case 0xcd:
                return readShort() & 0xffff;
            case 0xce:
                return readInt() & 0xffffffffl;
            case 0xcf:
                return readLong();
            default:
                throw new IOException("Invalid byte: " + b);
        }
    }

    private byte readRawByte() throws IOException {
        int n = input.read();
        // read returns -1 at the end of the array. Turning that into EOFException matches what
        // DataInputStream's typed reads throw.
        if (n < 0) {
            throw new EOFException();
        }
        return (byte) n;
    }

    private byte readByte() throws IOException {
        return input.readByte();
    }

    private short readShort() throws IOException {
        return input.readShort();
    }

    private int readInt() throws IOException {
        return input.readInt();
    }

    private long readLong() throws IOException {
        return input.readLong();
    }

    public void close() throws IOException {
        input.close();
    }

}
