package unnamed;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Date;

/** Writes msgpack-lite values; see AbstractMessagePacker and MsgPackWriter. */
public interface MessagePacker {
    MessagePacker writeNil() throws IOException;

    MessagePacker writeBoolean(boolean b) throws IOException;

    MessagePacker writeByte(byte v) throws IOException;

    MessagePacker writeShort(short v) throws IOException;

    MessagePacker writeInt(int v) throws IOException;

    MessagePacker writeLong(long v) throws IOException;

    MessagePacker writeFloat(float v) throws IOException;

    MessagePacker writeDouble(double v) throws IOException;

    MessagePacker writeNullableBoolean(Boolean v) throws IOException;

    MessagePacker writeNullableByte(Byte v) throws IOException;

    MessagePacker writeNullableShort(Short v) throws IOException;

    MessagePacker writeNullableInt(Integer v) throws IOException;

    MessagePacker writeNullableLong(Long v) throws IOException;

    MessagePacker writeBigInteger(BigInteger v) throws IOException;

    MessagePacker writeNullableFloat(Float v) throws IOException;

    MessagePacker writeNullableDouble(Double v) throws IOException;

    MessagePacker writeBytes(byte[] v) throws IOException;

    MessagePacker writeBytesRange(byte[] v, int off, int len) throws IOException;

    MessagePacker writeByteBuffer(ByteBuffer v) throws IOException;

    MessagePacker writeString(String s) throws IOException;

    MessagePacker writeDate(Date date) throws IOException;

    MessagePacker beginArray() throws IOException;

    MessagePacker beginMap() throws IOException;

    void beginArray(boolean sized) throws IOException;

    void beginMap(boolean sized) throws IOException;
}
