/*
 * Records user-behaviour analytics for an Android app by turning public calls into numbered
 * events, each with three text arguments and a key=value list. Page enters and leaves, control
 * clicks, downloads, pushes and searches go through trackPageEventObjects, while custom and timed
 * events call trackEventInternal directly; trackEventInternal resolves the page name, validates
 * and enriches the event, then hands it to the runtime's event recorder. enterPageWithName stores
 * a PageState per page key under pageLock, and leavePage later reads and removes it to emit the
 * 2001 page-stay event. currentAppKey and previousAppKey are updated on each page enter and decide
 * when a "_fak" entry is added to events. leavePage arms a session timer that enterPageWithName
 * cancels; if the timer fires while another package is on top, the next enter starts a new
 * session.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.util.Log;

import com.taobao.statistic.APPSTATUS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends BaseModule, which supplies the inherited runtime field used here to reach the page
 * tracker, config, session helper, event recorder and upload scheduler.
 */
public class AnalyticsTracker extends BaseModule {

	public AnalyticsTracker(AppRuntime runtime) {
		super(runtime);
	}

    /**
     * Delegates straight to the page tracker; flushAppStatus also calls it, with level 8, before
     * committing stored config.
     */
    public void setLogLevel(int level) {

        runtime.getPageTracker().setLogLevel(level);
    }

    /**
     * The nick and user id are stored on the tracker only when the nick passes
     * StringValidator.isValidInput; otherwise an ArgsError is logged and nothing changes.
     */
    public void setUserNick(Date opTime, String userNick, String userid) {

        if (!StringValidator.isValidInput(userNick)) {

            Logger3.error(1,"ArgsError","Usernick can not be '\\n' or \"||\"");
        }
        else {

            runtime.getPageTracker().setUserNick(userNick, userid);
        }
    }

    /**
     * Sends event 1005 with longitude as arg1 and latitude as arg2. The checks run in order
     * (negative longitude, negative latitude, then an empty or "-" page), and only the first
     * failure is logged, at info level.
     */
    public void updateGPSInfo(Date opTime, String pageKeyOrPageName, double longitude, double latitude) {
        if(longitude < 0) {
            Logger3.info(2, "UpdateGPSInfo", "Longitude not less than 0.");
        }
        else if(latitude < 0) {
            Logger3.info(2, "UpdateGPSInfo", "Latitude not less than 0.");
        }
        else if(StringUtils.isEmpty(pageKeyOrPageName) || pageKeyOrPageName.equals("-")) {
            Logger3.info(2, "UpdateGPSInfo", "The pageKeyOrPageName can not be empty or '-'.");
        }
        else {
            trackPageEventObjects(opTime, pageKeyOrPageName, 1005, longitude, latitude, null, (String[]) null);
        }
    }

    /**
     * The trackPageEvent overloads fill the missing arguments with null and pass a null kvs array;
     * trackEventInternal later turns each empty argument into "-".
     */
    public void trackPageEvent(Date opTime, String pageName, int eventID) {

        trackPageEventObjects(opTime, pageName, eventID, null, null,null, (String[]) null);
    }

    public void trackPageEvent(Date opTime, String pageName, int eventID, Object arg) {

        trackPageEventObjects(opTime, pageName, eventID, arg, null,null, (String[]) null);
    }

    public void trackPageEvent(Date opTime, String pageName, int eventID, Object arg1, Object arg2) {

        trackPageEventObjects(opTime, pageName, eventID, arg1, arg2,null, (String[]) null);
    }

    public void trackPageEvent(Date opTime, String pageName, int eventID, Object arg1, Object arg2, Object arg3) {

        trackPageEventObjects(opTime, pageName, eventID, arg1, arg2,arg3, (String[]) null);
    }

    /**
     * The trackEvent overloads carry no page name, so trackEventInternal falls back to the
     * tracker's current page name; if there is none, the event is not saved.
     */
    public void trackEvent(Date opTime, int eventID) {

        trackEvent(opTime, eventID, null, null,null, (String[]) null);
    }

    public void trackEvent(Date opTime, int eventID, Object arg) {

        trackEvent(opTime, eventID, arg, null,null, (String[]) null);
    }

    public void trackEvent(Date opTime, int eventID, Object arg1, Object arg2) {

        trackEvent(opTime, eventID, arg1, arg2,null, (String[]) null);
    }

    public void trackEvent(Date opTime, int eventID, Object arg1, Object arg2, Object arg3) {

        trackEvent(opTime, eventID, arg1, arg2, arg3, (String[]) null);
    }

    /**
     * Only this overload forwards kvs; the shorter ones pass a null array.
     */
    public void trackEvent(Date opTime, int eventID, Object arg1, Object arg2, Object arg3, String... kvs) {

        trackPageEventObjects(opTime, null, eventID, arg1, arg2, arg3, kvs);
    }

    /**
     * Both values must be non-empty and pass isValidInput before either is stored, so a bad secret
     * also keeps the old key. An empty key or secret is ignored without any log.
     */
    public void setAppKey(String appKey, String appSecret) {

        if (!StringUtils.isEmpty(appKey) && !StringUtils.isEmpty(appSecret)) {
            if (StringValidator.isValidInput(appKey) && StringValidator.isValidInput(appSecret)) {

                runtime.getSysConfig().setAppKey(appKey);
                runtime.getSysConfig().setAppSecret(appSecret);
            }
            else {

                Logger3.error(1, "ArgsError", "Appkey or AppSecret can not be '\\n' or \"||\"");
            }
        }
    }

    public void enableDebug() {

        runtime.getSysConfig().setDebugMode(true);
    }

    public void setErrorListener(ErrorListener pListener) {

        runtime.getSysConfig().setErrorListener(pListener);
    }

    // Moves the last entry starting with pKey to the end as "pKey=value" and drops empty entries.
    private static String[] normalizeKvs(String pKey, String... kvs) {

        // Example with pKey "_ak": {"a=1", "_ak=k1", null, "_ak=k2"} yields {"a=1", "_ak=k2"}.
        // Matching entries are blanked in the caller's array, and only the value of the last match
        // survives, placed after all other entries in their original order. Returns null rather
        // than an empty array when the input is null or empty or nothing is left.
        if (kvs != null && kvs.length > 0) {

            List<String> lLinkstList = new LinkedList<>();
            String lValue = null;
            for (int i = 0; i < kvs.length; i++) {

                if (kvs[i] != null && kvs[i].startsWith(pKey)) {
                    // The value starts one character after the key, skipping the separator, so
                    // "_ak=k1" gives "k1".
                    lValue = kvs[i].substring(pKey.length() + 1);
                    kvs[i] = "";
                } else if (!StringUtils.isEmpty(kvs[i])) {

                    lLinkstList.add(kvs[i]);
                }
            }

            if (lValue != null) {

                lLinkstList.add(pKey + "=" + lValue);
            }
            if (lLinkstList.size() > 0) {

                String[] lSArray = new String[lLinkstList.size()];
                return lLinkstList.toArray(lSArray);
            }
        }

        return null;
    }

