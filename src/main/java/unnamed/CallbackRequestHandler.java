/*
 * Bridges the RPC library's BaseRequestHandler to a Callback. The constructor adds the shared
 * DefaultRequestFilter as a before-filter. Success passes the value straight on, and errors become
 * a code and reason. When no callback is supplied, results are dropped.
 */
package unnamed;

import com.alibaba.wukong.Callback;
import com.selrovel.idl.client.BaseRequestHandler;

public abstract class CallbackRequestHandler<T> extends BaseRequestHandler<T> {

    private Callback<T> callback;

    public CallbackRequestHandler() {
        addBeforeFiler(DefaultRequestFilter.getInstance());
    }

    /**
     * Chains to the no-argument constructor so that the header filter is registered before the
     * callback is stored.
     */
    public CallbackRequestHandler(Callback<T> callback) {
        this();
        this.callback = callback;
    }

    @Override
    public void onSuccess(T var) {
        if (callback != null) {
            callback.onSuccess(var);
        }
    }

    @Override
    public void caught(RpcError r, Throwable throwable) {
        // A null RpcError still reaches the callback, with a null code and the reason "unknown
        // exception".
        if (r != null) {
            notifyException(r.code, r.reason, throwable);
        } else {
            notifyException(null, "unknown exception", throwable);
        }
    }

    /**
     * Only the code and the reason reach the callback; the Throwable is not passed on.
     */
    public void notifyException(String code, String reason, Throwable t) {
        if (callback != null) {
            callback.onException(code, reason);
        }
    }

}
