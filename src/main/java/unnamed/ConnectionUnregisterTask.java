/*
 * Shutdown node that unregisters the connectivity receiver stored in runtime info and clears the
 * registered flag after it succeeds.
 */
package unnamed;

import android.content.Context;

/**
 * 注销网络情况变化任务
 *
 */
public class ConnectionUnregisterTask extends PipelineNode {

    private AppRuntime runtime = null;

    public ConnectionUnregisterTask(AppRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * 注销网络状态变化广播接收器
     */
    @Override
    public void perform() {
        Context lContext = runtime.getContext();
        unregisterReceiver(lContext);
    }

    /**
     * 注销广播接收器
     *
     * @param pContext
     */
    private void unregisterReceiver(Context pContext) {
        // Both the flag and a stored receiver are required; otherwise nothing happens.
        if (runtime.getRuntimeInfo().isReceiverRegistered()) {
            if (runtime.getRuntimeInfo().getReceiver() != null) {
                try {
                    pContext.unregisterReceiver(runtime.getRuntimeInfo().getReceiver());
                    // The flag is cleared only after unregisterReceiver returns; if it throws, the
                    // flag stays true. The stored receiver reference is kept in both cases.
                    runtime.getRuntimeInfo().setReceiverRegistered(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public boolean validateInput(Object pInput) {
        return true;
    }
}
