package unnamed;

/**
 * Stand-in for the usertrack SDK's system settings (outside code that can't be had): app key and secret,
 * channel, network access and switches. It names no server: configuration and upload URLs are empty.
 */
public class SessionInfo {

    private String configPath;
    private String appKey;
    private String appSecret;
    private String channel;
    private String access;
    private String subAccess;
    private boolean nativeEnabled = true;
    private boolean debugMode;
    private boolean sessionStarted;
    private ErrorListener errorListener;

    public void setConfigPath(String path) {
        configPath = path;
    }

    public String getStorageName() {
        return configPath;
    }

    public void setAppKey(String key) {
        appKey = key;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppSecret(String secret) {
        appSecret = secret;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public void setSubAccess(String subAccess) {
        this.subAccess = subAccess;
    }

    public String getAccess() {
        return access;
    }

    public String getSubAccess() {
        return subAccess;
    }

    public void setNativeEnabled(boolean enabled) {
        nativeEnabled = enabled;
    }

    public boolean isNativeEnabled() {
        return nativeEnabled;
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void startSession(boolean start) {
        sessionStarted = start;
    }

    public void resetSession() {
        sessionStarted = false;
    }

    public boolean isUploadDisabled() {
        return false;
    }

    public boolean isLocalOnly() {
        return true;
    }

    public long getDelayInterval() {
        return 0;
    }

    public boolean isSessionDataEnabled() {
        return true;
    }

    public boolean isBackgroundTracking() {
        return false;
    }

    public String getConfigurationUrl() {
        return null;
    }

    public String getUrl() {
        return null;
    }
}
