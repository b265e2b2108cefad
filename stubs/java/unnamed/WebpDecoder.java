package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the native WebP codec that WebpImageDecoder calls: the platform's BitmapFactory decodes WebP itself.
 */
public class WebpDecoder {
    public static Bitmap decode(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
