/*
 * Installs itself as the process-wide default uncaught exception handler and decides what happens
 * to each crash. It can report the crash, hand daemon-thread crashes to registered listeners, or
 * mark the app as crashed, shut tracking down and exit or schedule a restart. wrapCrash turns a
 * throwable into a hashed, truncated stack trace and classifies it as coming from the SDK's own
 * packages or from the app; uncaughtException uses that classification to choose its path. Handled
 * exceptions passed to recordCrash are de-duplicated by hash in crashRecords and later sent in
 * bulk by reportPendingCrashes. install must run before a crash arrives, because its Context is
 * needed for the toast and the restart alarm.
 */
package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.taobao.statistic.APPSTATUS;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * 异常、崩溃管理类
 */
public class CrashHandler extends BaseModule implements Thread.UncaughtExceptionHandler {
    /**
     * Optional hook whose returned CrashInfo replaces the built one for app crashes; a null return
     * means the built info is reported unchanged.
     */
    private UserTrackApi.Listeners.UncaughtListener uncaughtListener = null;
    private UserTrackApi.Listeners.DaemonCrashListener daemonCrashListener = null;
    private UserTrackApi.Listeners.DaemonCrashListener usertrackDaemonCrashListener = null;
    /**
     * Listeners keyed by thread name; the first registration for a name wins, because
     * addDaemonListener never overwrites an entry.
     */
    private HashMap<String, UserTrackApi.Listeners.DaemonCrashListener> daemonListeners = new HashMap<String, UserTrackApi.Listeners.DaemonCrashListener>();
    private Context context = null;
    /**
     * Maximum number of automatic restarts; it stays 0 until configureRestart sets it to at least
     * 1.
     */
    private int restartCount = 0;
    private PendingIntent restartIntent = null;
    /**
     * Toast time in milliseconds, which is also how long the crashing thread sleeps after showing
     * it; 0 suppresses both the toast and the sleep.
     */
    private int toastDuration = 2000;
    /**
     * Delay in milliseconds between the crash and the restart alarm.
     */
    private int restartDelay = 2000;
    private String toastText = "程序开个小差，正在重新启动";
    private String exitToastText = "程序开个小差，正在退出";
    private boolean hasCustomToast = false;
    /**
     * Handled exceptions keyed by the MD5 of their trace text; Hashtable synchronizes each single
     * get and put.
     */
    private Hashtable<String, CrashRecord> crashRecords = new Hashtable<String, CrashRecord>();
    /**
     * Captured at construction, before install replaces the global handler, so it refers to
     * whatever handler was in place then.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private boolean exiting = false;// 是否正在退出
    private boolean daemonCaptureEnabled = false;
    private ExitHook exitHook = null;
    private UploadTrigger trigger = null;
    private boolean showToast = true;
    /**
     * When true, app crashes are passed to defaultHandler instead of going through the
     * toast-and-restart path.
     */
    private boolean systemHandlesCrash = false;// 是否让系统来处理崩溃

