/*
 * Stand-in for the support library's Palette (android.support.v7.graphics, served only from Google's
 * Maven): just the members Halo calls. It quantizes the bitmap's pixels into 5-bit colour boxes and
 * takes the average colour of the fullest box as the dominant colour.
 */
package android.support.v7.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class Palette {

    private static final int MAX_SAMPLES = 10000;

    private final int dominantColor;
    private final boolean hasDominantColor;

    private Palette(int dominantColor, boolean hasDominantColor) {
        this.dominantColor = dominantColor;
        this.hasDominantColor = hasDominantColor;
    }

    /** numColors bounds the palette's size in the real library; the dominant colour does not depend on it. */
    public static Palette generate(Bitmap bitmap, int numColors) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, (int) Math.sqrt((double) width * height / MAX_SAMPLES));
        int[] counts = new int[1 << 15];
        long[] sums = new long[(1 << 15) * 3];
        int best = -1;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
                int box = (r >> 3) << 10 | (g >> 3) << 5 | (b >> 3);
                counts[box]++;
                sums[box * 3] += r;
                sums[box * 3 + 1] += g;
                sums[box * 3 + 2] += b;
                if (best < 0 || counts[box] > counts[best]) {
                    best = box;
                }
            }
        }
        if (best < 0) {
            return new Palette(0, false);
        }
        int n = counts[best];
        return new Palette(Color.rgb((int) (sums[best * 3] / n), (int) (sums[best * 3 + 1] / n),
                (int) (sums[best * 3 + 2] / n)), true);
    }

    public int getDominantColor(int defaultColor) {
        return hasDominantColor ? dominantColor : defaultColor;
    }
}
