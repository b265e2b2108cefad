package unnamed;

/** Stand-in for the usertrack SDK's configuration answer check (outside code that can't be had). */
public class ResponseValidator {

    public static boolean isValid(String response) {
        return !StringUtils.isEmpty(response);
    }
}