    /**
     * Central sink for tracked events. It trims the arguments, refuses page events while in
     * background, adds the previous app key, resolves a "Page_" name and validates. It then
     * records the event and saves it either through the control-event branch or directly. Callers
     * must already have turned their arguments into strings.
     */
    void trackEventInternal(Date opTime, String pageName, int eventID, String arg1, String arg2, String arg3, String... kvs) {

        if (!StringUtils.isEmpty(pageName)) {

            pageName = pageName.trim();
        }
        if (!StringUtils.isEmpty(arg1)) {

            arg1 = arg1.trim();
        }
        if (!StringUtils.isEmpty(arg2)) {

            arg2 = arg2.trim();
        }
        if (!StringUtils.isEmpty(arg3)) {

            arg3 = arg3.trim();
        }

        // Events 2000 to 3000 and the 1009 and 1010 session events are refused while the session
        // helper reports background. The error is logged only when background tracking is on;
        // otherwise the event is dropped silently.
        if (runtime.getSessionHelper().isBackground() && ((eventID >= 2000 && eventID <= 3000) || eventID == 1010 || eventID == 1009)) {

            if (runtime.getSysConfig().isBackgroundTracking()) {

                Logger3.error(1, "EventID is not permitted in background mode[TBSSE].", "Buried in background mode, does not allow page event.");
            }
        }
        else {

            // lTAppkey is the configured key; currentAppKey and previousAppKey are set by
            // enterPageWithName from a page's "_ak" entry or from the config.
            String lTAppkey = runtime.getSysConfig().getAppKey();
            // First case: the current page uses a key other than the configured one, so the key
            // used before it is appended as "_fak". Example: config "A", then a page entered with
            // "_ak=B" gives current "B" and previous "A", so events get ",_fak=A".
            if (!StringUtils.isEmpty(currentAppKey) && !lTAppkey.equals(currentAppKey)) {

                //put the previous app key;
                if (!StringUtils.isEmpty(previousAppKey)) {

                    if (kvs != null && kvs.length > 0) {

                        // The _fak entry is glued to the last existing entry with a comma rather
                        // than added as its own element, and this writes into the caller's array.
                        String lKS = kvs[kvs.length - 1];
                        if (previousAppKey != null) {

                            lKS = lKS + ",_fak=" + previousAppKey;
                        }
                        kvs[kvs.length - 1] = lKS;
                    } else {

                        if (previousAppKey != null) {
                            kvs = new String[1];
                            kvs[0] = "_fak=" + previousAppKey;
                        }
                    }
                }
            } else if (lTAppkey.equals(currentAppKey) && !StringUtils.isEmpty(previousAppKey) && !previousAppKey.equals(lTAppkey)) {

                //put the previous app key;
                if (kvs != null && kvs.length > 0) {

                    // Second case: the configured key is current again but the previous page used
                    // another key. Going from "B" back to "A" leaves previous "B", so ",_fak=B" is
                    // appended the same way.
                    String lKS = kvs[kvs.length - 1];
                    if (previousAppKey != null) {

                        lKS = lKS + ",_fak=" + previousAppKey;
                    }
                    kvs[kvs.length - 1] = lKS;
                } else {

                    if (previousAppKey != null) {
                        kvs = new String[1];
                        kvs[0] = "_fak=" + previousAppKey;
                    }
                }
            }

            //get page name.
            if (StringUtils.isEmpty(pageName)) {

                // An empty page name falls back to the page currently held by the tracker.
                pageName = runtime.getPageTracker().getCurrentPageName();
            }
            String page = pageName;
            // A name starting with "com." is treated as a page key and replaced by the name bound
            // to it through createPage.
            if (!StringUtils.isEmpty(page) && page.startsWith("com.") && !page.startsWith("Page_")) {

                page = runtime.getPageTracker().getPageName(page);
            }

            // Every real page gets the "Page_" prefix once: "Home" becomes "Page_Home" and
            // "Page_Home" stays as it is. "-" is left alone so that it is rejected below.
            if (!StringUtils.isEmpty(page) && !page.equals("-") && !page.startsWith("Page_")) {

                page = "Page_" + page;
            }

            if (!StringUtils.isEmpty(page) && !page.equals("-")) {
                // Validation is run on the trimmed pageName as passed, not on the prefixed page.
                if (!StringValidator.isValidTrace(pageName, eventID, arg1, arg2, arg3, kvs)) {

                    Logger3.error(1, "TraceFormatError", String.format("Args can not contain the \"dep\" and " + "\"idx\".PageName,arg1,arg2,arg3 can not contain \"||\" and \"\\n\".\n(PageName:%s," + "EventID:%s,arg1:%s,arg2:%s,arg3:%s,kvs:%s)", pageName, eventID, arg1, arg2, arg3, StringValidator.toKvsString(kvs)));
                } else {

                    // With background tracking on, the tracker gets the page name without its
                    // prefix, taken after the first underscore, so "Page_Home" pushes "Home". A
                    // name with no underscore is pushed whole, and one starting with "_" pushes
                    // nothing.
                    if (runtime.getSysConfig().isBackgroundTracking()) {

                        if (page.contains("_")) {

                            int pos = page.indexOf('_');
                            if (pos > 0) {

                                runtime.getPageTracker().pushPageName(page.substring(pos + 1));
                            }
                        } else {
                            runtime.getPageTracker().pushPageName(page);
                        }
                    }

                    //patch the format error,the arg1,arg,etc.
                    if (StringUtils.isEmpty(arg1)) {
                        arg1 = "-";
                    }
                    if (StringUtils.isEmpty(arg2)) {
                        arg2 = "-";
                    }
                    if (StringUtils.isEmpty(arg3)) {
                        arg3 = "-";
                    }

                    // recordEvent receives every event that passed validation, before the save
                    // step below, which depends on the event kind.
                    runtime.getEventRecorder().recordEvent(page ,eventID, arg1, arg2, arg3, kvs);
                    //control event.
                    if (eventID <= 2200 && eventID >= 2100 && (eventID & 0x834) == 2100) {
                        // arg1 was defaulted to "-" above, so this catches a control event sent
                        // without a control name; such an event is recorded but not saved.
                        if (StringUtils.isEmpty(arg1) || arg1.equals("-")) {

                            Logger3.error(1, "ControlNameUndefinedException", "The controls buried point, check the transmission control name is the empty value or '-'");
                        } else {

                            if (runtime.getSysConfig().isBackgroundTracking()) {

                                //get control name.
                                if (arg1.contains("-")) {

                                    int pos = arg1.indexOf('-');
                                    if (pos > 0) {

                                        runtime.getPageTracker().pushControlName(arg1.substring(pos + 1));
                                    }
                                } else {

                                    runtime.getPageTracker().pushControlName(arg1);
                                }
                            }

                            // An arg1 ending in '-' skips saving and leaves the current control
                            // unchanged. Otherwise arg1 is qualified by the page, minus anything
                            // from its last ':', so page "Page_Home:2" with "Button-Buy" gives
                            // "Page_Home_Button-Buy".
                            if (!arg1.endsWith("-")) {

                                int pos = page.lastIndexOf(":");
                                if (pos >= 0) {

                                    arg1 = page.substring(0, pos) + "_" + arg1;
                                } else {

                                    arg1 = page + "_" + arg1;
                                }

                                // The previously used control replaces arg2 in the saved event,
                                // linking the earlier control to this one; it is "-" when there
                                // was none.
                                String lastControlName = runtime.getPageTracker().getCurrentControlName();
                                if (StringUtils.isEmpty(lastControlName)) {

                                    lastControlName = "-";
                                }

                                // get keepkey,for Usertrack Set Keep kvs //
                                String[] keepKeysName = null;
                                // Keep-key values are added only when the event's page name is a
                                // "com." key, or when it equals the current page name, in which
                                // case the current page key is used to look them up.
                                if (pageName != null) {

                                    if (pageName.startsWith("com.")) {
                                        keepKeysName = runtime.getPageTracker().getKeepKeys(pageName);
                                    } else {

                                        if (pageName.equals(runtime.getPageTracker().getCurrentPageName())) {
                                            keepKeysName = runtime.getPageTracker().getKeepKeys(runtime.getPageTracker().getCurrentPageKey());
                                        }
                                    }
                                }
                                // The keep-key values go after the caller's kvs in a new array, so
                                // the caller's array is not extended.
                                if (keepKeysName != null) {

                                    String[] keepKeysValue = runtime.getPageTracker().getKeepKeyValues(keepKeysName);
                                    if (keepKeysValue != null) {
                                        if (kvs == null) {
                                            kvs = keepKeysValue;
                                        } else {
                                            String[] new_kvs = new String[keepKeysValue.length + kvs.length];
                                            System.arraycopy(kvs, 0, new_kvs, 0, kvs.length);
                                            System.arraycopy(keepKeysValue, 0, new_kvs, kvs.length, keepKeysValue.length);
                                            kvs = new_kvs;
                                        }
                                    }
                                }

                                //Normalize kvs.
                                kvs = normalizeKvs("_ak", kvs);
                                // Together with the "_ak" call above, each reserved key ("_ak",
                                // "_av", "_pak", "_sv", "_sak") is reduced to its last value and
                                // moved to the end in this call order. The saved list therefore
                                // ends with those keys in that order when present, and kvs may
                                // become null.
                                kvs = normalizeKvs("_av", kvs);

                                kvs = normalizeKvs("_pak", kvs);
                                kvs = normalizeKvs("_sv", kvs);

                                kvs = normalizeKvs("_sak", kvs);

                                // eventSequence advances only when saveEvent reports success, so
                                // saved events carry consecutive numbers and a failed save reuses
                                // its number.
                                if (runtime.getEventRecorder().saveEvent(opTime, eventSequence, page, eventID, arg1, lastControlName, arg3, kvs)) {

                                    eventSequence++;
                                }
                                //set current control.
                                runtime.getPageTracker().setCurrentControl(arg1);
                            }
                        }
                    } else {

                        // Non-control events get the same reserved-key normalization and sequence
                        // numbering, but they keep their own arg2 and get no keep-key values.
                        kvs = normalizeKvs("_ak", kvs);
                        kvs = normalizeKvs("_av", kvs);

                        kvs = normalizeKvs("_pak", kvs);
                        kvs = normalizeKvs("_sv", kvs);

                        kvs = normalizeKvs("_sak", kvs);
                        if (runtime.getEventRecorder().saveEvent(opTime, eventSequence, page, eventID, arg1, arg2, arg3, kvs)) {

                            eventSequence++;
                        }
                    }
                }
            } else if (runtime.getSysConfig().isBackgroundTracking() && !runtime.getSessionHelper().isBackground()) {

                // When no usable page exists, an error is logged only if background tracking is on
                // and the app is in the foreground; otherwise the event is dropped silently.
                Logger3.error(1, "PageNameUndefinedException", String.format("Please call enterWithPageName" + "(TBS.Page.enterWithPageName) method first.(EentID:%s,arg1:%s,arg2:%s,arg3:%s)", eventID, arg1, arg2, arg3));
            }
        }
    }

