package unnamed;

import java.nio.charset.Charset;

/**
 * Base64 over the URL-safe alphabet rotated by a key, without padding: the text of media ids
 * (MediaIdCodec). Three bytes make four symbols; a short last block makes two or three.
 */
public class KeyedCodec extends BlockCodec {
    private static final byte[] URL_SAFE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes(Charset.forName("US-ASCII"));

    private final byte[] alphabet = new byte[64];
    private final int[] values = new int[128];
    private int bits;

    public KeyedCodec(int key) {
        super(3, 4, 0, 0);
        java.util.Arrays.fill(values, -1);
        for (int i = 0; i < 64; i++) {
            alphabet[i] = URL_SAFE[(i + key) % 64];
            values[alphabet[i]] = i;
        }
    }

    public static String encode(byte[] bytes, int key) {
        return new String(new KeyedCodec(key).encode(bytes), Charset.forName("US-ASCII"));
    }

    public static byte[] decode(String text, int key) {
        return new KeyedCodec(key).decode(StringBytes.toBytes(text));
    }

    @Override
    protected boolean isInAlphabet(byte octet) {
        return octet >= 0 && values[octet] >= 0;
    }

    @Override
    void encodeChunk(byte[] in, int inPos, int inAvail) {
        if (eof) {
            return;
        }
        ensureBufferSize(4);
        if (inAvail < 0) {
            eof = true;
            if (modPos == 1) {
                put(bits >> 2, bits << 4);
            } else if (modPos == 2) {
                put(bits >> 10, bits >> 4, bits << 2);
            }
            return;
        }
        for (int i = 0; i < inAvail; i++) {
            ensureBufferSize(4);
            modPos = (modPos + 1) % 3;
            bits = (bits << 8) | (in[inPos++] & 0xff);
            if (modPos == 0) {
                put(bits >> 18, bits >> 12, bits >> 6, bits);
            }
        }
    }

    private void put(int... symbols) {
        for (int s : symbols) {
            buffer[writePos++] = alphabet[s & 63];
        }
    }

    @Override
    void decodeChunk(byte[] in, int inPos, int inAvail) {
        if (eof) {
            return;
        }
        ensureBufferSize(3);
        if (inAvail < 0) {
            eof = true;
            if (modPos == 2) {
                buffer[writePos++] = (byte) (bits >> 4);
            } else if (modPos == 3) {
                buffer[writePos++] = (byte) (bits >> 10);
                buffer[writePos++] = (byte) (bits >> 2);
            }
            return;
        }
        for (int i = 0; i < inAvail; i++) {
            byte b = in[inPos++];
            if (!isInAlphabet(b)) {
                continue;
            }
            ensureBufferSize(3);
            modPos = (modPos + 1) % 4;
            bits = (bits << 6) | values[b];
            if (modPos == 0) {
                buffer[writePos++] = (byte) (bits >> 16);
                buffer[writePos++] = (byte) (bits >> 8);
                buffer[writePos++] = (byte) bits;
            }
        }
    }
}
