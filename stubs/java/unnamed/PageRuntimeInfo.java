package unnamed;

import android.content.BroadcastReceiver;

/**
 * Stand-in for the usertrack SDK's runtime state (outside code that can't be had). Its init() is the SDK's
 * own start-up: the session header is written and the event queue starts dispatching.
 */
public class PageRuntimeInfo {

    private AppRuntime runtime;
    private boolean initialized;
    private boolean sessionStarted;
    private boolean receiverRegistered;
    private boolean runningInBackground;
    private boolean uploading;
    private BroadcastReceiver receiver;
    private long timestamp;

    public PageRuntimeInfo(AppRuntime runtime) {
        this.runtime = runtime;
    }

    public boolean isReady() {
        return runtime.getSysConfig() != null;
    }

    public void init() {
        initialized = true;
        sessionStarted = true;
        runtime.getDelayUploadTimer().flushSessionData();
        runtime.getExceptionReporter().startDispatch();
    }

    public void close() {
        runtime.getExceptionReporter().close();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSessionStarted() {
        return sessionStarted;
    }

    public void setSessionStarted(boolean started) {
        sessionStarted = started;
    }

    public boolean isReceiverRegistered() {
        return receiverRegistered;
    }

    public void setReceiverRegistered(boolean registered) {
        receiverRegistered = registered;
    }

    public BroadcastReceiver getReceiver() {
        return receiver;
    }

    public void setReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void setUid(int uid) {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isRunningInBackground() {
        return runningInBackground;
    }

    public void setRunningInBackground(boolean background) {
        runningInBackground = background;
    }

    public void setPermissionsValid(boolean valid) {
    }

    public String getResourceIdentifier() {
        return runtime.getSysConfig().getAppKey();
    }

    public boolean isBackgroundMode() {
        return false;
    }

    public boolean isUninitEventDisabled() {
        return false;
    }

    public boolean shouldCommitPageEvents() {
        return true;
    }

    public boolean isDelayEnabled() {
        return false;
    }

    public boolean isUploadAllowed() {
        return false;
    }

    public synchronized boolean isUploading() {
        return uploading;
    }

    public synchronized void beginUpload() {
        uploading = true;
    }

    public synchronized void endUpload() {
        uploading = false;
    }

    public boolean isUploadBusy() {
        return false;
    }

    public boolean hasPendingUpload() {
        return false;
    }

    public void clearPendingUpload() {
    }
}
