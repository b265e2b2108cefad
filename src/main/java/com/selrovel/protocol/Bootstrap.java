/*
 * Process-wide singleton that wires up the push SDK on Android. onCreate installs the loggers,
 * builds a Transmission and a LogManager on one shared HandlerIoExecutor, and registers
 * network-change and tick receivers. It then starts a repeating alarm that broadcasts the tick and
 * subscribes the command receiver. Each tick calls heartbeat, which calls the transmission's
 * heartbeat and schedules log tasks. onDestroy removes the receivers and the alarm, then clears
 * the singleton so a later instance() builds a fresh one. onCreate must run before heartbeat, the
 * receivers or getTransmission, because the fields they use stay null until then.
 */
package com.selrovel.protocol;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.selrovel.protocol.android.AbstractExtension;
import com.selrovel.protocol.android.Extension;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.android.LWPAgent;
import com.selrovel.protocol.log.FileLogger;

import java.io.File;

import unnamed.AndroidLogger;
import unnamed.CommandReceiver;
import unnamed.DeviceInfo;
import unnamed.FileStore;
import unnamed.HandlerIoExecutor;
import unnamed.IoExecutor;
import unnamed.LogManager;
import unnamed.Logger2;
import unnamed.LoggerRegistry;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class Bootstrap {

    private static Bootstrap instance;

    /**
     * Lazily created under the class lock, while onDestroy sets the field back to null.
     */
    public static synchronized Bootstrap instance() {
        if (instance == null) {
            instance = new Bootstrap();
        }
        return instance;
    }

    private Bootstrap() {
    }

    /**
     * startKeepAlive and stopKeepAlive both build their intent from this action. It must hold the
     * same value for both, or cancel will not match the scheduled alarm.
     */
    public static String TICK = "tick";

    private AlarmManager alarmManager;

    private volatile boolean initialized = false;

    private Transmission transmission;

    private Context context;

    private LogManager logExecutor;

    private Logger2 logger;

    BroadcastReceiver networkChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the transmission created in onCreate, so a broadcast is only expected after
            // registration there.
            transmission.onChange(DeviceInfo.getNetworkState(context));
        }
    };

    public BroadcastReceiver keepAliveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            heartbeat();
        }
    };

    public void onCreate(Context context) {
        if (initialized) {
            throw new RuntimeException("LWP initialized");
        }
        DeviceInfo.setContext(context);
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        LoggerRegistry.setLogger(new AndroidLogger());
        FileLogger fileLogger = new FileLogger(context.getExternalFilesDir("logs"), "sdk");
        LoggerRegistry.install(fileLogger);

        IoExecutor ioExecutor = new HandlerIoExecutor();
        // Fetched before getExtension runs on the next line, so a failure inside it can be logged.
        // getExtension still checks for null.
        logger = LoggerRegistry.getLogger();
        // Host data is kept in hosts.txt under the app's internal files directory. The empty
        // braces create an anonymous subclass of FileStore.
        transmission = new Transmission(ioExecutor, getExtension(context), new FileStore(new File(context.getFilesDir(), "hosts.txt")) {});
        logExecutor = new LogManager(ioExecutor, transmission);
        logExecutor.addLogger(fileLogger);

        LWPAgent.setTransmission(transmission);
        context.registerReceiver(networkChange, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        context.registerReceiver(keepAliveReceiver, new IntentFilter(TICK));
        // Both receivers are registered before the alarm is scheduled, so the first tick, one
        // ALARM_INTERVAL from now, has a listener.
        startKeepAlive();
        LWP.subscribe("/push/lwp", new CommandReceiver(ioExecutor));
        CommandReceiver.register("log", logExecutor);

        logger.error("[Init] LWP created");

    }
    
    public void heartbeat() {
    	transmission.heartbeat();
        logExecutor.scheduleTasks();
    }

    /**
     * Loads the class named by the manifest meta-data key lwp.extension and builds it through its
     * (Context) constructor. If the key is missing or any reflection step fails, it falls back to
     * an extension reporting version 0.0.0 with a null token and uid.
     */
    private Extension getExtension(Context context) {
        try {
            String extensionClassName = getMetaData("lwp.extension");
            if (extensionClassName != null) {
                Class<? extends Extension> extensionClass = (Class<? extends Extension>) Class.forName(extensionClassName);
                return extensionClass.getConstructor(Context.class).newInstance(context);
            }
        } catch (Exception e) {
            if (logger != null) logger.logException("[Init] get extension error", e);
        }
        return new AbstractExtension(context) {
            @Override
            public String appVersion() {
                return "0.0.0";
            }

            @Override
            public String token() {
                return null;
            }

            @Override
            public String uid() {
                return null;
            }
        };
    }

    private String getMetaData(String name) {
        ApplicationInfo ai;
        String s = null;
        try {
            ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            // ai.metaData is null when the app declares no meta-data. The NullPointerException
            // that follows is not caught here, but getExtension's catch handles it and uses the
            // fallback.
            s = aBundle.getString(name);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return s;
    }


    private void startKeepAlive() {
        try {
            Intent intent = new Intent(TICK);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
            // SDK 19 and later use setRepeating and older releases use setInexactRepeating. Both
            // wake the device on wall-clock time, every ALARM_INTERVAL (5 minutes by default).
            if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Config.ALARM_INTERVAL, Config.ALARM_INTERVAL, pi);
            } else {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Config.ALARM_INTERVAL, Config.ALARM_INTERVAL, pi);
            }
        } catch (Exception e) {
            if (logger != null) logger.logException("[KeepAlive] start error", e);
        }
    }

    private void stopKeepAlive() {
        try {
            Intent intent = new Intent(TICK);
            // An equal intent with request code 0 matches the PendingIntent built in
            // startKeepAlive, so cancel removes that alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager.cancel(pi);
        } catch (Exception e) {
            if (logger != null) logger.logException("[KeepAlive] stop error", e);
        }
    }

    public void onDestroy() {
        if (transmission != null) {
            transmission.destroy();
        }
        // A non-null context means onCreate has run, so the alarm and both receivers exist to be
        // removed.
        if (context != null) {
            stopKeepAlive();
            context.unregisterReceiver(networkChange);
            context.unregisterReceiver(keepAliveReceiver);
        }
        // The next instance() call creates a new Bootstrap that needs onCreate again.
        instance = null;
    }

	public Transmission getTransmission() {
		return transmission;
	}
	

}
