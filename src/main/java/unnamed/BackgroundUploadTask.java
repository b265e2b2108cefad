/*
 * Pushes collected data out when the SDK shuts down, as one node of a task pipeline. In background
 * mode it runs the DataUploader singleton on a new thread, calling upload and then finish.
 * Otherwise, while holding the uploader's lock, it writes each commit service name into the
 * service lock config. It then stamps the current time under "ISYRunning" in the common config and
 * starts the Yolanda service with the upload URL and flags.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.taobao.statistic.module.data.Yolanda;

import java.util.List;

/**
 * 后台数据上传
 *
 */
public class BackgroundUploadTask extends PipelineNode {

    private AppRuntime runtime = null;

    public BackgroundUploadTask(AppRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void perform() {
        if (runtime.getRuntimeInfo().isBackgroundMode()) {
            // 在新线程中上传
            try {
                // The thread is started and never joined, so perform returns before the upload
                // completes.
                Thread lThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DataUploader lUploader = DataUploader.getInstance(runtime);
                        lUploader.upload();
                        lUploader.finish();
                    }
                });

                lThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null lock config skips only the lock-writing step; the upload service is still
            // started below.
            PersistentConfig ppc = runtime.getStorageProvider().getServiceLockConfig();
            if (ppc != null) {
                DataUploader lUploader = runtime.getComponentFactory();
                if (lUploader != null) {
                    // prepare runs before the service names are read, and both happen under the
                    // uploader's lock.
                    synchronized (lUploader.getLock()) {
                        lUploader.prepare();
                        // 获取Commit服务名
                        List<String> lServiceNames = runtime.getComponentFactory().getServiceNames(DataUploader.getLockKey(runtime.getStorageProvider()));
                        // A null or empty name list writes nothing and skips the commit.
                        if (lServiceNames != null && lServiceNames.size() > 0) {
                            for (String lService : lServiceNames) {
                                // 加入锁文件
                                ppc.putString(lService, "SRV");
                                Logger3.info(2, "ServiceLock", "Commit:" + lService);
                            }
                            // A single commit covers every name written in the loop.
                            ppc.commit();
                        }
                    }
                }
            }

            // 启动数据上传
            try {
                // Any exception from building or starting the service intent is printed and
                // swallowed, so perform does not throw from this step.
                startUploadService(runtime.getSysConfig().getUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动数据上传服务
     *
     * @param url
     */
    private void startUploadService(String url) {
        Context lContext = runtime.getContext();

        // The intent names the Yolanda service class directly. The "isDev" and "delay" extras are
        // added only when their condition holds.
        Intent lIntent = new Intent(lContext, Yolanda.class);
        lIntent.putExtra("url", url);
        lIntent.putExtra("resourceIdentifier", runtime.getRuntimeInfo().getResourceIdentifier());
        if (runtime.getFeatureSwitches().isDebugEnabled()) {
            lIntent.putExtra("isDev", runtime.getFeatureSwitches().getDevMode());
        }

        // Unlike "isDev", "logSwitch" is always present and equals the debug flag.
        if (runtime.getFeatureSwitches().isDebugEnabled()) {
            lIntent.putExtra("logSwitch", true);
        } else {
            lIntent.putExtra("logSwitch", false);
        }

        if (runtime.getRuntimeInfo().isDelayEnabled()) {
            lIntent.putExtra("delay", true);
        }

        //设置ISYRunning=true
        PersistentConfig commonPPC = runtime.getStorageProvider().getCommonConfig();
        if (commonPPC != null) {
            // A millisecond timestamp is stored here, not a boolean.
            commonPPC.putLong("ISYRunning", System.currentTimeMillis());
            commonPPC.commit();
            Logger3.info(2, "BackgroundUpload", "set ISYRunning=true");
        }

        // startService returns null when the service cannot be started; this is only logged.
        ComponentName lCN = lContext.startService(lIntent);
        if (lCN == null) {
            Logger3.info(2, "BackgroundUpload", "Start Upload Service Fail.");
        }
    }

    @Override
    public boolean validateInput(Object pInput) {
        return true;
    }
}