    public CrashHandler(AppRuntime runtime) {
        super(runtime);
        // Must be read before install calls setDefaultUncaughtExceptionHandler(this); otherwise
        // the saved handler would be this object itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 上报崩溃信息
     *
     * @return 崩溃条数
     */
    public int reportPendingCrashes() {
        // The count is taken before sending and clearing, so it includes entries skipped for an
        // empty key or a null record.
        int nSize = 0;
        if (crashRecords != null && runtime != null) {
            Enumeration<String> e = crashRecords.keys();
            nSize = crashRecords.size();
            if (e != null) {
                while (e.hasMoreElements()) {
                    String key = e.nextElement();
                    if (StringUtils.isEmpty(key)) {
                        continue;
                    }
                    CrashRecord crashRecord = crashRecords.get(key);
                    if (crashRecord != null) {
                        // Records whose trace mentions the SDK's own package are sent as event
                        // 6002 on the "CrashHandler" page; all others are sent as event 2 on
                        // "Page_UsertrackUninit".
                        if (crashRecord.getStackTrace() != null
                                && crashRecord.getStackTrace().contains(
                                "com.taobao.statistic")) {
                            runtime.getExceptionReporter().commitEventArgs(
                                    "CrashHandler",
                                    6002,
                                    key,
                                    crashRecord.getExceptionName(),
                                    crashRecord.getCount(),
                                    "StackTrace=====>" + crashRecord.getStackTrace(),
                                    "OperatorHistory=====>" + crashRecord.getOperatorHistory());
                        } else {
                            runtime.getExceptionReporter().commitEventArgs("Page_UsertrackUninit", 2, key,
                                    crashRecord.getExceptionName(), crashRecord.getCount(),
                                    "StackTrace=====>" + crashRecord.getStackTrace(),
                                    "OperatorHistory=====>" + crashRecord.getOperatorHistory());
                        }
                    }
                }
            }
            // Cleared after sending so each record is reported once; a repeat of the same
            // exception later starts a fresh record.
            crashRecords.clear();
        }
        return nSize;
    }

    /**
     * 当前是否在退出
     *
     * @return 正在退出时返回true
     */
    public boolean isExiting() {
        return exiting;
    }

    /**
     * 标记退出，并恢复原有的UncaughtExceptionHandler
     */
    public void markExiting() {
        // Also turns the toast off and hands later crashes back to the original handler, so a
        // crash during shutdown does not reach the restart logic here.
        exiting = true;
        showToast = false;
        restoreDefaultHandler();
    }

    /**
     * 不显示重启应用的Toast
     */
    public void disableToast() {
        showToast = false;
    }

    /**
     * 启用CrashHandler，并显示重启应用的Toast
     */
    public void enableCrashHandling() {
        // Without a runtime Context nothing happens, and exiting and showToast keep their current
        // values.
        Context context = runtime.getContext();
        if (context != null) {
            install(context);
            exiting = false;
            showToast = true;
        }
    }

    /**
     * 恢复原有的UncaughtExceptionHandler
     */
    public void restoreDefaultHandler() {
        // Null when no handler existed at construction; in that case this handler stays installed.
        if (defaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
    }

    /**
     * 崩溃后让应用重新启动，如果传入null，则退出应用
     *
     * @param mainActivityForRestart 应用添加到AndroidManifest.xml中的Activity
     * @param howLongAppRestart      应用崩溃多长时间后才重新启动
     * @param howManyTimes           允许崩溃后重启的次数，传入非正数则默认为1
     */
    public void configureRestart(Activity mainActivityForRestart, int howLongAppRestart,
                                 int howManyTimes) {
        // The PendingIntent relaunches the given activity's own intent. Passing null leaves any
        // earlier restartIntent in place.
        if (mainActivityForRestart != null) {
            restartIntent = PendingIntent.getActivity(mainActivityForRestart.getBaseContext(), 0,
                    new Intent(mainActivityForRestart.getIntent()),
                    PendingIntent.FLAG_IMMUTABLE);
        }
        // Example: howManyTimes of 0 or -3 becomes 1; a value of 3 stays 3.
        if (howManyTimes > 0) {
            restartCount = howManyTimes;
        } else {
            restartCount = 1;
        }
        // A negative delay keeps the previous value (2000 ms by default); 0 schedules the restart
        // for the current time.
        if (howLongAppRestart >= 0) {
            restartDelay = howLongAppRestart;
        }
    }

    /**
     * 配置自定义的Toast，默认显示时长: 2000毫秒
     *
     * @param howLongToastShow 提示信息显示长度（0：不显示，>0：显示相应的时间，单位：毫秒，<0：使用默认时常）
     * @param toastString      提示的内容
     */
    public void configureToast(int howLongToastShow, String toastString) {
        // A negative duration keeps the current value; 0 disables the toast, because
        // showCrashToast and the sleep in uncaughtException both need a positive duration.
        if (howLongToastShow >= 0) {
            this.toastDuration = howLongToastShow;
        }
        // An empty text keeps the default messages and leaves hasCustomToast unchanged.
        if (!StringUtils.isEmpty(toastString)) {
            toastText = toastString;
            hasCustomToast = true;
        }
    }

    /**
     * 设置未捕获崩溃监听器，监听器返回的崩溃信息将替代默认的上报内容
     *
     * @param listener UncaughtListener
     */
    public void setUncaughtListener(UserTrackApi.Listeners.UncaughtListener listener) {
        uncaughtListener = listener;
    }

    /**
     * 移除后台线程的监听器。
     *
     * @param threadName 后台线程名
     */
    public void removeDaemonListener(String threadName) {
        if (StringUtils.isEmpty(threadName)) {
            return;
        }
        if (daemonListeners.containsKey(threadName)) {
            daemonListeners.remove(threadName);
        }
    }

    /**
     * 添加针对后台线程崩溃的监听器。
     *
     * @param threadName                      后台线程名
     * @param daemonThreadCrashCaughtListener 监听器对象。
     */
    public void addDaemonListener(String threadName,
                                  UserTrackApi.Listeners.DaemonCrashListener daemonThreadCrashCaughtListener) {
        if (StringUtils.isEmpty(threadName)) {
            return;
        }

        if (daemonThreadCrashCaughtListener == null) {
            return;
        }
        // An existing listener for the same name is kept; call removeDaemonListener first to
        // replace it.
        if (!daemonListeners.containsKey(threadName)) {
            daemonListeners.put(threadName, daemonThreadCrashCaughtListener);
        }

    }

    /**
     * 设置后台线程崩溃的默认监听器。
     *
     * @param daemonThreadCrashCaughtListener 监听器对象。
     */
    public void setDaemonCrashListener(
            UserTrackApi.Listeners.DaemonCrashListener daemonThreadCrashCaughtListener) {
        // Fallback used by uncaughtException for daemon threads that have no non-null listener
        // registered under their name.
        this.daemonCrashListener = daemonThreadCrashCaughtListener;
    }

    /**
     * 添加针对Usertrack自身线程崩溃的监听器。
     *
     * @param usertrackDaemonThreadCrashCaughtListener 监听器对象。
     */
    public void setUsertrackDaemonCrashListener(
            UserTrackApi.Listeners.DaemonCrashListener usertrackDaemonThreadCrashCaughtListener) {
        this.usertrackDaemonCrashListener = usertrackDaemonThreadCrashCaughtListener;
    }

    /**
     * 开启针对后台线程崩溃捕获。
     */
    public void enableDaemonCapture() {
        // Without this, app crashes on daemon threads fall through to the full crash path: status
        // write, shutdown and exit.
        daemonCaptureEnabled = true;
    }

    /**
     * 设置全局异常捕捉类
     *
     * @param aGlobalContext 应为ApplicationContext
     */
    public void install(Context aGlobalContext) {
        context = aGlobalContext;
        // Replaces the process-wide handler; the Context stored here enables the toast and the
        // restart, and makes isStarted return true.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Handles the uncaught exceptions.
     *
     * @param thread the thread that threw the exception
     * @param ex     the thrown exception
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex
    ) {
        if (runtime == null || ex == null) {
            return;
        }
        // Null when the throwable, or its cause, has an empty stack trace; such crashes are not
        // reported but still go through exit handling.
        CrashArgs argWrapper = wrapCrash(ex);
        if (argWrapper != null && argWrapper.isAppCrash()
                && argWrapper.crashInfo != null) {
            CrashInfo newArg = null;
            if (uncaughtListener != null) {
                newArg = uncaughtListener
                        .onUncaughtException(thread, ex, argWrapper.crashInfo);
            }
            // The listener's result replaces the built info entirely; either way the crash is
            // reported as event 1 under the current page name.
            if (newArg != null) {
                runtime.getExceptionReporter().commitEventArgs(runtime.getPageTracker().getCurrentPageName(), 1, newArg.getMd5(),
                        newArg.getExceptionName(), newArg.getExtra(), newArg.getArgs());
            } else if (argWrapper.crashInfo != null) {
                runtime.getExceptionReporter()
                        .commitEventArgs(runtime.getPageTracker().getCurrentPageName(), 1, argWrapper.crashInfo.getMd5(),
                                argWrapper.crashInfo.getExceptionName(), argWrapper.crashInfo.getExtra(),
                                argWrapper.crashInfo.getArgs());
            }
        }
        // isFromSDK needs a non-null wrapper, so an unclassified crash is handled like an app
        // crash from here on.
        if (thread != null) {
            boolean isFromSDK = false;
            if (argWrapper != null
                    && (!argWrapper.appCrash)) {
                isFromSDK = true;
            }
            // Daemon-thread crashes return without killing the process: SDK crashes always return
            // after notifying usertrackDaemonCrashListener, and app crashes return only when
            // daemon capture is enabled.
            if (thread.isDaemon()) {
                if (isFromSDK) {
                    if (runtime.getFeatureSwitches().isSdkCrashLogEnabled()) {
                        ex.printStackTrace();
                        Logger3
                                .info(2, "Thread:Uncaugh Exception",
                                        "Usertrack has been captured, be sure to pay attention.");
                        ex.printStackTrace();
                    }
                    if (usertrackDaemonCrashListener != null) {
                        usertrackDaemonCrashListener.onDaemonThreadCrash(thread);
                    }
                    return;
                } else if (daemonCaptureEnabled) {
                    if (runtime.getFeatureSwitches().isDaemonCrashLogEnabled()) {
                        Logger3
                                .info(1, "Thread: Uncaugh Exception",
                                        "Usertrack has been captured, be sure to pay attention.");
                        ex.printStackTrace();
                    }
                    boolean isCapture = false;
                    // A named listener takes priority. Example: addIgnoredThread("worker")
                    // registers a no-op, so a crash on "worker" is swallowed and
                    // daemonCrashListener is not called.
                    if (this.daemonListeners.containsKey(thread.getName())) {
                        UserTrackApi.Listeners.DaemonCrashListener listener = this.daemonListeners
                                .get(thread.getName());
                        if (listener != null) {
                            listener.onDaemonThreadCrash(thread);
                            isCapture = true;
                        }
                    }
                    if (!isCapture) {
                        if (this.daemonCrashListener != null) {
                            this.daemonCrashListener.onDaemonThreadCrash(thread);
                        }
                    }
                    return;
                }
            }
        }
        // Reached for non-daemon crashes, and for app crashes on daemon threads when daemon
        // capture is off.
        ex.printStackTrace();
        // The CRASHED status is committed before shutdown so that it is stored before the process
        // exits below.
        PersistentConfig persistentConfig = runtime.getStorageProvider().getCommonConfig();
        if (persistentConfig != null) {
            persistentConfig.putString("APP_STATUS", APPSTATUS
                    .CRASHED.toString());
            persistentConfig.commit();
        }
        // Background state is read before being forced to true; the saved value chooses between a
        // quiet exit and the toast/restart path.
        boolean isRunningBackground = runtime.getRuntimeInfo().isRunningInBackground();
        runtime.getRuntimeInfo().setRunningInBackground(true);
        // When an ExitHook is set, it replaces the default UserTrackApi.shutdown.
        if (exitHook != null) {
            exitHook.shutdown();
        } else {
            UserTrackApi.shutdown();
        }
        if (isRunningBackground) {// 处于后台时
            // In the background the process waits 1.5 s and exits with status 0, with no toast,
            // restart or delegation.
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            System.exit(0);
        } else {
            // The sleep keeps the process alive for toastDuration ms so the toast thread can
            // display its message before exit.
            if (!systemHandlesCrash && showToast) {
                showCrashToast();
                if (toastDuration > 0) {
                    try {
                        Thread.sleep(toastDuration);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (!systemHandlesCrash) {
                scheduleRestart(persistentConfig);
            } else if (defaultHandler != null) {
                // The original handler is restored as the global handler before it is called, so
                // later uncaught exceptions go to it as well.
                Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
                defaultHandler.uncaughtException(thread, ex);
            } else {
                // With no original handler to delegate to, the process kills itself.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }

    /**
     * Text priority: a custom text first, then the restart text when a restart intent exists,
     * otherwise the exit text.
     */
    private void showCrashToast() {
        if (context != null && toastDuration > 0) {
            String toastContent;
            if (hasCustomToast) {
                toastContent = toastText;
            } else if (restartIntent != null) {
                toastContent = toastText;
            } else {
                toastContent = exitToastText;
            }
            // Toast需要在带Looper的线程中显示
            new Thread() {
                @Override
                public void run() {
                    // Looper.prepare lets Toast create its handler on this new thread, and loop()
                    // keeps the thread running to service it.
                    Looper.prepare();
                    if (context != null) {
                        try {
                            Toast.makeText(context, toastContent,
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Looper.loop();
                }
            }.start();
        }
    }

    private CrashArgs wrapCrash(Throwable ex) {
        CrashArgs argWrapper = null;
        if (ex != null) {
            // The cause, if present, supplies the exception name and the empty-trace check, while
            // the full trace text still comes from ex.
            Throwable te = ex.getCause();
            if (te == null) {
                te = ex;
            }
            if (te != null) {
                StackTraceElement[] stes = te.getStackTrace();
                // An empty trace leaves argWrapper null, so the crash is neither reported nor
                // classified here.
                if (stes.length > 0) {
                    StackTraceElement ste = stes[0];
                    if (ste != null) {
                        String sException = te.toString();
                        String message = "";
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        try {
                            ex.printStackTrace(pw);
                            message = sw.toString();
                        } catch (Exception ex1) {
                        } finally {
                            try {
                                pw.close();
                                sw.close();
                            } catch (Exception ex2) {
                            }
                        }
                        if (!StringUtils.isEmpty(message)) {
                            // Newlines become "++" so that the whole trace fits in a single event
                            // field.
                            message = message.replaceAll("\n", "++");
                        }
                        // Name extraction: when toString contains "}:", the text after it is kept;
                        // otherwise the text before the first colon. Example:
                        // "java.lang.IllegalStateException: bad" becomes
                        // "java.lang.IllegalStateException".
                        int kPos = sException.indexOf("}:");
                        if (kPos > 0) {
                            sException = sException.substring(kPos + 2)
                                    .trim();
                        } else {
                            kPos = sException.indexOf(":");
                            if (kPos > 0) {
                                sException = sException.substring(0, kPos);
                            }
                        }
                        // Truncation happens before hashing, so traces that share their first 2571
                        // characters get the same MD5. Example: a 3000-character message is cut to
                        // 2571.
                        if (message.length() > 2572) {
                            message = message.substring(0, 2571);
                        }
                        String md5 = DataUtils.md5(message);
                        String history = runtime.getPageTracker().getHistory();
                        String args = String.format(
                                "StackTrace=====>%sOperatorHistory=====>%s", message,
                                history);
                        // Crashes whose trace mentions the SDK packages are reported here as event
                        // 6001 and marked non-app, so uncaughtException does not report them a
                        // second time.
                        if (message.contains("com.taobao.statistic")
                                || message.contains("org.usertrack")) {
                            runtime.getExceptionReporter().commitEventArgs("Page_CrashHandler", 6001, md5,
                                    sException, null, args);
                            argWrapper = new CrashArgs();
                            argWrapper.setAppCrash(false);
                        } else {
                            argWrapper = new CrashArgs();
                            argWrapper.setAppCrash(true);
                            argWrapper.setCrashInfo(new CrashInfo(md5, sException,
                                    null, args));
                        }
                    }
                }
            }
        }
        return argWrapper;
    }

    private void scheduleRestart(PersistentConfig persistentConfig) {
        if (restartIntent != null && context != null && runtime != null) {
            int crashCount;
            // The persisted CH_START counter tracks restarts across process deaths; without a
            // config, crashCount equals restartCount and no alarm is set.
            if (persistentConfig != null) {
                crashCount = persistentConfig
                        .getInt("CH_START");
            } else {
                crashCount = restartCount;
            }
            // Example with restartCount 2 and CH_START at 0: the first crash sets an alarm and
            // stores 1, the second sets an alarm and stores 2, and the third removes the counter
            // and exits without restarting.
            if (crashCount < restartCount) {
                AlarmManager mgr = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                // The RTC alarm fires restartIntent restartDelay ms from now; the process then
                // exits and the alarm relaunches the activity.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis()
                        + restartDelay, restartIntent);
                if (persistentConfig != null) {
                    persistentConfig.putInt(
                            "CH_START",
                            crashCount + 1);
                    persistentConfig.commit();
                }
                System.exit(1);
            } else {
                if (persistentConfig != null) {
                    persistentConfig
                            .remove("CH_START");
                    persistentConfig.commit();
                }
                System.exit(1);
            }
        } else {
            // Without a restart intent or a Context, the process is killed and no restart is
            // scheduled.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    public void useSystemHandler() {
        this.systemHandlesCrash = true;
    }

    public void recordCrash(Throwable ex) {
        if (ex != null) {
            Throwable te = ex.getCause();
            if (te == null) {
                te = ex;
            }
            if (te != null) {
                StackTraceElement[] stes = te.getStackTrace();
                if (stes != null && stes.length > 0) {
                    // Unlike wrapCrash, the text is ex.toString followed by the frames of the
                    // cause (or of ex itself), each joined with "++", and capped at 8499
                    // characters.
                    String message = ex.toString();
                    for (StackTraceElement steE : stes) {
                        message += ("++" + steE.toString());
                    }
                    StackTraceElement ste = stes[0];
                    if (ste != null) {
                        String sException = te.toString();
                        if (sException != null) {
                            int kPos = sException.indexOf("}:");
                            if (kPos > 0) {
                                sException = sException.substring(kPos + 2)
                                        .trim();
                            } else {
                                kPos = sException.indexOf(":");
                                if (kPos > 0) {
                                    sException = sException.substring(0, kPos);
                                }
                            }
                        }
                        if (message.length() > 8500) {
                            message = message.substring(0, 8499);
                        }
                        // Identical texts share an MD5, so a repeat only increments the count of
                        // the existing record.
                        String md5 = DataUtils.md5(message);
                        String history = runtime.getPageTracker().getHistory();
                        if (!StringUtils.isEmpty(md5)) {
                            if (crashRecords.containsKey(md5)) {
                                CrashRecord crashRecord = crashRecords.get(md5);
                                if (crashRecord != null) {
                                    // The record keeps its first exception name, trace and
                                    // history; only the count changes.
                                    crashRecord.setCount(crashRecord.getCount() + 1);
                                }
                            } else {
                                CrashRecord crashRecord = new CrashRecord(
                                        sException, message, history);
                                crashRecords.put(md5, crashRecord);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True once install has stored a Context.
     */
    public boolean isStarted() {
        return context != null;
    }

    public void setTrigger(UploadTrigger trigger) {
        this.trigger = trigger;
    }

    public void enableToast() {
        showToast = true;
    }

    public void enableRestart() {
        // Undoes useSystemHandler, so app crashes go back to the toast-and-restart path.
        systemHandlesCrash = false;
    }

    public void resetState() {
        // Drops pending records without reporting them.
        crashRecords.clear();
    }

    public void addIgnoredThread(String threadName) {
        // The no-op listener silences crashes on this daemon thread once daemon capture is
        // enabled; it does not replace a listener already registered for the name.
        addDaemonListener(threadName, new UserTrackApi.Listeners.DaemonCrashListener() {
            @Override
            public void onDaemonThreadCrash(Thread thread) {
            }
        });
    }

    public void setExitHook(ExitHook tbsObject) {
        exitHook = tbsObject;
    }

    /**
     * Result of wrapCrash: appCrash false marks an SDK crash that has already been reported, while
     * true carries the info that uncaughtException still has to report.
     */
    static class CrashArgs {
        private CrashInfo crashInfo = null;
        private boolean appCrash = false;

        public void setCrashInfo(CrashInfo arg) {
            crashInfo = arg;
        }

        public boolean isAppCrash() {
            return appCrash;
        }

        public void setAppCrash(boolean isApp) {
            appCrash = isApp;
        }
    }
}
