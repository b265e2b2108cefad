/*
 * Dispatches each request to every receiver whose regular expression matches the whole request
 * URL, and routes their responses back to the caller. Routes live in one static map, filled by
 * register and emptied by clear. A request that matches no route gets BAD_REQUEST through the same
 * callback.
 */
package unnamed;

import com.selrovel.protocol.android.AidlAgent;
import com.selrovel.protocol.android.Receive;
import com.selrovel.protocol.core.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class RequestRouter {

    /**
     * Pattern does not override equals, so registering the same path twice keeps two entries and
     * both receivers run. HashMap iteration gives no fixed order among matching routes.
     */
    private static Map<Pattern, Receive<Request2, Response2>> routes = new HashMap<Pattern, Receive<Request2, Response2>>();

    public static void register(String path, Receive<Request2, Response2> callback) {
        routes.put(Pattern.compile(path), callback);
    }

    public static void clear() {
        routes.clear();
    }

    public static void dispatch(final Request2 request) {

        final String uri = request.getUrl();

        boolean hit = false;
        final Callback2<Response2> callback = new Callback2<Response2>() {
            @Override public void apply(Response2 data) {
                // Requests flagged as coming over AIDL get every response through the agent. Other
                // requests see only statuses of 200 and above, so a 100 response, for example, is
                // dropped.
                if (request.getBooleanOr(RequestFlags.FROM_AIDL, false)) {
                    // reply through the aidl agent
                    AidlAgent.sendResponse(data);
                } else if (data.getStartLine().intValue() >= 200) {
                    // only final results reach the listener
                    request.getReply().on(data);
                }
            }
        };

        for (Pattern pattern : routes.keySet()) {
            // matches() requires the whole URL to fit the pattern, so the pattern "/a" does not
            // match "/a/b".
            if (pattern.matcher(uri).matches()) {
                hit = true;
                routes.get(pattern).apply(request, callback);
            }
        }

        if (!hit) {
            callback.apply(Response2.builder(request, Constants.Status.BAD_REQUEST).build());
        }
    }
}
