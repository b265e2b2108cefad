package unnamed;

/** Stand-in for the usertrack SDK's byte helper (outside code that can't be had): big-endian shorts. */
public class ByteUtils {

    public static byte[] shortToBytes(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }
}
