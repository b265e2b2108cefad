package unnamed;

import com.alibaba.wukong.Callback;
import com.selrovel.idl.client.BaseRequestHandler;

/**
 * Request handler of an IM RPC: converts the reply model M into the SDK's result R for the callback.
 */
public abstract class RpcCallbackHandler<M, R> extends BaseRequestHandler<M> {

    protected final Callback<R> mCallback;

    public RpcCallbackHandler(Callback<R> callback) {
        addBeforeFiler(DefaultRequestFilter.getInstance());
        mCallback = callback;
    }

    public abstract R convert(M data);

    public void handleSuccess(M data) {
        if (mCallback != null) {
            mCallback.onSuccess(convert(data));
        }
    }

    @Override
    public void onSuccess(M data) {
        handleSuccess(data);
    }

    @Override
    public void caught(RpcError error, Throwable cause) {
        if (mCallback == null) {
            return;
        }
        if (error != null) {
            mCallback.onException(error.code, error.reason);
        } else {
            mCallback.onException("101001", "UNKNOWN_ERR");
        }
    }
}
