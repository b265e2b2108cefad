package org.usertrack.android.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Stand-in for the usertrack SDK's native compressor (no native library here): deflates the given range
 * with java.util.zip; the mode is the native codec's and is not used.
 */
public class NDKUtils {

    public static byte[] Compress(byte[] data, int offset, int length, int mode) {
        Deflater deflater = new Deflater();
        deflater.setInput(data, offset, length);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }
}
