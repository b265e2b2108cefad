/*
 * Holds the components of the analytics runtime and builds them in two phases that must run in
 * order. The constructor keeps the Android context and app key, init() creates configuration,
 * storage and upload-trigger objects, and initComponents() reads those to set up native loading,
 * device info, sending, buffering and scheduling. Components receive this object and reach one
 * another through its getters, so a getter returns null until the phase that builds its object has
 * run. onResume and onPause start and stop upload work around the host lifecycle, dispose() closes
 * storage, and reset() drops most references so init() can build them again.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class AppRuntime {

    private String appKey = "";
    private DeviceInfo3 envConfig = null;
    private SessionInfo sysConfig = null;
    private SessionEvent networkTimeUtils = null;
    private SessionHelper sessionHelper = null;
    private FeatureSwitches featureSwitches = null;
    private PersistentConfigFactory storageProvider = null;
    private TaskMonitor taskMonitor = null;
    private DataCache dataCache = null;
    private StatsBufferManager bufferManager = null;
    private TaskScheduler taskScheduler = null;
    private CrashHandler uploadScheduler = null;
    private NetworkTrafficMonitor eventHelper = null;
    private MacAddressHelper deviceInfo = null;
    private boolean initialized = false;
    private Context context = null;
    private EventQueue exceptionReporter = null;
    private UploadTrigger uploadTrigger = null;
    private UploadManager delayUploadTimer = null;
    private DataUploader componentFactory = null;
    private Sender sender = null;
    private BuildInfo buildInfo = null;
    private EnvironmentChecker urlReporter = null;
    private ConfigManager eventBus = null;
    private boolean started = false;
    private Collector collector = null;
    private CookieHelper monitor = null;
    private ModuleStub recorder = null;
    private PageRuntimeInfo runtimeInfo = null;
    private PageTracker pageTracker = null;
    private EventRecorder eventRecorder = null;
    private NetworkDetector networkDetector = null;

    /**
     * Only stores its arguments, so init() must run before logBuildInfo or initComponents, which
     * both dereference featureSwitches.
     */
    public AppRuntime(Context environment, String appKey) {
        context = environment;
        this.appKey = appKey;
    }

    /**
     * Logs the version from the BuildInfo loaded by init(), or a fixed version string when none
     * was found, at level 1 in debug mode, and logs the upload endpoint at level 2 when request
     * logging is on.
     */
    public void logBuildInfo() {
        if (featureSwitches.isDebug()) {
            loadBuildInfo();
            if (buildInfo != null) {
                Logger3.info(1, "BuildInfo", buildInfo.getVersionInfo());
            } else {
                Logger3.info(1, "BuildInfo", "Version(1.3.9_m2)");
            }
        }
        if (featureSwitches.isRequestLogEnabled()) {
            Logger3.info(2, "RequestUrl(Upload)", "http://analytics.example/rest/ur");
        }
    }

    /**
     * Order matters here: sysConfig gets its path and app key before PersistentConfigFactory reads
     * its storage name, and uploadTrigger exists before it is handed to the CrashHandler.
     */
    public void init() {
        exceptionReporter = new EventQueue(this);
        urlReporter = new EnvironmentChecker(this);
        buildInfo = loadBuildInfo();
        sysConfig = new SessionInfo();
        // The path is the fixed folder name joined to the package name with the platform
        // separator, e.g. .UTSystemConfig/com.example.app on Android.
        sysConfig.setConfigPath(".UTSystemConfig" + File.separator + context.getPackageName());
        sysConfig.setAppKey(appKey);
        featureSwitches = new FeatureSwitches(this);
        storageProvider = new PersistentConfigFactory(context, appKey, sysConfig.getStorageName());
        uploadTrigger = new UploadTrigger(this);
        uploadScheduler = new CrashHandler(this);
        uploadScheduler.setTrigger(uploadTrigger);
        delayUploadTimer = new UploadManager(this);
        monitor = new CookieHelper(this);
        recorder = new ModuleStub(this);
        runtimeInfo = new PageRuntimeInfo(this);
        pageTracker = new PageTracker();
        eventRecorder = new EventRecorder(this);
        networkDetector = new NetworkDetector(context);
        initialized = true;
    }

    /**
     * Second setup phase; it needs init() first because it reads featureSwitches, sysConfig,
     * urlReporter and storageProvider.
     */
    public void initComponents() {
        if (!featureSwitches.isDebug()) {
            Log.i("TBSEngine", "TBSEngine:If you need to view the log, please call TBS.turnDebug() after SetEnvironment.");
        }
        // Native support is switched off when no loader comes back; when a loader exists but fails
        // to load, it is switched off only in debug mode, and otherwise only an error is logged.
        SoManager.SoLoader lsr = SoManager.getInstance(context).load();
        if (lsr != null) {
            if (lsr.isLoaded()) {
                Logger3.info(1, "TBSEngine", "SOManager validate and load success.");
            } else {
                Log.e("TBSEngine", "SOManager validate and load fail(Please copy armeabi,x86,mips folders to libs or copy so folder to assets).");
                if (featureSwitches.isDebug()) {
                    sysConfig.setNativeEnabled(false);
                }
            }
        } else {
            sysConfig.setNativeEnabled(false);
        }

        if (featureSwitches.isRequestLogEnabled()) {
            urlReporter.validateEnvironment();
            urlReporter.validateApplicationContext();
        }

        envConfig = DeviceManager.getDeviceInfo(context);

        collector = new Collector(this);

        this.sessionHelper = new SessionHelper();
        // Sender is built before StatsBufferManager, whose buffers save their packages through
        // getSender().
        sender = new Sender(storageProvider, sysConfig);
        componentFactory = DataUploader.create(this);
        eventHelper = new NetworkTrafficMonitor();
        deviceInfo = new MacAddressHelper(context);
        this.dataCache = new DataCache();
        bufferManager = new StatsBufferManager(this);
        taskScheduler = new TaskScheduler(this);
        taskMonitor = new TaskMonitor(this);
        // The event bus is created after the task scheduler because registerListeners adds the
        // scheduler to it, and all listeners are registered before the scheduler starts.
        eventBus = new ConfigManager(this);
        registerListeners();
        taskScheduler.start();
    }

    private void registerListeners() {
        eventBus.addBusiness(taskScheduler);
        eventBus.addBusiness(new ActivityListener(this));
        eventBus.addBusiness(new NetworkListener(this));
        eventBus.addBusiness(new LifecycleListener(this));
        eventBus.addBusiness(new CrashListener(this));
    }

    /**
     * Installs the upload scheduler only when uploads are neither disabled nor local-only and it
     * has not started, then sets the trigger again after install. A delayed upload is scheduled on
     * every resume while native support is on and the interval is positive; the null check covers
     * a timer cleared by reset().
     */
    public void onResume() {
        if (!getSysConfig().isUploadDisabled() && !sysConfig.isLocalOnly() && !uploadScheduler.isStarted()) {
            uploadScheduler.install(context);
            uploadScheduler.setTrigger(uploadTrigger);
        }
        if (sysConfig.isNativeEnabled() && (delayUploadTimer != null) && (sysConfig.getDelayInterval() > 0)) {
            delayUploadTimer.schedule(sysConfig.getDelayInterval());
        }
        started = true;
    }

    /**
     * Stops the event bus and pauses the uploader, which reset() sets to null.
     */
    public void onPause() {
        eventBus.stop();
        if (componentFactory != null) {
            componentFactory.pause();
        }
    }

    /**
     * Stops the task scheduler first, then closes the common config if one exists and resets the
     * storage provider; the fields stay set, so reset() is a separate step.
     */
    public void dispose() {
        taskScheduler.stop();
        if (storageProvider.getCommonConfig() != null) {
            storageProvider.getCommonConfig().close();
        }
        storageProvider.reset();
    }

    /**
     * Keeps context, appKey, started, networkTimeUtils and the monitor, recorder, page,
     * event-recorder, network-detector, collector and MAC helper objects until init() or
     * initComponents() replaces them. It neither stops the scheduler nor closes storage; dispose()
     * does that.
     */
    public void reset() {
        exceptionReporter = null;
        sender = null;
        componentFactory = null;
        delayUploadTimer = null;
        taskMonitor = null;
        taskScheduler = null;
        bufferManager = null;
        dataCache = null;
        eventHelper = null;
        envConfig = null;
        uploadScheduler = null;
        uploadTrigger = null;
        sessionHelper = null;
        eventBus = null;
        storageProvider = null;
        featureSwitches = null;
        sysConfig = null;
        buildInfo = null;
        urlReporter = null;
        initialized = false;
    }

    /**
     * Loads a build class by name through reflection and creates it with its public no-argument
     * constructor; a missing class or failed construction yields null, while a class that is not a
     * BuildInfo throws ClassCastException, which is not caught.
     */
    private BuildInfo loadBuildInfo() {
        String buildClassPath = "com.taobao.statistic.Build";
        if (!StringUtils.isEmpty(buildClassPath)) {
            try {
                Class<?> buildObject = Class.forName(buildClassPath);
                return (BuildInfo)buildObject.newInstance();
            } catch (ClassNotFoundException e) {
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            }
        }
		return null;
    }

    public SessionInfo getSysConfig() {
        return sysConfig;
    }

    /**
     * Null until initComponents() runs and again after reset().
     */
    public DeviceInfo3 getEnvConfig() {
        return envConfig;
    }

    public UploadManager getDelayUploadTimer() {
        return delayUploadTimer;
    }

    public StatsBufferManager getBufferManager() {
        return bufferManager;
    }

    public EventQueue getExceptionReporter() {
        return exceptionReporter;
    }

    public UploadTrigger getUploadTrigger() {
        return uploadTrigger;
    }

    public CrashHandler getUploadScheduler() {
        return uploadScheduler;
    }
    
    public Context getContext() {
        return context;
    }

    public NetworkTrafficMonitor getEventHelper() {
        return eventHelper;
    }

    public DataUploader getComponentFactory() {
        return componentFactory;
    }

    public FeatureSwitches getFeatureSwitches() {
        return featureSwitches;
    }

    public TaskScheduler getTaskScheduler() {
        return taskScheduler;
    }

    public TaskMonitor getTaskMonitor() {
        return taskMonitor;
    }

    /**
     * Null until setNetworkTimeUtils is called; reset() leaves it untouched.
     */
    public SessionEvent getNetworkTimeUtils() {
        return networkTimeUtils;
    }

    public DataCache getDataCache() {
        return dataCache;
    }

    public Sender getSender() {
        return sender;
    }

    public EnvironmentChecker getUrlReporter() {
        return urlReporter;
    }

    public CookieHelper getMonitor() {
        return monitor;
    }

    public PersistentConfigFactory getStorageProvider() {
        return storageProvider;
    }

    public void setNetworkTimeUtils(SessionEvent networkTimeUtils) {
        this.networkTimeUtils = networkTimeUtils;
    }

    public ConfigManager getEventBus() {
        return eventBus;
    }

    public Collector getCollector() {
        return collector;
    }

    public SessionHelper getSessionHelper() {
        return sessionHelper;
    }

    public PageRuntimeInfo getRuntimeInfo() {
        return runtimeInfo;
    }

    public PageTracker getPageTracker() {
        return pageTracker;
    }

    public EventRecorder getEventRecorder() {
        return eventRecorder;
    }

    public NetworkDetector getNetworkDetector() {
        return networkDetector;
    }
}
