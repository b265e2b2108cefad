package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageCompressor {

    /**
     * 把图片压成 JPEG; 短边超过 maxWidth/maxHeight 时先按比例缩小.
     */
    public static byte[] compress(Bitmap bitmap, int quality, float maxWidth, float maxHeight) {
        float scale = Math.max(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
