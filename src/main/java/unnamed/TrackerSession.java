/*
 * Manages one tracking session per resource identifier. A static list of registered identifiers
 * lets register reject duplicates and any identifier that is not made only of ASCII letters. An
 * empty or null identifier is accepted but not recorded. The expected order is register, then
 * setEnvironment, then start, then destroy. setEnvironment stores the context and builds and
 * initializes the runtime. start runs the startup chain and, on success, resumes the runtime and
 * records the running status and a start count in persistent config. destroy tears the runtime
 * down, records a stopped status and releases the identifier.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.taobao.statistic.APPSTATUS;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TrackerSession
{
    /**
     * Static, so the list is shared by every session in the process.
     */
    private static ArrayList<String> identifiers = new ArrayList<String>();
    /**
     * matches() requires the whole string to be letters, so "abc" passes and "ab1" fails.
     */
    private static Pattern identifierPattern = Pattern.compile("[a-zA-Z]+");

    private boolean started;
    private AppRuntime runtime;
    private Context context;
    private String identifier;

    private TrackerSession(String resourceIdentifier)
    {
        this.started = false;
        this.runtime = null;
        this.context = null;
        this.identifier = "";
        this.identifier = resourceIdentifier;
    }

    public static TrackerSession register(String resourceIdentifier)
    {
        // Duplicates are checked first. A null identifier is not in the list, so it reaches the
        // empty check and gets a session without being recorded.
        if (identifiers.contains(resourceIdentifier))
        {
            Log.e("ResourceIdentifier already exists", "Check that there is no normal exit Usertrack (uninit) or multiple calls SetEnvironment methods(resourceIdentifier not changed).");
        }
        else if (StringUtils.isEmpty(resourceIdentifier))
        {
            return new TrackerSession(resourceIdentifier);
        }
        else
        {
            Matcher m = identifierPattern.matcher(resourceIdentifier);
            if (m.matches())
            {
                identifiers.add(resourceIdentifier);
                return new TrackerSession(resourceIdentifier);
            }
            else
            {
                Log.e("ResourceIdentifier Error", "Resource identifier can only be letters.");
            }
        }

        return null;
    }

    static void unregister(String resourceIdentifier)
    {
        if (identifiers.contains(resourceIdentifier))
        {
            identifiers.remove(resourceIdentifier);
        }
    }

    boolean start()
    {
        // Returns false without doing anything if already started or if setEnvironment has not
        // supplied a context.
        if (!this.started && this.context != null && this.runtime != null)
        {
            this.runtime.logBuildInfo();
            this.runtime.initComponents();
            PersistentConfig persistentConfig;

            // If the runtime is not ready, only a log line is written and the runtime is kept, so
            // start can be retried.
            if (this.runtime.getRuntimeInfo().isReady())
            {
                if (new StartupChain(this.runtime, new UserTrackApi.InitFinishListener()
                {
                    @Override
                    public void onInitFinish(int resultCode)
                    {
                        PersistentConfig persistentConfig;
                        // A non-zero result code is saved as the failure status with the code
                        // appended in parentheses.
                        if (TrackerSession.this.runtime != null && resultCode != 0)
                        {
                            persistentConfig = TrackerSession.this.runtime.getStorageProvider().getCommonConfig();
                            if (persistentConfig != null)
                            {
                                persistentConfig.putString("APP_STATUS", String.format("%s(%d)", new Object[]{APPSTATUS.INIT_USERTRACK_SDK_FAIL.toString(), Integer.valueOf(resultCode)}));
                                persistentConfig.commit();
                            }
                        }

                        if (TrackerSession.this.runtime != null && TrackerSession.this.runtime.getFeatureSwitches() != null)
                        {
                            if (resultCode == 0)
                            {
                                Logger3.info(1, "TBSEngine(init)", "ResultCode:" + resultCode);
                            }
                            else
                            {
                                Logger3.error(1, "TBSEngine(init)", "ResultCode:" + resultCode);
                            }
                        }
                    }
                }).run())
                {
                    this.runtime.onResume();
                    this.started = true;
                    persistentConfig = this.runtime.getStorageProvider().getCommonConfig();
                    if (persistentConfig != null)
                    {
                        persistentConfig.putString("APP_STATUS", APPSTATUS.RUNNING.toString());
                        // Counts successful starts; a stored 4 becomes 5.
                        persistentConfig.putInt("D_START", persistentConfig.getInt("D_START") + 1);
                        persistentConfig.commit();
                    }

                    return true;
                }

                // After a failed chain the runtime and context are cleared, so setEnvironment must
                // be called again before another start.
                this.runtime.dispose();
                this.runtime.reset();
                this.runtime = null;
                this.started = false;
                this.context = null;
            }
            else
            {
                Logger3.info(1, "TBSEngine(init)", "ResultCode(init):-1");
            }
        }

        return false;
    }

    /**
     * A new runtime is built only when setEnvironment accepts a context, so a held runtime is
     * never replaced.
     */
    private void initRuntime(Context environment)
    {
        this.runtime = new AppRuntime(environment, this.identifier);
        this.runtime.init();
    }

    void destroy()
    {
        // Teardown runs only after a successful start: close the runtime info, stop the event bus,
        // run the terminate chain, record the status, pause, then dispose and reset.
        if (isStarted())
        {
            this.runtime.getRuntimeInfo().close();
            this.runtime.getEventBus().stop();
            new TerminateChain(this.runtime).run();

            PersistentConfig persistentConfig = this.runtime.getStorageProvider().getCommonConfig();
            String oldStatus = "";
            if (persistentConfig != null)
            {
                oldStatus = persistentConfig.getString("APP_STATUS");
            }
            // A crashed or init-failed status is kept rather than overwritten with stopped.
            if (!oldStatus.equals(APPSTATUS.CRASHED.toString()) && !oldStatus.equals(APPSTATUS.INIT_USERTRACK_SDK_FAIL.toString()) && persistentConfig != null)
            {
                persistentConfig.putString("APP_STATUS", APPSTATUS.STOPPED.toString());
                persistentConfig.commit();
            }
            this.runtime.onPause();

            this.runtime.dispose();
            this.runtime.reset();
        }

        // The identifier is released even if the session never started, so it can be registered
        // again. Afterwards start returns false because the context is null.
        if (identifiers.contains(this.identifier))
        {
            identifiers.remove(this.identifier);
        }

        this.context = null;
        this.runtime = null;
        this.started = false;
        unregister(this.identifier);
        this.identifier = null;
    }

    void setEnvironment(Context environment)
    {
        // Ignored while a context is already held. A null context is only logged.
        if (this.context == null)
        {
            if (environment == null)
            {
                Log.e("SetEnvironment", "TBSEngine:Fail(context is null).");
            }
            else
            {
                this.context = environment;
                initRuntime(environment);
            }
        }
    }

    AppRuntime getRuntime()
    {
        return runtime;
    }

    boolean isStarted()
    {
        return started;
    }
}
