package unnamed;

import java.util.List;

public class RegistrationFactory {

    public static Registration create(final SessionHooks hooks) {
        return null;
    }

    public static interface SessionHooks extends Callback2<Response2> {
        List<String> noAuthUrls();
        Request2.RequestBuilder request();
        void refreshToken();
    }
}
