package unnamed;

import java.util.Map;

/** Stand-in for the usertrack SDK's configuration client (an outside service): no request is made, no answer comes. */
public class HttpClient2 {

    public static byte[] request(int method, String url, Map<String, Object> body) {
        return null;
    }
}
