package unnamed;

import android.graphics.Bitmap;

/**
 * 纯 Java 的模糊: 每个方向各做两遍盒式模糊 (合起来是三角形权重, 即 stack blur 的权重).
 */
public class StackBlur {

    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[Math.max(w, h)];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int half = Math.max(1, radius / 2);
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < h; y++) {
                boxBlur(pixels, y * w, 1, w, half, buffer);
            }
            for (int x = 0; x < w; x++) {
                boxBlur(pixels, x, w, h, half, buffer);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** 对 pixels 中从 start 起、间隔 stride 的 count 个像素做半径 r 的盒式模糊 (边缘像素延伸). */
    private static void boxBlur(int[] pixels, int start, int stride, int count, int r, int[] buffer) {
        int a = 0, red = 0, g = 0, b = 0;
        for (int i = -r; i <= r; i++) {
            int p = pixels[start + clamp(i, count) * stride];
            a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
        }
        int window = 2 * r + 1;
        for (int i = 0; i < count; i++) {
            buffer[i] = (a / window) << 24 | (red / window) << 16 | (g / window) << 8 | (b / window);
            int out = pixels[start + clamp(i - r, count) * stride];
            int in = pixels[start + clamp(i + r + 1, count) * stride];
            a += (in >>> 24) - (out >>> 24);
            red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
        for (int i = 0; i < count; i++) {
            pixels[start + i * stride] = buffer[i];
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }
}
