package unnamed;

/** Stand-in for the usertrack SDK's session state (outside code that can't be had). */
public class SessionHelper {

    private boolean firstRun = true;
    private boolean pageTracking;
    private String utsid = String.valueOf(System.currentTimeMillis());

    public boolean isBackground() {
        return false;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public boolean isPageTracking() {
        return pageTracking;
    }

    public void setPageTracking(boolean pageTracking) {
        this.pageTracking = pageTracking;
    }

    public long getTimeoutSeconds() {
        return 30;
    }

    public String getUtsid() {
        return utsid;
    }

    public void reset() {
        firstRun = true;
        pageTracking = false;
    }
}
