package unnamed;

import java.io.IOException;

/**
 * Big-endian input of MsgPackDecoder. readByte and read consume; the get methods only look ahead,
 * and advance consumes what the last of them looked at.
 */
public interface InputBuffer {
    boolean hasRemaining();

    byte readByte() throws IOException;

    void read(byte[] b, int off, int len) throws IOException;

    short getShort() throws IOException;

    int getInt() throws IOException;

    long getLong() throws IOException;

    float getFloat() throws IOException;

    double getDouble() throws IOException;

    void advance() throws IOException;
}
