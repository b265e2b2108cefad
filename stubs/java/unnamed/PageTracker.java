package unnamed;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the usertrack SDK's page state (outside code that can't be had): the current page and
 * control, page names bound to keys, kept keys, global properties and a short operation history.
 */
public class PageTracker {

    private String currentPageKey;
    private String currentPageName;
    private String currentControl;
    private long pageStart;
    private long sessionStart = System.currentTimeMillis();
    private Map<String, String> pageNames = new HashMap<String, String>();
    private Map<String, String[]> keepKeys = new HashMap<String, String[]>();
    private Properties globalProperties = new Properties();
    private LinkedList<String> history = new LinkedList<String>();

    private void remember(String entry) {
        history.add(entry);
        if (history.size() > 10) {
            history.removeFirst();
        }
    }

    public void setCurrentPage(String pageKey, String page) {
        currentPageKey = pageKey;
        currentPageName = page;
        pageStart = System.currentTimeMillis();
    }

    public String getCurrentPageKey() {
        return currentPageKey;
    }

    public String getCurrentPageName() {
        return currentPageName;
    }

    public String getCurrentPage() {
        return currentPageName;
    }

    public String getPageKey() {
        return currentPageKey;
    }

    public String getPageName() {
        return currentPageName;
    }

    public String getCurrentControlName() {
        return currentControl;
    }

    public void setCurrentControl(String control) {
        currentControl = control;
    }

    public void bindPageName(String pageKey, String page) {
        pageNames.put(pageKey, page);
    }

    public String getPageName(String pageKey) {
        String page = pageNames.get(pageKey);
        return page != null ? page : pageKey;
    }

    public boolean isPageEntered(String pageKey) {
        return pageKey != null && pageKey.equals(currentPageKey);
    }

    public boolean isPageOpen(String pageKey) {
        return isPageEntered(pageKey);
    }

    public boolean isBackNavigation() {
        return false;
    }

    public long getStayDuration() {
        return currentPageKey == null ? 0 : System.currentTimeMillis() - pageStart;
    }

    public long getResidentTime() {
        return getStayDuration();
    }

    public long getPageDuration(String pageKey) {
        return isPageEntered(pageKey) ? getStayDuration() : 0;
    }

    public long getSessionDuration() {
        return System.currentTimeMillis() - sessionStart;
    }

    public int getPageEventStatus() {
        return 0;
    }

    public String getUninitInfo() {
        return currentPageName;
    }

    public void setKeepKeys(String pageKey, String... keys) {
        keepKeys.put(pageKey, keys);
    }

    public void removeKeepKeys(String pageKey, String... keys) {
        keepKeys.remove(pageKey);
    }

    public String[] getKeepKeys(String pageKey) {
        return keepKeys.get(pageKey);
    }

    public String[] getKeepKeyValues(String[] keys) {
        if (keys == null) {
            return null;
        }
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = keys[i] + "=" + globalProperties.getProperty(keys[i], "");
        }
        return values;
    }

    public void setGlobalProperties(Properties properties) {
        if (properties != null) {
            globalProperties.putAll(properties);
        }
    }

    public void setGlobalProperty(String key, Object value) {
        if (key != null && value != null) {
            globalProperties.put(key, value.toString());
        }
    }

    public void setUserNick(String nick, String userId) {
        setGlobalProperty("_nick", nick);
        setGlobalProperty("_uid", userId);
    }

    public void pushPageName(String page) {
        remember("P:" + page);
    }

    public void pushControlName(String control) {
        remember("C:" + control);
    }

    public void recordPage(String page) {
        pushPageName(page);
    }

    public String getHistory() {
        return history.toString();
    }

    public void clearPageStack() {
        currentPageKey = null;
        currentPageName = null;
    }

    public void clearPage() {
        clearPageStack();
    }

    public void resetPage(String page) {
        currentPageKey = page;
        currentPageName = page;
    }

    public void resetSessionState() {
        sessionStart = System.currentTimeMillis();
    }

    public void pausePageTracking() {
    }

    public void stopPageTracking() {
    }

    public void refresh() {
    }

    public void setLogLevel(int level) {
    }
}
