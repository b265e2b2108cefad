package unnamed;

import java.nio.charset.Charset;

public class StringBytes {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] toBytes(String s) {
        return s.getBytes(UTF8);
    }
}