    /**
     * Builds a new Properties in which String keys and their values are URL-encoded as UTF-8, so
     * "item name" = "a&b" becomes "item+name" = "a%26b". Non-String keys and pairs with an empty
     * key or value are left out, and a null input returns null.
     */
    private static Properties encodeProperties(Properties pProperties) {

        if (pProperties != null) {

            Properties properties = new Properties();
            Set<Object> lKeys = pProperties.keySet();

            for (Object key : lKeys) {
                if (key instanceof String) {

                    Object lValue = pProperties.get(key);
                    String lSKey = StringUtils.toText(key);
                    String lSValue = StringUtils.toText(lValue);

                    if (!StringUtils.isEmpty(lSKey) && !StringUtils.isEmpty(lSValue)) {

                        try {
                            // UTF-8 is a charset every Java runtime must support, so the catch
                            // below is not reached in practice.
                            properties.setProperty(URLEncoder.encode(lSKey, "UTF-8"), URLEncoder.encode(lSValue, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return properties;
        }

        return pProperties;
    }

    /**
     * Custom events are sent as id 19999 on "Page_Extend", with the event id as arg1, arg3 "0" for
     * no duration, and the encoded properties as kvs. They go straight to trackEventInternal,
     * skipping the positive-id check.
     */
    public void commitEvent2(Date pOpTime, String pEventID, Properties pProperties) {

        if (!StringValidator.isValidEventId(pEventID)) {

            Logger3.error(1, "EventIDInvalidError", "The EventID of commitEvent() has invalid character!");
        } else {

            String lPageName = "Page_Extend";
            int lEventID = 19999;
            String lArg1 = pEventID;
            String[] lArgs = PropertiesUtils.toKvs(encodeProperties(pProperties));

            trackEventInternal(pOpTime, lPageName, lEventID, lArg1, null, "0", lArgs);
        }
    }

    /**
     * Sends a finished timed event in the same shape as commitEvent2, but arg3 holds end minus
     * start in milliseconds, clamped at 0. Start 1000 and end 3500 give "2500", and a reversed
     * pair gives "0". Properties from the begin and end calls are merged by PropertiesUtils before
     * encoding.
     */
    private void commitTimedEvent(Date pOpTime, String pEventID, long pStartTime, long pEndTime, Properties pOldProperties, Properties pNewProperties) {

        String lPageName = "Page_Extend";
        int lEventID = 19999;
        String lArg1 = pEventID;

        long lTime = pEndTime - pStartTime;
        if (lTime < 0) lTime = 0;
        String lArg3 = lTime + "";
        Properties lMergedProperties = PropertiesUtils.mergeProperties(pNewProperties, pOldProperties);
        String[] lArgs = PropertiesUtils.toKvs(encodeProperties(lMergedProperties));

        trackEventInternal(pOpTime, lPageName, lEventID, lArg1, null, lArg3, lArgs);
    }

    /**
     * If an end for this id was stored first, this begin completes it at once, using this call's
     * time as start and the stored time as end; otherwise a begin marker replaces any earlier one.
     * Once the map holds more than 2000 pending ids it is emptied outright, so unmatched markers
     * are discarded in bulk.
     */
    public void beginTimedEvent(Date pOpTime, String pEventID, Properties pProperties) {

        if (!StringValidator.isValidEventId(pEventID)) {

            Logger3.error(1, "EventIDInvalidError", "The EventID of commitEvent() has invalid character!");
        } else {

            if (eventStartTimes.size() > 2000) {
                eventStartTimes.clear();
            }

            if (eventStartTimes.containsKey(pEventID)) {

                EventTimer lObject = eventStartTimes.get(pEventID);

                // The old entry is removed first, so a matched pair leaves nothing behind and an
                // unmatched begin is replaced by the new marker below.
                eventStartTimes.remove(pEventID);
                if (lObject != null && !lObject.isBegin()) {

                    commitTimedEvent(pOpTime, pEventID, pOpTime.getTime(), lObject.getTimestamp(), pProperties, lObject.getEventProperties());
                    return;
                }
            }

            EventTimer lObject = new EventTimer();
            lObject.setTimestamp(pOpTime.getTime());
            lObject.setEventProperties(pProperties);
            lObject.markBegin();

            eventStartTimes.put(pEventID, lObject);
        }
    }

    /**
     * Mirror of beginTimedEvent: a stored begin is completed with its time as start and this
     * call's time as end, otherwise an end marker waits for a later begin. An invalid id still
     * discards any pending marker under that id before the error is logged.
     */
    public void endTimedEvent(Date pOpTime, String pEventID, Properties pProperties) {

        if (!StringValidator.isValidEventId(pEventID)) {

            if (eventStartTimes.containsKey(pEventID)) {

                eventStartTimes.remove(pEventID);
            }

            Logger3.error(1, "EventIDInvalidError", "The EventID of commitEvent() has invalid character!");
        } else {

            if (eventStartTimes.containsKey(pEventID)) {

                EventTimer lObject = eventStartTimes.get(pEventID);
                eventStartTimes.remove(pEventID);

                if (lObject != null && lObject.isBegin()) {

                    commitTimedEvent(pOpTime, pEventID, lObject.getTimestamp(), pOpTime.getTime(), lObject.getEventProperties(), pProperties);
                    return;
                }
            }

            EventTimer lObject = new EventTimer();
            lObject.setTimestamp(pOpTime.getTime());
            lObject.setEventProperties(pProperties);
            lObject.markEnd();

            eventStartTimes.put(pEventID, lObject);
        }
    }

    /**
     * Common entry for the public tracking methods. Event ids of zero or less are ignored, and
     * ObjectFormatter turns the three arguments into strings before trackEventInternal.
     */
    public void trackPageEventObjects(Date opTime, String pageName, int eventID, Object arg1, Object arg2, Object arg3, String... kvs) {

        if (eventID > 0) {

            trackEventInternal(opTime, pageName, eventID, ObjectFormatter.format(arg1), ObjectFormatter.format(arg2), ObjectFormatter.format(arg3), kvs);
        }
    }

    /**
     * Trade events use id 8001 on "Page_Trade" with the order id as arg1; an empty order id is
     * logged and nothing is sent.
     */
    public void trackTrade(Date opTime, String bizOrderID) {

        if (!StringUtils.isEmpty(bizOrderID)) {
            trackPageEvent(opTime, "Page_Trade", 8001, bizOrderID);
        } else {
            Logger3.error(1, "TradeInvalidException", "BizOrderID can not be empty.");
        }
    }

    /**
     * App key of the last entered page, taken from its "_ak" entry or the configured key, followed
     * by the key before it. trackEventInternal compares them to decide on "_fak".
     */
    private String currentAppKey = null;
    private String previousAppKey = null;

    /**
     * Armed by leavePage and cancelled by enterPageWithName; a cancelled Timer is dropped and a
     * new one is created each time.
     */
    private Timer sessionTimer = null;
    private TimerTask sessionTimerTask = null;
    /**
     * Set by the timer task when the app was left; it makes the next page enter start a new
     * session and clear the page stack.
     */
    private boolean sessionTimedOut = false;

    /**
     * True until the first enterPageWithName call, which sets the "_hp" global property without
     * clearing the page stack.
     */
    private boolean firstLaunch = true;

    /**
     * Sequence number passed to saveEvent; it grows by one for each saved event.
     */
    private long eventSequence = 0;

    /**
     * Guards pageStates, which the enter, leave and property paths all read and write.
     */
    private Object pageLock = new Object();

    /**
     * Pending timed-event markers keyed by event id, each holding a begin or an end that waits for
     * its partner.
     */
    private HashMap<String, EventTimer> eventStartTimes = new HashMap<String, EventTimer>();

    /**
     * Per-page-key state captured on enter and consumed by leavePage for the 2001 event;
     * updatePageProperties may create an entry earlier.
     */
    private Map<String, PageState> pageStates = new HashMap<String, PageState>();

    /**
     * Merges properties into the page's stored set, creating the PageState if needed, so they are
     * attached to that page's next stay event. New values overwrite equal keys in the stored
     * object. Passing null clears the stored set, and when nothing was stored the given object
     * itself is kept.
     */
    public void updatePageProperties(String pPageKey, Properties properties) {

        synchronized (pageLock) {
            PageState lDPEI = null;
            if (pageStates.containsKey(pPageKey)) {
                lDPEI = pageStates.get(pPageKey);
            } else {
                lDPEI = new PageState();
                pageStates.put(pPageKey, lDPEI);
            }
            if (lDPEI != null) {
                Properties lOldKVS = lDPEI.getProperties();
                Properties lKvs = properties;
                if (lOldKVS != null && lKvs != null) {
                    lOldKVS.putAll(lKvs);
                    lKvs = lOldKVS;
                }

                lDPEI.setProperties(lKvs);
            }
        }
    }

    /**
     * Looks up the name bound to the key and enters the page; an empty or "-" key is only logged.
     */
    public void enterPage(Date opTime, String pageKey, String... kvs) {

        if (StringUtils.isEmpty(pageKey) || pageKey.equals("-")) {

            Logger3.error(1, "PageKeyUndefinedException", "Please check the page key is empty or '-'.");
        } else {
            String pageName = runtime.getPageTracker().getPageName(pageKey);

            enterPageWithName(opTime, pageKey, pageName, kvs);
        }
    }

    /**
     * Joins two kv arrays, first then second. When one side is null or empty, the other array is
     * returned as it is (possibly null), so callers may get back the very array they passed.
     */
    private String[] concatKvs(String[] pKvs1, String[] pKvs2) {

        String[] new_kvs;

        if (pKvs1 == null || pKvs1.length == 0) {

            new_kvs = pKvs2;
        } else if (pKvs2 == null || pKvs2.length == 0) {

            new_kvs = pKvs1;
        } else {

            new_kvs = new String[pKvs1.length + pKvs2.length];
            System.arraycopy(pKvs1, 0, new_kvs, 0, pKvs1.length);
            System.arraycopy(pKvs2, 0, new_kvs, pKvs1.length, pKvs2.length);
        }
        return new_kvs;
    }

    /**
     * Appends each property as "key=value" after pKvs1, skipping pairs whose key or value is
     * empty; with no usable pair, pKvs1 is returned unchanged. The order follows the Properties
     * key set, which has no fixed order.
     */
    private String[] appendProperties(String[] pKvs1, Properties pKvs2) {

        if (pKvs2 != null) {
            Set<Object> keys = pKvs2.keySet();
            List<String> lNValues = new LinkedList<>();

            for (Object key : keys) {
                String sKey = StringUtils.toText(key);
                String sValue = StringUtils.toText(pKvs2.get(key));

                if (!StringUtils.isEmpty(sKey) && !StringUtils.isEmpty(sValue)) {

                    lNValues.add(sKey + "=" + sValue);
                }
            }
            if (lNValues.size() > 0) {
                String[] lV = new String[lNValues.size()];
                pKvs1 = concatKvs(pKvs1, lNValues.toArray(lV));
            }
        }

        return pKvs1;
    }

    /**
     * Returns the value of the first entry starting with "_ak", read from one character past the
     * key, so "_ak=B" gives "B"; returns null when no entry matches.
     */
    private static String getAppKeyFromKvs(String... kvs) {

        if (kvs != null && kvs.length > 0) {
            for (String lStr : kvs) {
                if (lStr != null && lStr.startsWith("_ak")) {

                    String s = lStr.substring("_ak".length() + 1);
                    if (s != null) {
                        return s;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Ends any pending session timeout and opens a new session if needed, then updates the app-key
     * pair and binds and prefixes the page name. It leaves the previous page and finally stores
     * the enter state that leavePage turns into the 2001 stay event.
     */
    public void enterPageWithName(Date opTime, String pageKey, String page, String... kvs) {

        // Entering a page shows the app is still in use, so the timeout check armed by the last
        // leave is stopped.
        cancelSessionTimer();

        // A new session begins on the first enter or after the timer task saw the app leave: "_hp"
        // is set globally, and only after a timeout is the page stack cleared.
        if (firstLaunch || sessionTimedOut) {
            Properties lProperties = new Properties();
            lProperties.setProperty("_hp", "1");
            runtime.getPageTracker().setGlobalProperties(lProperties);

            boolean wasFirstLaunch = firstLaunch;
            firstLaunch = false;
            sessionTimedOut = false;

            if (!wasFirstLaunch) {
                runtime.getPageTracker().clearPageStack();
            }

            runtime.getMonitor().setUtsidCookie("http://m.xx.com");
        }

        // An "_ak" entry in kvs overrides the configured key for this page. previousAppKey changes
        // only when the key actually changes, so entering several pages with the same key keeps
        // the older previous key.
        String lAppKey = getAppKeyFromKvs(kvs);
        if (lAppKey != null) {

            if (!lAppKey.equals(currentAppKey)) {

                previousAppKey = currentAppKey;
                currentAppKey = lAppKey;
            }
        } else {

            if (!runtime.getSysConfig().getAppKey().equals(currentAppKey)) {

                previousAppKey = currentAppKey;
                currentAppKey = runtime.getSysConfig().getAppKey();
            }
        }

        // Without a usable name the page key itself is used; createPage then binds the key to the
        // "Page_" form of the name.
        if (StringUtils.isEmpty(page) || page.equals("-")) {

            page = pageKey;
        }
        createPage(opTime, pageKey, page);

        if (!page.startsWith("Page_")) {

            page = "Page_" + page;
        }

        // An empty key was already reported by createPage; the rest of the enter is skipped.
        if (StringUtils.isEmpty(pageKey)) {

            Logger3.error(1, "PageKeyUndefinedException", "Please check the enter method passed the name of the page is empty value or '-'");
        } else {

            // Entering a different page while another one is current first leaves the old one,
            // unless the tracker marks this as back navigation, so its stay event is sent first.
            // That leave also re-arms the session timer.
            if (!StringUtils.isEmpty(runtime.getPageTracker().getCurrentPageName())) {

                String currentPageKey = runtime.getPageTracker().getCurrentPageKey();
                if (!StringUtils.isEmpty(currentPageKey) && !runtime.getPageTracker().isBackNavigation() && !pageKey.equals(currentPageKey)) {

                    leavePage(opTime, currentPageKey, new String[0]);
                }
            }

            // The previous page and its last control are read before setCurrentPage overwrites
            // them; they become the referrer fields of this page's stay event.
            String oldPage = runtime.getPageTracker().getCurrentPageName();
            if (StringUtils.isEmpty(oldPage)) {

                oldPage = "-";
            }
            String controlName = runtime.getPageTracker().getCurrentControlName();
            if (StringUtils.isEmpty(controlName)) {

                controlName = "-";
            }

            //bind the pageKey with the pageName
            runtime.getPageTracker().setCurrentPage(pageKey, page);
            // Keep-key values configured for this page are appended to the enter kvs, which are
            // reported again on leave.
            String[] keepKeysName = runtime.getPageTracker().getKeepKeys(pageKey);

            String[] keepKeysValue = null;
            if (keepKeysName != null) {

                keepKeysValue = runtime.getPageTracker().getKeepKeyValues(keepKeysName);

                kvs = concatKvs(kvs, keepKeysValue);
            }
            // The first foreground enter of a run sends the 1009 launch event, tagged with "_ak"
            // when the current key differs from the configured one. The first-run flag is cleared
            // before sending. The page name was just set by setCurrentPage, so "Page_Usertrack" is
            // used only if the tracker still reports none.
            if (runtime.getSessionHelper().isFirstRun() && !runtime.getSessionHelper().isBackground()) {

                Properties lProperties = new Properties();
                lProperties.setProperty("_hp", "1");
                runtime.getPageTracker().setGlobalProperties(lProperties);

                String[] lKvs = null;
                if (!runtime.getSysConfig().getAppKey().equals(currentAppKey)) {

                    lKvs = new String[]{"_ak=" + currentAppKey};
                }
                runtime.getSessionHelper().setFirstRun(false);
                if (StringUtils.isEmpty(runtime.getPageTracker().getCurrentPageName())) {

                    trackPageEventObjects(opTime, "Page_Usertrack", 1009, null, null, null, lKvs);
                } else {

                    trackPageEventObjects(opTime, runtime.getPageTracker().getCurrentPageName(), 1009, null, null, null, lKvs);
                }
            }

            // An existing state is reused so that properties from updatePageProperties survive;
            // the enter time, the referrer page and control, and the kvs are overwritten on each
            // enter.
            synchronized (pageLock) {

                PageState lDPEI;
                if (pageStates.containsKey(pageKey)) {

                    lDPEI = pageStates.get(pageKey);
                } else {

                    lDPEI = new PageState();
                }

                if (lDPEI != null) {

                    lDPEI.setEnterTime(opTime);
                    lDPEI.setPreControlName(controlName);
                    lDPEI.setPrePageName(oldPage);
                    lDPEI.setPreKvs(kvs);

                    if (pageStates.containsKey(pageKey)) {
                        pageStates.remove(pageKey);
                    }
                    pageStates.put(pageKey, lDPEI);
                }
            }
        }
    }

    /**
     * Synchronized on this instance. A cancelled Timer cannot schedule again, so the field is
     * cleared for startSessionTimer to create a fresh one.
     */
    private synchronized void cancelSessionTimer() {

        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }
    }

    private void startSessionTimer() {
        // The session helper's timeout in seconds becomes milliseconds, so 30 gives 30000. A zero
        // or negative timeout arms nothing, and any earlier timer is cancelled first so that only
        // one check is pending.
        long lTimeoutV = runtime.getSessionHelper().getTimeoutSeconds() * 1000;
        if (lTimeoutV > 0) {
            cancelSessionTimer();

            sessionTimerTask = new SessionTimeoutTask();

            sessionTimer = new Timer();
            sessionTimer.schedule(sessionTimerTask, lTimeoutV);
        }
    }

    /**
     * Runs once on the Timer's thread when the timeout passes after a leave with no new enter.
     */
    class SessionTimeoutTask extends TimerTask {

        private SessionTimeoutTask() {
        }

        @Override
        public void run() {

            // The app counts as gone unless the top activity belongs to this app's package. A null
            // component or any failure of the lookup also counts as gone.
            boolean toBackground = true;
            try {
                ComponentName cn = TopActivityFinder.getTopActivity(runtime.getContext());
                if (cn != null) {

                    if (cn.getPackageName().equals(runtime.getContext().getPackageName())) {

                        toBackground = false;
                    }
                }
            } catch (Throwable e) {

                toBackground = true;
            }

            // Page tracking is paused and stopped and sessionTimedOut is set, so the next
            // enterPageWithName starts a new session; failures here are swallowed.
            if (toBackground) {
                try {
                    runtime.getPageTracker().pausePageTracking();
                    runtime.getPageTracker().stopPageTracking();
                    sessionTimedOut = true;
                } catch (Exception exp) {
                }
            }
        }
    }

    /**
     * Sends the 2001 stay event built from the state saved on enter, and also the 1010 session-end
     * event when another package's activity is on top. The session timer is armed first, even when
     * the call then fails validation and returns.
     */
    public void leavePage(Date opTime, String pageKey, String... kvs) {

        startSessionTimer();

        boolean toBackground = false;

        if (!StringUtils.isEmpty(pageKey)) {
            String pageName = runtime.getPageTracker().getPageName(pageKey);

            if (StringUtils.isEmpty(pageName) || pageName.equals("-")) {

                Logger3.error(1, "PageNameUndefinedException", String.format("PageName is empty. ((PageKey:%s).)", pageKey));
                return;
            }
            // Here a null top activity leaves toBackground false, unlike the timer task, which
            // treats null as gone.
            ComponentName cn = TopActivityFinder.getTopActivity(runtime.getContext());

            if (cn != null) {

                Log.i("PackageName", "packagename=" + cn.getPackageName());
                if (cn.getPackageName().equals(runtime.getContext().getPackageName())) {

                    toBackground = false;
                } else {

                    toBackground = true;
                }
            }

            // Only a page the tracker reports as entered produces events, and the stay duration
            // comes from the tracker.
            if (runtime.getPageTracker().isPageEntered(pageKey)) {

                long duration = runtime.getPageTracker().getStayDuration();

                synchronized (pageLock) {

                    PageState lDPEI = pageStates.get(pageKey);
                    if (lDPEI != null) {
                        // The stay event's kvs are the leave kvs, then the enter kvs, then the
                        // page properties. It carries the enter time, with the previous page and
                        // control as arg1 and arg2 and the duration as arg3. The state is removed,
                        // so a repeated leave sends no second stay event.
                        kvs = concatKvs(kvs, lDPEI.getPreKvs());
                        String[] ss = appendProperties(kvs, lDPEI.getProperties());
                        trackPageEventObjects(lDPEI.getEnterTime(), pageName, 2001, lDPEI.getPrePageName(), lDPEI.getPreControlName(), duration, ss);
                        pageStates.remove(pageKey);
                    }
                }

                // Leaving to another package ends the session: 1010 is sent with the session
                // duration, the page is reset to "Page_Usertrack", and firstRun is set so the next
                // enter sends 1009 again.
                if (toBackground) {

                    String[] lKvs = null;
                    if (!runtime.getSysConfig().getAppKey().equals(currentAppKey)) {

                        lKvs = new String[]{"_ak=" + currentAppKey};
                    }
                    trackPageEventObjects(opTime, pageName, 1010, runtime.getPageTracker().getSessionDuration(), null, null, lKvs);
                    runtime.getPageTracker().resetPage("Page_Usertrack");

                    runtime.getSessionHelper().setFirstRun(true);

                    flushAppStatus();
                }
            }

            // When the session helper's page-tracking flag is set, the tracker's page is cleared
            // once and the flag is reset.
            if (runtime.getSessionHelper().isPageTracking()) {
                runtime.getPageTracker().clearPage();
                runtime.getSessionHelper().setPageTracking(false);
            }
        } else {

            Logger3.error(1, "PageKeyUndefinedException", "Please check page Key passed to the leave method is empty");
        }

        // Fallback for reaching the background without the check above. That path already set
        // firstRun, so onScreenOff is skipped after it and 1010 is not sent twice.
        if (!runtime.getSessionHelper().isFirstRun() && AndroidVersion.getSdkInt() >= 7) {

            if (AndroidVersion.isAppInBackground(runtime.getContext())) {
                onScreenOff(opTime);
            }
        }
    }

    //屏幕灭屏事件
    private void onScreenOff(Date opTime) {


        // Guarded by firstRun so a session that has already ended is not ended again. The
        // screen-off status is written to the common config before firstRun is set.
        if (!runtime.getSessionHelper().isFirstRun()) {

            trackPageEventObjects(opTime, "Page_Usertrack", 1010, runtime.getPageTracker().getSessionDuration(), null, null, (String[]) null);
            runtime.getPageTracker().resetPage("Page_Usertrack");

            PersistentConfig ppc = runtime.getStorageProvider().getCommonConfig();
            if (ppc != null) {
                ppc.putString("APP_STATUS", APPSTATUS.SCREEN_OFF.toString());
                ppc.commit();
            }
            runtime.getSessionHelper().setFirstRun(true);

            flushAppStatus();
        }
    }

    /**
     * Shared tail of both session-end paths: sets log level 8 on the tracker, then commits the
     * common persistent config.
     */
    private void flushAppStatus() {
        setLogLevel(8);
        PersistentConfig ppc = runtime.getStorageProvider().getCommonConfig();
        if (ppc != null) {
            ppc.commit();
        }
    }

    /**
     * Only checks the page and logs misuse; no event is sent. An open page whose duration is 0 or
     * less is reported as not entered.
     */
    public void destroyPage(Date opTime, String pageKey, String... kvs) {

        if (StringUtils.isEmpty(pageKey)) {

            Logger3.error(1, "PageKeyUndefinedException", "Please check page Key passed to the destroy method is empty");
        } else {
            String pageName = runtime.getPageTracker().getPageName(pageKey);
            if (StringUtils.isEmpty(pageName) || pageName.equals("-")) {

                Logger3.error(1, "PageNameUndefinedException", String.format("PageName is empty. ((PageKey:%s).)", pageKey));
            } else {
                long pageFinishDuration = runtime.getPageTracker().getPageDuration(pageKey);

                if (runtime.getPageTracker().isPageOpen(pageKey) && pageFinishDuration <= 0) {
                    Logger3.error(1, "Method is not called Exception", String.format("Please call TBS.Page.enter first(PageKey:%s).", pageKey));
                }
            }
        }
    }

    /**
     * Binds the key to the "Page_" form of the name, so key "k1" with "Home" stores "Page_Home".
     * An empty key or name is logged and nothing is bound.
     */
    public void createPage(Date opTime, String pageKey, String page) {

        if (StringUtils.isEmpty(pageKey)) {

            Logger3.error(1, "PageKeyUndefinedException", "Please check page Key passed to the create method is empty");
        } else {

            if (StringUtils.isEmpty(page) || page.equals("-")) {

                Logger3.error(1, "PageNameUndefinedException", String.format("Please check PageKey corresponding page has defined(PageKey:%s).", pageKey));
            } else {
                if (!page.startsWith("Page_")) {

                    page = "Page_" + page;
                }
                runtime.getPageTracker().bindPageName(pageKey, page);
            }
        }
    }

    /**
     * Keeps only the part before the first "@", so "store@v2" stores "store", while a leading "@"
     * at position 0 keeps the whole string. Empty channels are ignored silently.
     */
    public void setChannel(String channel) {

        if (!StringUtils.isEmpty(channel)) {

            if (!StringValidator.isValidInput(channel)) {

                Logger3.error(1, "ArgsError", "Channel can not be '\\n' or \"||\"");
            } else {
                int atPos = channel.indexOf("@");
                if (atPos > 0) {
                    runtime.getSysConfig().setChannel(channel.substring(0, atPos));
                } else {
                    runtime.getSysConfig().setChannel(channel);
                }
            }
        }
    }

    public void updateGlobalProperties(Properties properties) {

        runtime.getPageTracker().setGlobalProperties(properties);
    }

    /**
     * Crash capture, toast and restart settings live in the upload scheduler; this method and the
     * ones near it only forward to it.
     */
    public void startCrashCapture() {

        runtime.getUploadScheduler().enableCrashHandling();
    }

    public void stopCrashCapture() {

        runtime.getUploadScheduler().restoreDefaultHandler();
    }

    public void enableCrashToast() {

        runtime.getUploadScheduler().enableToast();
    }

    public void enableAutoRestart() {

        runtime.getUploadScheduler().enableRestart();
    }

    public void resetCrashState() {

        runtime.getUploadScheduler().resetState();
    }


    /**
     * Overload without start and finish dates, so only the continue and category kvs are sent.
     */
    public void trackDownload(Date opTime, String aCategory, String aItemId, long aSize, long aTimeConsumer, boolean aIsContinue) {
        trackDownload(opTime, aCategory, aItemId, aSize, aTimeConsumer, null, null, aIsContinue);
    }
    
    /**
     * Download event 4008 on "Page_Usertrack" with item id, size and time as args. Start and
     * finish kvs are added only when both dates are non-empty. The first failed check is logged
     * and nothing is sent.
     */
    public void trackDownload(Date opTime, String category, String itemId, long size, long timeConsumer, String startDate, String finishDate, boolean
                              isContinue) {
        if (StringUtils.isEmpty(category) || category.equals("-")) {

            Logger3.error(1, "Category Name Error", "The download category can not be empty or '-'.");
        } else if (StringUtils.isEmpty(itemId) || itemId.equals("-")) {

            Logger3.error(1, "Item ID Error", "The download item id can not be empty or '-'.");
        } else if (size < 0) {

            Logger3.error(1, "Size Format Error", "The size of the download content can not be less than 0.");
        } else if (timeConsumer < 0) {

            Logger3.error(1, "Time Format Error", "Download time consumption can not be less than 0.");
        } else {

            if (!StringUtils.isEmpty(startDate) && !StringUtils.isEmpty(finishDate)) {

                trackPageEventObjects(opTime, "Page_Usertrack", 4008, itemId, size, timeConsumer, "start=" + startDate, "finish=" + finishDate, "continue=" + isContinue, "category=" + category);
            } else {

                trackPageEventObjects(opTime, "Page_Usertrack", 4008, itemId, size, timeConsumer, "continue=" + isContinue, "category=" + category);
            }
        }
    }

    /**
     * Sets the current control to a fixed system-back name, so the next control event and the next
     * page enter report it as the previous control.
     */
    public void trackSystemBack() {

        runtime.getPageTracker().setCurrentControl("Page_Usertrack_Button_SystemBack");
    }

    public void sendUrl(String aUrl, Map<String, String> kvs) {

        runtime.getMonitor().updateUtCookie(aUrl, kvs);
    }

    public void sendUrl(String aUrl) {

        runtime.getMonitor().setUtsidCookie(aUrl);
    }

    /**
     * Returns null when the tracker throws.
     */
    public String getCurrentPage() {
        String s = null;

        try {
            s = runtime.getPageTracker().getCurrentPage();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Control clicks are event 2101 with arg1 "control-controlName", so "Button" and "Buy" give
     * "Button-Buy"; trackEventInternal later qualifies that value with the page.
     */
    public void trackControlClick(Date opTime, String pageKeyOrPageName, String control, String controlName, boolean flag) {

        trackControlClick(opTime, pageKeyOrPageName, control, controlName, false, (String[]) null);
    }

    public void trackControlClick(Date opTime, String pageKeyOrPageName, String control, String controlName, boolean flag, String... kvs) {

        trackPageEventObjects(opTime, pageKeyOrPageName, 2101, control + "-" + controlName, null, null, kvs);
    }

    public void trackControlClick(Date opTime, String control, String controlName, boolean flag) {

        trackControlClick(opTime, control, controlName, false, (String[]) null);
    }

    /**
     * Without a page argument the current page name is used.
     */
    public void trackControlClick(Date opTime, String control, String controlName, boolean flag, String... kvs) {

        String s = control + "-" + controlName;
        trackPageEventObjects(opTime, runtime.getPageTracker().getCurrentPageName(), 2101, s, null, null, kvs);
    }

    public void trackControlEvent(Date opTime, String pageKeyOrPageName, String control, String controlName, boolean flag) {

        trackControlEvent(opTime, pageKeyOrPageName, control, controlName, false, (String[]) null);
    }

    /**
     * Same shape as clicks, sent as event 2103.
     */
    public void trackControlEvent(Date opTime, String pageKeyOrPageName, String control, String controlName, boolean flag, String... kvs) {

        trackPageEventObjects(opTime, pageKeyOrPageName, 2103, control + "-" + controlName, null, null, kvs);
    }

    public void trackControlEvent(Date opTime, String control, String controlName, boolean flag) {


        trackControlEvent(opTime, control, controlName, false, (String[]) null);
    }

    public void trackControlEvent(Date opTime, String control, String controlName, boolean flag, String... kvs) {

        String s = control + "-" + controlName;
        trackPageEventObjects(opTime, runtime.getPageTracker().getCurrentPageName(), 2103, s, null, null, kvs);
    }

    public void trackSelection(Date opTime, String pageKeyOrPageName, String control, String controlName, int selectedIndex, boolean flag) {

        trackSelection(opTime, pageKeyOrPageName, control, controlName, selectedIndex, false, (String[]) null);
    }

    /**
     * Selections are event 2102, with the current control name as arg2 and the index as arg3. On
     * the control-event path the saved arg2 comes from the tracker's last control in any case.
     */
    public void trackSelection(Date opTime, String pageKeyOrPageName, String control, String controlName, int selectedIndex, boolean flag, String... kvs) {

        trackPageEventObjects(opTime, pageKeyOrPageName, 2102, control + "-" + controlName, runtime.getPageTracker().getCurrentControlName(), selectedIndex, kvs);
    }

    public void trackSelection(Date opTime, String control, String controlName, int selectedIndex, boolean flag) {

        trackSelection(opTime, control, controlName, selectedIndex, false, (String[]) null);
    }

    public void trackSelection(Date opTime, String control, String controlName, int selectedIndex, boolean flag, String... kvs) {

        String s = control + "-" + controlName;
        trackPageEventObjects(opTime, runtime.getPageTracker().getCurrentPageName(), 2102, s, runtime.getPageTracker().getCurrentControlName(), selectedIndex, kvs);
    }

    /**
     * Push arrival, display and view are events 4002, 4003 and 4004 on "Page_Usertrack", with the
     * category as arg1; empty or "-" categories are logged and not sent.
     */
    public void trackPushArrive(Date opTime, String pushCategoryName) {

        if (StringUtils.isEmpty(pushCategoryName) || pushCategoryName.equals("-")) {

            Logger3.error(1, "PushArrive", "The pushCategoryName can not be empty or '-'");
        } else {

            trackPageEventObjects(opTime, "Page_Usertrack", 4002, pushCategoryName, null, null, null);
        }
    }

    public void trackPushDisplay(Date opTime, String pushCategoryName) {

        if (StringUtils.isEmpty(pushCategoryName) || pushCategoryName.equals("-")) {

            Logger3.error(1, "PushDisplay", "The pushCategoryName can not be empty or '-'");
        } else {

            trackPageEventObjects(opTime, "Page_Usertrack", 4003, pushCategoryName, null, null, null);
        }
    }

    public void trackPushView(Date opTime, String pushCategoryName) {

        if (StringUtils.isEmpty(pushCategoryName) || pushCategoryName.equals("-")) {

            Logger3.error(1, "PushView", "The pushCategoryName can not be empty or '-'");
        } else {

            trackPageEventObjects(opTime, "Page_Usertrack", 4004, pushCategoryName, null, null, null);
        }
    }

    /**
     * Search is event 4005. An empty or "-" keyword is sent as "Empty", and the one-argument
     * encode uses the platform default charset, so "red shoes" becomes "red+shoes".
     */
    public void trackSearch(Date opTime, String keywordCategory, String keyword) {

        if (StringUtils.isEmpty(keyword) || keyword.equals("-")) {

            keyword = "Empty";
        }

        keyword = URLEncoder.encode(keyword);
        trackPageEventObjects(opTime, "Page_Usertrack", 4005, keywordCategory, keyword, null, null);
    }

    /**
     * Passes the throwable to the upload scheduler's crash record when a scheduler is present.
     */
    public void reportException(Throwable ex) {
        if (runtime.getUploadScheduler() != null) {
            runtime.getUploadScheduler().recordCrash(ex);
        }
    }

    /**
     * Share event 5001 with the share type as arg1 and the URL-encoded content as arg2; empty or
     * "-" content is logged and not sent.
     */
    public void trackWeiboShare(Date opTime, String weiboType, String shareContent) {

        if (StringUtils.isEmpty(shareContent) || shareContent.equals("-")) {

            Logger3.error(1, "WeiboShare", "The shareContent can not be empty or '-'");
        } else {

            shareContent = URLEncoder.encode(shareContent);
            trackPageEventObjects(opTime, "Page_Usertrack", 5001, weiboType, shareContent, null, null);
        }
    }

    /**
     * Login event 1006 with the nick as arg1; unlike setUserNick, no validation is done here.
     */
    public void trackUserLogin(Date opTime, String userNick) {

        trackPageEventObjects(opTime, "Page_Usertrack", 1006, userNick, null, null, null);
    }

    /**
     * Keep keys name kv entries whose values are appended on that page's enter and on its matching
     * control events.
     */
    public void setKeepKeys(String pageKey, String... keys) {

        runtime.getPageTracker().setKeepKeys(pageKey, keys);
    }

    public void removeKeepKeys(String pageKey, String... keys) {

        runtime.getPageTracker().removeKeepKeys(pageKey, keys);
    }

    public void setGlobalProperty(String key, Object value) {

        runtime.getPageTracker().setGlobalProperty(key, value);
    }

    public void resetSession() {

        runtime.getSysConfig().resetSession();
    }

    public void startSession() {

        runtime.getSysConfig().startSession(true);
    }

    /**
     * Clears the tracker's session state, the recorded events and the session helper's state, in
     * that order.
     */
    public void resetSessionData() {

        Logger3.info(2, "Exec", "resetSessionData");
        runtime.getPageTracker().resetSessionState();
        runtime.getEventRecorder().clearEvents();
        runtime.getSessionHelper().reset();
    }

    public void setCrashCaughtListener(UserTrackApi.Listeners.UncaughtListener listener) {
        runtime.getUploadScheduler().setUncaughtListener(listener);
    }

    public void setDaemonThreadListener(String threadName, UserTrackApi.Listeners.DaemonCrashListener daemonThreadCrashCaughtListener) {

        runtime.getUploadScheduler().addDaemonListener(threadName, daemonThreadCrashCaughtListener);
    }

    public void setDaemonThreadListener(UserTrackApi.Listeners.DaemonCrashListener daemonThreadCrashCaughtListener) {

        runtime.getUploadScheduler().setDaemonCrashListener(daemonThreadCrashCaughtListener);
    }

    public void addIgnoredThread(String threadName) {

        runtime.getUploadScheduler().addIgnoredThread(threadName);
    }

    public void showCrashToast(int howLongToastShow, String toastString) {

        runtime.getUploadScheduler().configureToast(howLongToastShow, toastString);
    }
    public void enableAutoRestart(Activity mainActivityForRestart, int howLongAppRestart, int howManyTimes) {

        runtime.getUploadScheduler().configureRestart(mainActivityForRestart, howLongAppRestart, howManyTimes);
    }

    /**
     * Values captured when a page is entered, kept in pageStates until leavePage builds the 2001
     * event from them.
     */
    public class PageState {
        /**
         * Referrer page name and its last control at enter time, each "-" when there was none.
         */
        private String prePageName;
        private String preControlName;
        /**
         * Enter kvs, including keep-key values.
         */
        private String[] preKvs;
        /**
         * Extra properties from updatePageProperties, appended as key=value pairs on leave.
         */
        private Properties properties;

        /**
         * The stay event is sent with this timestamp rather than the leave time.
         */
        private Date enterTime = null;

        public String getPrePageName() {
            return prePageName;
        }

        public void setPrePageName(String pPrePageName) {
            this.prePageName = pPrePageName;
        }

        public String getPreControlName() {
            return preControlName;
        }

        public void setPreControlName(String pPreControlName) {
             this.preControlName = pPreControlName;
        }

        public String[] getPreKvs() {
            return preKvs;
        }

        public void setPreKvs(String[] pPreKvs) {
            this.preKvs = pPreKvs;
        }

        public Date getEnterTime() {
            return enterTime;
        }

        public void setEnterTime(Date pOptTime) {
            this.enterTime = pOptTime;
        }

        public Properties getProperties() {
            return properties;
        }

        public void setProperties(Properties pKvs) {
            this.properties = pKvs;
        }
    }

    /**
     * One pending timed-event marker: the time of the begin or end call, that call's properties,
     * and which of the two calls it was.
     */
    public class EventTimer {
        private long timestamp = 0;
        private Properties eventProperties = null;
        /**
         * Holds "begin" or "end"; it defaults to begin, but both callers set it explicitly.
         */
        private String eventState = "begin";

        public void setTimestamp(long pTimestamp) {
            this.timestamp = pTimestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setEventProperties(Properties pProperties) {
            this.eventProperties = pProperties;
        }

        public Properties getEventProperties() {
            return eventProperties;
        }

        public void markBegin() {
            this.eventState = "begin";
        }

        public void markEnd() {
            this.eventState = "end";
        }

        public boolean isBegin() {
            return this.eventState.equals("begin");
        }
    }

}
