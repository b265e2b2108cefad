package unnamed;

import java.util.Properties;

/** Stand-in for the usertrack SDK's argument converter (outside code that can't be had). */
public class ObjectFormatter {

    public static String format(Object o) {
        return o == null ? null : o.toString();
    }

    public static String toStr(Object o) {
        return o == null ? "" : o.toString();
    }

    public static int toInt(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : DataUtils.parseIntOrDefault(toStr(o));
    }

    public static long toLong(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : DataUtils.parseLongOrDefault(toStr(o));
    }

    public static double toDouble(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : 0;
    }

    public static boolean toBoolean(Object o) {
        return o instanceof Boolean && (Boolean) o;
    }

    public static Properties toProperties(Object o) {
        return o instanceof Properties ? (Properties) o : null;
    }
}
