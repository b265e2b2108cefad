/*
 * Handles a server kick-out push: calls the provider's kickOut, broadcasts the kickout action,
 * acknowledges the request with status OK, then logs out of the LWP connection.
 */
package unnamed;

import com.alibaba.wukong.auth.impl.DefaultAuthProvider;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.Receive;
import com.selrovel.protocol.core.Constants;

public class KickOutReceiver implements Receive<Request2, Response2> {
    DefaultAuthProvider authProvider;

    @Override
    public void apply(Request2 request, Callback2<Response2> callback) {
        handle(request, callback);
    }

    public KickOutReceiver(DefaultAuthProvider authProvider) {
        this.authProvider = authProvider;
    }

    public void handle(Request2 request, Callback2<Response2> callback) {
        authProvider.kickOut();
        authProvider.broadcastAction("com.alibaba.wukong.auth.KICKOUT");
        // The OK reply is sent before LWP.logout, while the connection is still open.
        callback.apply(Response2.builder(request, Constants.Status.OK).build());

        //断开连接
        LWP.logout();
    }

}
