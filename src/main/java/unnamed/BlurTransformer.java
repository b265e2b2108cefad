package unnamed;

import android.graphics.Bitmap;

/**
 * 把一张图片做成模糊的背景 (来电页, 详情页).
 */
public class BlurTransformer {

    private static final int DEFAULT_RADIUS = 20;

    private final Bitmap source;
    private int radius = DEFAULT_RADIUS;

    public BlurTransformer(Bitmap source) {
        this.source = source;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public Bitmap transform() {
        return blur(radius);
    }

    public Bitmap blur(int radius) {
        return StackBlur.blur(source, radius, false);
    }
}
