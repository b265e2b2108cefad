/*
 * Global, mostly mutable settings for the push client: server URL templates, SDK version, timing
 * values in milliseconds, the I/O mode and logging switches.
 */
package com.selrovel.protocol;

import android.annotation.TargetApi;
import android.os.Build;

import com.selrovel.protocol.connection.Connection;
import com.selrovel.protocol.log.FileLogger;

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class Config {
	/**
	 * String.format template taking four %s values in query order: sdk, appkey, ver, uid.
	 */
	public static final String VIP_URI_0 = "http://vip.push.example/lws?sdk=%s&appkey=%s&ver=%s&os=android&uid=%s";
    /**
     * Variant taking three %s values in order: sdk, vhost, uid.
     */
    public static final String VIP_URI_1 = "http://vip.push.example/lws?sdk=%s&vhost=%s&os=android&uid=%s";
    public static final String SDK_VERSION = "1.0.0";

    /**
     * ALARM_INTERVAL is read when startKeepAlive schedules the alarm, so changing it later does
     * not alter an alarm already running.
     */
    public static long ALARM_INTERVAL = TimeUnit.MINUTES.toMillis(5); // 5min
    public static long MAY_DIE_WAIT = TimeUnit.SECONDS.toMillis(90); // 90s
    public static long REQUEST_TIMEOUT = TimeUnit.MINUTES.toMillis(2); // 2min
    public static long SOCKET_TIMEOUT = TimeUnit.MINUTES.toMillis(12); // 12min
    public static long REGISTER_TIMEOUT = TimeUnit.MINUTES.toMillis(2); // 2min

    public static Connection.IOType IO_TYPE = Connection.IOType.BIO;

    public static boolean KEEP_ALIVE = true;
    public static FileLogger.Level FILE_LOG_LEVEL = FileLogger.Level.INFO;
    public static boolean FILE_LOG_PRINT_TRACE = false;
    public static boolean UPLOAD_LOG = false;
    public static String _UID ="";

    //bulk最大数值
    public static int BUNDLE_MAX = 40000;
}
