package unnamed;

import com.selrovel.protocol.core.Constants;

import java.util.List;

public class RegistrationFactory {

    public static Registration create(final SessionHooks hooks) {
        return new Registration() {
            @Override
            public Request2 request() {
                return hooks.request().build();
            }

            @Override
            public boolean handle(Response2 response) {
                if (response.getStatus() == Constants.Status.OK) {
                    hooks.apply(response);
                    return true;
                }
                if (response.getStatus() == Constants.Status.UNAUTHORIZED) {
                    hooks.refreshToken();
                }
                return false;
            }
        };
    }

    public static interface SessionHooks extends Callback2<Response2> {
        List<String> noAuthUrls();
        Request2.RequestBuilder request();
        void refreshToken();
    }
}
