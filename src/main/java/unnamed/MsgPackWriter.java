package unnamed;

import com.selrovel.idl.msgpacklite.MessageException;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Date;

/**
 * The msgpack-lite wire (the old msgpack spec that MsgPackDecoder reads): nil c0, bool c2/c3,
 * integers in their shortest form, float ca, double cb, raw a0-bf/da/db for strings and bytes,
 * arrays 9x/dc/dd, maps 8x/de/df, and a date as c1 + int64 millis.
 */
public class MsgPackWriter extends AbstractMessagePacker {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final OutputBuffer out;

    public MsgPackWriter(OutputBuffer out) {
        this.out = out;
    }

    @Override
    public MessagePacker writeNil() throws IOException {
        out.writeByte(MsgPackFormat.NIL);
        return this;
    }

    public void writeArrayBegin(int size) throws IOException {
        writeHeader(size, 0x90, 16, 0xdc);
    }

    public void writeArrayEnd() {
    }

    public void writeMapBegin(int size) throws IOException {
        writeHeader(size, 0x80, 16, 0xde);
    }

    public void writeMapEnd() {
    }

    /** Arrays and maps need their size first: writeArrayBegin and writeMapBegin. */
    @Override
    public void beginArray(boolean sized) {
        throw new UnsupportedOperationException("writeArrayBegin(size)");
    }

    @Override
    public void beginMap(boolean sized) {
        throw new UnsupportedOperationException("writeMapBegin(size)");
    }

    /** fix (size below fixLimit), 16-bit (code) or 32-bit (code + 1) */
    private void writeHeader(int size, int fix, int fixLimit, int code) throws IOException {
        if (size < fixLimit) {
            out.writeByte(fix | size);
        } else if (size < 65536) {
            out.writeByte(code);
            out.writeShort(size);
        } else {
            out.writeByte(code + 1);
            out.writeInt(size);
        }
    }

    @Override
    protected void emitBoolean(boolean b) throws IOException {
        out.writeByte(b ? 0xc3 : 0xc2);
    }

    @Override
    protected void emitByte(byte b) throws IOException {
        emitLong(b);
    }

    @Override
    protected void emitShort(short v) throws IOException {
        emitLong(v);
    }

    @Override
    protected void emitInt(int v) throws IOException {
        emitLong(v);
    }

    @Override
    protected void emitLong(long v) throws IOException {
        if (v >= -32 && v < 128) {
            out.writeByte((int) v);
        } else if (v < 0) {
            if (v >= Byte.MIN_VALUE) {
                out.writeByte(0xd0);
                out.writeByte((int) v);
            } else if (v >= Short.MIN_VALUE) {
                out.writeByte(0xd1);
                out.writeShort((int) v);
            } else if (v >= Integer.MIN_VALUE) {
                out.writeByte(0xd2);
                out.writeInt((int) v);
            } else {
                out.writeByte(0xd3);
                out.writeLong(v);
            }
        } else if (v < 256) {
            out.writeByte(0xcc);
            out.writeByte((int) v);
        } else if (v < 65536) {
            out.writeByte(0xcd);
            out.writeShort((int) v);
        } else if (v < 4294967296L) {
            out.writeByte(0xce);
            out.writeInt((int) v);
        } else {
            out.writeByte(0xcf);
            out.writeLong(v);
        }
    }

    @Override
    protected void emitBigInteger(BigInteger v) throws IOException {
        if (v.bitLength() < 64) {
            emitLong(v.longValue());
        } else if (v.signum() > 0 && v.bitLength() == 64) {
            out.writeByte(0xcf);
            out.writeLong(v.longValue());
        } else {
            throw new MessageException("BigInteger out of 64 bits: " + v);
        }
    }

    @Override
    protected void emitFloat(float v) throws IOException {
        out.writeByte(0xca);
        out.writeFloat(v);
    }

    @Override
    protected void emitDouble(double v) throws IOException {
        out.writeByte(0xcb);
        out.writeDouble(v);
    }

    @Override
    protected void emitString(String s) throws IOException {
        emitBytesFully(s.getBytes(UTF8));
    }

    @Override
    protected void emitBytes(byte[] v, int off, int len) throws IOException {
        writeHeader(len, 0xa0, 32, 0xda);
        out.write(v, off, len);
    }

    @Override
    protected void emitByteBuffer(ByteBuffer v) throws IOException {
        byte[] bytes = new byte[v.remaining()];
        v.duplicate().get(bytes);
        emitBytesFully(bytes);
    }

    @Override
    protected void emitDate(Date d) throws IOException {
        out.writeByte(MsgPackFormat.DATE);
        out.writeLong(d.getTime());
    }
}
