/*
 * Startup node that registers a connectivity-change broadcast receiver and starts network
 * detection. The receiver is registered at most once: a flag in runtime info guards it, and the
 * receiver is stored there so ConnectionUnregisterTask can remove it later. After registering,
 * perform refreshes the page tracker and hands the delay upload timer to the network detector. It
 * then runs one detection and passes its input through unchanged as output. Input must be an
 * InitFinishListener.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;

import org.usertrack.android.library.connection.ConnectionChangeReceiver;

/**
 *      注册网络状态变化监听任务
 *
 */
class ConnectionMonitorTask extends PipelineNode {

    private AppRuntime runtime = null;

    public ConnectionMonitorTask(AppRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * 注册网络状态变化监听器
     */
    @Override
    public void perform() {

        Context lContext = runtime.getContext();

        // 注册网络状态变化监听
        registerReceiver(lContext);

        runtime.getPageTracker().refresh();

        runtime.getNetworkDetector().setConnectionStatus(runtime.getDelayUploadTimer());
        runtime.getNetworkDetector().detect();

        // The input is forwarded unchanged, so the listener set on the chain stays available as
        // this node's output.
        setOutput(getInput());
    }

    /**
     * 注册网络状态监听器
     *
     * @param pContext
     * @return 新注册的接收器, 已注册过时为null
     */
    private ConnectionChangeReceiver registerReceiver(Context pContext) {
        // Once the flag is set, later calls do nothing and return null; perform ignores the return
        // value either way.
        if (!runtime.getRuntimeInfo().isReceiverRegistered()) {
            //获取当前app uid
            int uid = pContext.getApplicationInfo().uid;
            // The app uid is stored in both runtime info and the event helper before the receiver
            // is built.
            runtime.getRuntimeInfo().setUid(uid);
            runtime.getEventHelper().setUid(uid);
            // 注册网络状态监听
            IntentFilter lIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            ConnectionChangeReceiver lBroadcastReceiver = new ConnectionChangeReceiver();
            lBroadcastReceiver.a(runtime.getDelayUploadTimer());
            //设置消耗流量统计
            lBroadcastReceiver.a(runtime.getEventHelper());
            //设置appContext
            lBroadcastReceiver.a(pContext);
            // If registration throws, the flag below stays false and no receiver is stored.
            pContext.registerReceiver(lBroadcastReceiver, lIntentFilter);

            runtime.getRuntimeInfo().setReceiver(lBroadcastReceiver);
            runtime.getRuntimeInfo().setReceiverRegistered(true);
            return lBroadcastReceiver;
        }
        return null;
    }

    /**
     * 对入参进行验证
     */
    @Override
    public boolean validateInput(Object pInput) {
        // Both null and any object that is not an InitFinishListener fail validation.
        if (pInput == null || !(pInput instanceof UserTrackApi.InitFinishListener)) {
            return false;
        }
        return true;
    }

}
