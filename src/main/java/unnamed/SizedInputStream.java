package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An InputBuffer over the first size bytes of a stream. */
public class SizedInputStream implements InputBuffer {
    private final DataInputStream in;
    private int remaining;
    private int pending;

    public SizedInputStream(InputStream in, int size) {
        this.in = new DataInputStream(in.markSupported() ? in : new BufferedInputStream(in));
        this.remaining = size;
    }

    @Override
    public boolean hasRemaining() {
        return remaining > 0;
    }

    @Override
    public byte readByte() throws IOException {
        pending = 0;
        remaining--;
        return in.readByte();
    }

    @Override
    public void read(byte[] b, int off, int len) throws IOException {
        pending = 0;
        remaining -= len;
        in.readFully(b, off, len);
    }

    private void look(int size) {
        in.mark(size);
        pending = size;
    }

    @Override
    public short getShort() throws IOException {
        look(2);
        short v = in.readShort();
        in.reset();
        return v;
    }

    @Override
    public int getInt() throws IOException {
        look(4);
        int v = in.readInt();
        in.reset();
        return v;
    }

    @Override
    public long getLong() throws IOException {
        look(8);
        long v = in.readLong();
        in.reset();
        return v;
    }

    @Override
    public float getFloat() throws IOException {
        return Float.intBitsToFloat(getInt());
    }

    @Override
    public double getDouble() throws IOException {
        return Double.longBitsToDouble(getLong());
    }

    @Override
    public void advance() throws IOException {
        if (pending > 0) {
            read(new byte[pending], 0, pending);
        }
    }
}
