package unnamed;

/** Stand-in for the usertrack SDK's byte helper (outside code that can't be had): big-endian ints. */
public class IntBytesUtils {

    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
