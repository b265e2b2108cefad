/*
 * Coordinates event reporting and the start of upload threads. Upload requests from
 * setUploadLevel, schedule, urgentUpload and pending retries all go through startUploadThread. It
 * spawns a daemon UploadThread only when upload is allowed and not already running. flushIfReady
 * commits pending events only once both the initialized and session-started flags are set. Traffic
 * reporting samples counters, commits event 4007 and then resets them.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.taobao.statistic.APPSTATUS;

/**
 * 上传管理类
 *
 */
public class UploadManager {

    private AppRuntime runtime = null;

    /**
     * uploadLock guards flushIfReady and urgentLock guards urgentUpload; flushSessionData locks on
     * this instance instead.
     */
    private Object uploadLock = new Object();
    private Object urgentLock = new Object();

    private boolean initialized = false;

    public UploadManager(AppRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * 上报流量
     *
     * @param pageName
     */
    public void reportNetworkTraffic(String pageName) {
        // Sampling comes first so the values read below reflect it, and resetCounters at the end
        // starts the next interval.
        runtime.getEventHelper().sample();
        long mobileLastRx = 0;
        long mobileLastTx = 0;
        long wifiLastRx = 0;
        long wifiLastTx = 0;

        long mobileTotal = runtime.getEventHelper().getMobileTotal();
        long wifiTotal = runtime.getEventHelper().getWifiTotal();
        // For example, mobile 300 and wifi 700 give a total of 1000, sent as the string "1000".
        long total = mobileTotal + wifiTotal;

        mobileLastRx = runtime.getEventHelper().getMobileRx();
        mobileLastTx = runtime.getEventHelper().getMobileTx();
        wifiLastRx = runtime.getEventHelper().getWifiRx();
        wifiLastTx = runtime.getEventHelper().getWifiTx();

        //上报流量事件
        runtime.getEventRecorder().commitEvent(pageName,
                4007, "" + total, "" + mobileTotal, "" + wifiTotal,
                new String[]{"mobile_rx=" + mobileLastRx, "mobile_tx=" + mobileLastTx, "wifi_rx=" + wifiLastRx, "wifi_tx=" + wifiLastTx});

        buildTrafficMessage(pageName, mobileLastRx, mobileLastTx, wifiLastRx, wifiLastTx);
        runtime.getEventHelper().resetCounters();
    }

    // 拼接的结果未被使用
    private void buildTrafficMessage(String pageName, long mobileLastRx, long mobileLastTx, long wifiLastRx, long wifiLastTx) {

        StringBuilder sb = new StringBuilder();
        sb.append("m_rx=").append(mobileLastRx).append("&");
        sb.append("m_tx=").append(mobileLastTx).append("&");
        sb.append("w_rx=").append(wifiLastRx).append("&");
        sb.append("w_tx=").append(wifiLastTx);
    }

    /**
     * 生成初始化事件
     */
    public void reportInitStatus() {

        //获取应用启动方式
        boolean isBackgroundMode = runtime.getRuntimeInfo().isBackgroundMode();
        int dayDStart = 0;
        String appStatus = "";
        PersistentConfig ppc = runtime.getStorageProvider().getCommonConfig();
        if (ppc != null) {
            // D_START and APP_STATUS are read from the common config, then commit is called.
            dayDStart = ppc.getInt("D_START");
            appStatus = ppc.getString("APP_STATUS");
            ppc.commit();
        }
        if (StringUtils.isEmpty(appStatus)) {
            appStatus = APPSTATUS.STOPPED.toString();
        }
        // With D_START 0, event 1002 is sent with "dsc=0"; with 3, event 1003 is sent with
        // "dsc=3". An empty status becomes STOPPED.
        if (dayDStart == 0) {
            runtime.getEventRecorder().commitEvent("Page_UsertrackInit", 1002, isBackgroundMode == true ? "Background" : "Foreground", appStatus, null, new String[]{"dsc=0"});
        } else {
            runtime.getEventRecorder().commitEvent("Page_UsertrackInit", 1003, isBackgroundMode == true ? "Background" : "Foreground", appStatus, null, new String[]{"dsc=" + dayDStart});
        }

        flushIfReady();
    }

    /**
     * 设置上传等级
     *
     * @param level
     */
    public void setUploadLevel(int level) {
        // The level goes straight to flushBuffers; urgentUpload passes 9.
        runtime.getBufferManager().flushBuffers(level);
        // 开始上传线程
        startUploadThread();
    }

    public void schedule(long interval) {
        // The runnable runs on the main thread after interval milliseconds. It only starts the
        // upload thread, so the upload itself still runs off the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startUploadThread();
            }
        }, interval);
    }

    /**
     * 紧急上传
     */
    public void urgentUpload() {
        synchronized (urgentLock) {
            Logger3.info(1, "Methods", "UrgentUpload.");
            // Concurrent urgent calls are serialized here, but the upload itself runs on the
            // spawned thread after this lock is released.
            setUploadLevel(9);
        }
    }

    /**
     * 初始化完成且会话已开始时提交待发事件
     */
    private void flushIfReady() {

        synchronized (uploadLock) {
            // Whichever of init or session start is set last lets this commit run.
            if (runtime.getRuntimeInfo().isInitialized() &&
                    runtime.getRuntimeInfo().isSessionStarted()) {
                runtime.getEventRecorder().commitPending();
            }
        }
    }

    /**
     * 记录会话时间戳
     *
     * @param timestamp
     */
    public void onSessionTimestamp(long timestamp) {
        runtime.getRuntimeInfo().setTimestamp(timestamp);
        // The session event is built from the timestamp read back after it was stored.
        runtime.setNetworkTimeUtils(new SessionEvent(runtime.getRuntimeInfo().getTimestamp()));

        // The session flag is set only after the time source is replaced, then pending events are
        // flushed.
        runtime.getRuntimeInfo().setSessionStarted(true);
        // 刷新数据
        flushIfReady();
    }

    /**
     * 设置access信息
     *
     * @param access
     * @param subAccess
     */
    public void setAccessInfo(String access, String subAccess) {
        // A null or empty access value is stored as "Unknown"; the same rule applies to subAccess
        // below.
        if (StringUtils.isEmpty(access)) {
            runtime.getSysConfig().setAccess("Unknown");
        } else {
            runtime.getSysConfig().setAccess(access);
        }

        if (StringUtils.isEmpty(subAccess)) {
            runtime.getSysConfig().setSubAccess("Unknown");
        } else {
            runtime.getSysConfig().setSubAccess(subAccess);
        }

        // 刷新配置数据
        flushSessionData();
    }

    /**
     * 刷新session信息
     */
    public synchronized void flushSessionData() {
        // 是否完成初始化
        if (runtime.getRuntimeInfo().isInitialized()) {
            // 提交配置
            runtime.getBufferManager().saveSessionData();
            // flushIfReady takes uploadLock while this instance's monitor is still held.
            flushIfReady();
        }
    }

    /**
     * 检查是否需要上传pending文件
     */
    private void retryPendingUpload() {

        // 是否需要处理pendingup
        if (runtime.getRuntimeInfo().hasPendingUpload()) {
            // The pending flag is cleared even when startUploadThread skips starting a thread.
            startUploadThread();
            runtime.getRuntimeInfo().clearPendingUpload();
        }
    }

    /**
     * 判断是否可以启动上传线程，启动上传线程
     */
    public void startUploadThread() {
        // When either check fails, the request is dropped, not queued.
        if (runtime.getRuntimeInfo().isUploadAllowed() && !runtime.getRuntimeInfo().isUploading()) {
            Thread uploadThread = new UploadThread();
            uploadThread.setName("UploadThread");
            // As a daemon thread, it does not keep the process alive.
            uploadThread.setDaemon(true);
            uploadThread.start();
        }
    }

    class UploadThread extends Thread {
        @Override
        public void run() {
            Logger3.info(1, "UploadThread", "Start");
            if (runtime != null) {
                PageRuntimeInfo v = null;
                DataUploader dataUploader = null;

                try {
                    // Exceptions here are swallowed; a null value just skips the steps that need
                    // it.
                    v = runtime.getRuntimeInfo();
                    dataUploader = runtime.getComponentFactory();
                } catch (Exception e) {

                }

                if (v != null) {
                    // If runtime info reports a busy upload right after beginUpload, endUpload is
                    // called and the thread exits without uploading.
                    v.beginUpload();
                    if (v.isUploadBusy()) {
                        v.endUpload();
                        return;
                    }
                }

                if (dataUploader != null) {
                    dataUploader.upload();
                }

                if (v != null) {
                    try {
                        v.endUpload();
                        // Pending uploads are retried after endUpload, and exceptions from either
                        // call are swallowed.
                        retryPendingUpload();
                    } catch (Exception e) {

                    }
                }
            }
        }
    }
}
