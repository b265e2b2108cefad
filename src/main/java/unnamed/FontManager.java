package unnamed;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 应用的字体. 没有随包的字体文件, 用系统粗体.
 */
public class FontManager {

    private static FontManager instance;

    private final Typeface typeface;

    private FontManager(Context context) {
        typeface = Typeface.DEFAULT_BOLD;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new FontManager(context.getApplicationContext());
        }
    }

    public static FontManager getInstance(Context context) {
        init(context);
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
