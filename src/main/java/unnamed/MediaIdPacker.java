/*
 * Serializes a MediaInfo into a compact tagged byte sequence. A header byte gives the element
 * count, followed by the type, the sequence, an optional burn flag and an optional height and
 * width. Each integer is written in the smallest form that holds it: either a single byte, or a
 * one-byte tag followed by a big-endian value from DataOutputStream. Bytes build up in one buffer
 * that is never reset, so each packer serves a single pack call, as in MediaIdCodec.
 * MediaIdUnpacker reads the same layout back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class MediaIdPacker {

    protected final ByteArrayOutputStream buffer;
    protected final DataOutput out;

    public MediaIdPacker(){
        this.buffer = new ByteArrayOutputStream();
        this.out = new DataOutputStream(buffer);
    }

    public byte[] pack(MediaInfo mediaId) throws IOException{
        // The count always includes type and sequence. The burn flag counts only when it is true,
        // and height and width count only when both are positive. So counts run from 2 to 5; a
        // 640x480 image that is not burned gives 4 and header byte 0x94.
        int size = 2;
        if (mediaId.isBurn()){
            size = 3;
        }
        if (mediaId.getHeight()>0 && mediaId.getWidth()>0){
            size+=2;
        }
        packHeader(size);
        packShort((short)mediaId.getMediaType().getValue());
        packLong(mediaId.getSequence());
        // The flag is written only when true, which lets the unpacker treat a count of 3 or 5 as
        // burned.
        if (mediaId.isBurn()){
            packBoolean(mediaId.isBurn());
        }
        // Counts 4 and 5 are exactly the cases where the dimensions were counted above. Height
        // goes before width, the order in which the unpacker reads them.
        if (size==4 || size==5){
            packInt(mediaId.getHeight());
            packInt(mediaId.getWidth());
        }

        byte[] packedMediaId = buffer.toByteArray();
        buffer.close();
        return packedMediaId;
    }

    private void packByte(byte d) throws IOException {
        // Values from -32 to 127 fit in one raw byte, which the reader recognises by its high
        // bits. Smaller values need the tag and a second byte.
        if (d < -(1 << 5)) {
            writeTagged((byte) 0xd0, d);
        }
        else {
            out.writeByte(d);
        }
    }

    private void packShort(short d) throws IOException {
        if (d < -(1 << 5)) {
            if (d < -(1 << 7)) {
                writeTagged((byte) 0xd1, d);
            } else {
                writeTagged((byte) 0xd0, (byte) d);
            }
        }
        else if (d < (1 << 7)) {
            packByte((byte) d);
        }
        else if (d < (1 << 8)) {
            writeTagged((byte) 0xcc, (byte) d);
        }
        else {
            writeTagged((byte) 0xcd, d);
        }
    }

    private void packInt(int d) throws IOException {
        if (d < -(1 << 5)) {
            if (d < -(1 << 15)) {
                writeTagged((byte) 0xd2, d);
            }
            else if (d < -(1 << 7)) {
                writeTagged((byte) 0xd1, (short) d);
            }
            else {
                writeTagged((byte) 0xd0, (byte) d);
            }
        }
        else if (d < (1 << 7)) {
            packByte((byte) d);
        }
        else if (d < (1 << 8)) {
            writeTagged((byte) 0xcc, (byte) d);
        }
        else if (d < (1 << 16)) {
            writeTagged((byte) 0xcd, (short) d);
        }
        else {
            writeTagged((byte) 0xce, d);
        }
    }

    private void packLong(long d) throws IOException {
        if (d < -(1 << 5)) {
            if (d < -(1 << 15)) {
                if (d < -(1l << 31)) {
                    writeTagged((byte) 0xd3, d);
                }
                else {
                    writeTagged((byte) 0xd2, (int) d);
                }
            }
            else if (d < -(1 << 7)) {
                writeTagged((byte) 0xd1, (short) d);
            }
            else {
                writeTagged((byte) 0xd0, (byte) d);
            }
        }
        else if (d < (1 << 7)) {
            packByte((byte) d);
        }
        else if (d < (1 << 16)) {
            if (d < (1 << 8)) {
                writeTagged((byte) 0xcc, (byte) d);
            }
            else {
                writeTagged((byte) 0xcd, (short) d);
            }
        }
        else {
            if (d < (1L << 32)) {
                writeTagged((byte) 0xce, (int) d);
            }
            else {
                writeTagged((byte) 0xcf, d);
            }
        }
    }

    private void packHeader(int n) throws IOException {
        // |xxxx|yyyy|
        // xxxx = 1001
        // yyyy = length (0-15)
        if (n < (1 << 4)) {
            // For the counts that pack produces (2 to 5), only this one-byte branch is taken.
            out.writeByte((byte) (0x90 | n));
        } else if (n < (1 << 16)) {
            writeTagged((byte) 0xdc, (short) n);
        } else {
            writeTagged((byte) 0xdd, n);
        }
    }

    private void packBoolean(boolean d) throws IOException {
        if (d) {
            out.writeByte((byte) 0xc3);
        } else {
            out.writeByte((byte) 0xc2);
        }
    }

    private void writeTagged(byte t, byte d) throws IOException {
        out.write(t);
        out.write(d);
    }

    private void writeTagged(byte t, short d) throws IOException {
        out.write(t);
        out.writeShort(d);
    }

    private void writeTagged(byte t, int d) throws IOException {
        out.write(t);
        out.writeInt(d);
    }

    private void writeTagged(byte t, long d) throws IOException {
        out.write(t);
        out.writeLong(d);
    }

}
