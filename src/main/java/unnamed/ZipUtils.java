package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

public class ZipUtils {

    /**
     * Gives the plain bytes of a body received with "zip:true" (zlib).
     */
    public static byte[] unzip(byte[] body) throws IOException {
        InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(body));
        try {
            return IoUtils.readAll(in);
        } finally {
            IoUtils.close(in);
        }
    }
}
