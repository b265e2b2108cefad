/*
 * Holds fixed integer resource ids for the app's name string, launcher icon and theme, grouped by
 * resource kind in nested classes.
 */
package unnamed;

public final class AppResourceIds {

    /**
     * 常量，包含所有的字符id，按照id排序
     */
    public static final class StringIds {
        public static final int app_name = 0x7f0b0011;

    }

    /**
     * 常量，包含所有的drawable id，按照id排序
     */
    public static final class DrawableIds {
        public static final int ic_launcher = 0x7f02007c;

    }

    /**
     * 常量，包含所有的theme id，按照id排序
     */
    public static final class ThemeIds {
        public static final int AppTheme = 0x7f0c0000;
    }
}
