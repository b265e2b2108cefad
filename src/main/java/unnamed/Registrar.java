package unnamed;

import com.selrovel.protocol.Config;
import com.selrovel.protocol.Transmission;
import com.selrovel.protocol.android.Extension;
import com.selrovel.protocol.android.Reply;
import com.selrovel.protocol.core.Constants;

/**
 * Registers the master connection ("/reg") and keeps the token it was registered or subscribed with.
 */
public class Registrar {
    private final Transmission transmission;
    private final Registration registration;
    private volatile String token;
    private volatile Request2 queue;

    public Registrar(Transmission transmission, Extension extension) {
        this.transmission = transmission;
        this.registration = RegistrationFactory.create(extension.registration());
    }

    public boolean needsRegister() {
        return registration != null;
    }

    public void register(final Callback2<RegisterResult> callback) {
        final Request2 request = registration.request();
        request.setTimeout(Config.REGISTER_TIMEOUT);
        request.setReply(new Reply<Response2>() {
            @Override
            public void on(Response2 response) {
                boolean success = registration.handle(response);
                if (success) {
                    token = request.getHeader("token");
                }
                callback.apply(new RegisterResult(success, response.getStatus() == Constants.Status.REQUEST_TIMEOUT));
            }
        });
        queue = request;
        transmission.send(request);
    }

    public String getToken() {
        return token;
    }

    public void handleSubscribeResponse(Callback2<RegisterResult> callback, String token, Response2 response) {
        boolean success = response.getStatus() == Constants.Status.OK;
        if (success) {
            this.token = token;
        }
        callback.apply(new RegisterResult(success, response.getStatus() == Constants.Status.REQUEST_TIMEOUT));
    }

    /**
     * The last "/reg" request sent.
     */
    public Request2 getQueue() {
        return queue;
    }

    public static class RegisterResult {
        private final boolean success;
        private final boolean timeout;

        RegisterResult(boolean success, boolean timeout) {
            this.success = success;
            this.timeout = timeout;
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isTimeout() {
            return timeout;
        }
    }
}
