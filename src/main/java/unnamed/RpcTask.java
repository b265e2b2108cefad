package unnamed;

import com.alibaba.wukong.Callback;

import java.util.concurrent.Executor;

/**
 * An asynchronous job of the IM SDK: prepares on the executor, runs its RPC, lets the
 * subclass update the caches with the result and then hands the result to the callback.
 *
 * @param <P> what onBeforeRpc prepares for the RPC
 * @param <R> the result of the RPC
 */
public abstract class RpcTask<P, R> {

    private final Callback<? super R> mCallback;
    private final boolean mRunBefore;
    private final boolean mToMainThread;
    private final Executor mExecutor;

    public RpcTask(Callback<? super R> callback, boolean runBefore, boolean toMainThread, Executor executor) {
        mCallback = callback;
        mRunBefore = runBefore;
        mToMainThread = toMainThread;
        mExecutor = executor;
    }

    public P onBeforeRpc() {
        return null;
    }

    public abstract void onExecuteRpc(P params, Callback<R> rpcHandler);

    public RpcResult<R> onAfterRpc(RpcResult<R> result) {
        return result;
    }

    public void start() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                P params = mRunBefore ? onBeforeRpc() : null;
                onExecuteRpc(params, new Callback<R>() {
                    @Override
                    public void onSuccess(R data) {
                        RpcResult<R> result = new RpcResult<R>();
                        result.success = true;
                        result.result = data;
                        deliver(onAfterRpc(result));
                    }

                    @Override
                    public void onException(String code, String reason) {
                        RpcResult<R> result = new RpcResult<R>();
                        result.code = code;
                        result.reason = reason;
                        deliver(onAfterRpc(result));
                    }

                    @Override
                    public void onProgress(final R data, final int progress) {
                        if (mCallback != null) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onProgress(data, progress);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void deliver(final RpcResult<R> result) {
        if (mCallback == null || result == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (result.success) {
                    mCallback.onSuccess(result.result);
                } else {
                    mCallback.onException(result.code, result.reason);
                }
            }
        });
    }

    private void post(Runnable r) {
        if (mToMainThread) {
            AsyncUtils.runOnMainThread(r);
        } else {
            r.run();
        }
    }

    public static class RpcResult<T> {
        public boolean success;
        public T result;
        public String code;
        public String reason;
    }
}
