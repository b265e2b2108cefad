package unnamed;

import java.util.Arrays;

/** Stand-in for the usertrack SDK's argument checks (outside code that can't be had): no "||" and no line breaks. */
public class StringValidator {

    public static boolean isValidInput(String s) {
        return s == null || (!s.contains("||") && !s.contains("\n"));
    }

    public static boolean isValidEventId(String s) {
        return !StringUtils.isEmpty(s) && isValidInput(s);
    }

    public static boolean isValidTrace(String page, int eventId, String arg1, String arg2, String arg3, String... kvs) {
        return isValidInput(page) && isValidInput(arg1) && isValidInput(arg2) && isValidInput(arg3);
    }

    public static String toKvsString(String... kvs) {
        return Arrays.toString(kvs);
    }
}
