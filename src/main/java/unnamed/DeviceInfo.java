/*
 * Static helpers that report facts about the running app, the device and the current network,
 * keeping a context and two lazily built strings in static fields. getAppVersion and getVhost read
 * from the context set through setContext and fall back to a default or null without it.
 * getNetworkState uses the context passed in, or the static one when that is null. For cellular
 * links it maps the telephony type through getNetworkTypeName and getNetworkGeneration to fill a
 * Network.State. getVersionName, getVersionCode and buildDeviceInfo use only the Context they are
 * given.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.telephony.TelephonyManager;

import com.selrovel.protocol.network.Network;

import java.util.Locale;
import java.util.Random;

@TargetApi(9)
public class DeviceInfo {

    /**
     * Set by setContext. Until then getAppVersion returns defaultAppVersion, getVhost returns
     * null, and getNetworkState with a null argument returns its initial "none" state.
     */
    private static Context appContext;

    /**
     * Taken once when the class loads and used to seed the Random in getDeviceId. The id's
     * two-digit suffix therefore depends on load time, not on when the id is first asked for.
     */
    private final static long launchTime = System.currentTimeMillis();

    /**
     * Both caches are filled on the first call of the matching getter and then reused for the life
     * of the process.
     */
    private static String cachedDeviceId = null;
    private static String cachedUserAgent = null;
    /**
     * Returned by getAppVersion when no context has been set or the package lookup fails.
     */
    static String defaultAppVersion = "0.0.0";

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Built once and cached. For example, version 2.3.1, model X, release 10 and locale en_US give
     * "android 2.3.1 (1.0.0;X;10;en_US)". Because of the cache, a later setContext does not change
     * the version already built in.
     */
    public static String getUserAgent() {
        if (cachedUserAgent == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("android ");
            sb.append(getAppVersion());
            sb.append(" (");
            sb.append("1.0.0").append(";");
            sb.append(Build.MODEL).append(";");
            sb.append(Build.VERSION.RELEASE).append(";");
            sb.append(Locale.getDefault().toString()).append(")");
            cachedUserAgent = sb.toString();
        }
        return cachedUserAgent;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads versionName for this app's own package through the static context, not through a
     * context argument.
     */
    public static String getAppVersion() {
        if (DeviceInfo.appContext == null) {
            return defaultAppVersion;
        }
        try {
            PackageInfo pi = DeviceInfo.appContext.getPackageManager().getPackageInfo(
                    DeviceInfo.appContext.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return defaultAppVersion;
    }

    /**
     * Returns the "lwp.vhost" string from the application's manifest meta-data. It gives null when
     * there is no context, no meta-data bundle or no such key, or when anything throws.
     */
    public static String getVhost() {
        if (DeviceInfo.appContext != null) {
            try {
                Bundle meta = appContext.getApplicationInfo().metaData;
                if (meta != null) {
                    return meta.getString("lwp.vhost");
                }
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Builds a 15-character id: the last 7 digits of the current millisecond clock, the first 6
     * characters of the trimmed model padded with '0', and a 2-character number from 0 to 99. For
     * example, a clock ending in 0123456, model "Pix" and a draw of 5 give "0123456Pix00050". The
     * context argument is not read.
     */
    public static String getDeviceId(final Context context) {
        if (cachedDeviceId == null) {
            StringBuilder builder = new StringBuilder();
            long time = System.currentTimeMillis();
            String timeString = Long.toString(time);
            builder.append(timeString.substring(timeString.length() - 7));
            String model = Build.MODEL.trim();
            while (model.length() < 6) {
                model += "0";
            }
            builder.append(model.substring(0, 6));
            // nextInt(100) gives 0 to 99, and a single digit is padded on the right, so 5 becomes
            // "50", not "05".
            String temp = Integer.toString(new Random(launchTime).nextInt(100));
            while (temp.length() < 2) {
                temp += "0";
            }
            builder.append(temp);
            cachedDeviceId = builder.toString();
        }
        return cachedDeviceId;
    }

    /**
     * Starts from type OTHER named "none" and overwrites fields only as data becomes available.
     * connected becomes true whenever an active network exists. Any Throwable from the system
     * services leaves the fields set up to that point.
     */
    public static Network.State getNetworkState(Context ctx) {
        Network.State state = new Network.State(Network.Type.OTHER, "none");

        if (ctx == null) {
            ctx = appContext;
        }
        if (ctx != null) {
            ConnectivityManager cm = null;
            try {
                cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                state.connected = (networkInfo != null);
                if (networkInfo != null) {
                    int nType = networkInfo.getType();
                    // Every active network that is not Wi-Fi, cellular or not, is described by the
                    // telephony network type. For Wi-Fi, the name is the SSID exactly as WifiInfo
                    // reports it.
                    if (ConnectivityManager.TYPE_WIFI != nType) {
                        TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                        int type = telManager.getNetworkType();
                        state.name = getNetworkTypeName(type);
                        state.type = Network.Type.parse(getNetworkGeneration(type));
                    } else {
                        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager != null) {
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            state.name = wifiInfo.getSSID();
                        }
                        state.type = Network.Type.WIFI;
                    }
                }
            } catch (Throwable ex) {
            }
        }
        return state;
    }

    /**
     * Maps a TelephonyManager network type constant to a display name. A value not listed, for
     * example 99, becomes "Other_99".
     */
    public static String getNetworkTypeName(int type) {
        String typeName;
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                typeName = "CDMA_1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                typeName = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                typeName = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                typeName = "CDMA_eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                typeName = "CDMA_0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                typeName = "CDMA_A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                typeName = "CDMA_B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                typeName = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                typeName = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                typeName = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                typeName = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                typeName = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                typeName = "iDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                typeName = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                typeName = "UMTS";
                break;
            default:
                typeName = (new StringBuilder()).append("Other_").append(type).toString();
                break;
        }
        return typeName;
    }

    /**
     * Groups the same constants into "2G", "3G" or "4G". Any other value becomes "xG_" plus the
     * number, for example "xG_99". The result is the string getNetworkState passes to
     * Network.Type.parse.
     */
    public static String getNetworkGeneration(int networkType) {
        String generation;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                generation = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                generation = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                generation = "4G";
                break;
            default:
                generation = (new StringBuilder()).append("xG_").append(networkType).toString();

                break;
        }
        return generation;
    }


    /**
     * Joins OS release, model, getVersionName(context) and the stored user id into one
     * slash-separated line. The %d conversion needs getUserId to return an integral value, or
     * String.format throws.
     */
    public static String buildDeviceInfo(Context context){
        String info = String.format("Android Version:%s/Phone:%s/Zhuoji Version:%s/UserID:%d", Build.VERSION.RELEASE,
                Build.MODEL, getVersionName(context), AppPreferences.getInstance(context).getUserId());
        return info;
    }

    /**
     * Unlike getAppVersion, this uses the given context and returns "" rather than null when the
     * name is empty or missing. It also returns "" when the lookup throws, including on a null
     * context.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the package's versionCode, or 0 when the package manager reports the package as not
     * found.
     */
    public static int getVersionCode(Context context) {
        int i = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            i = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return i;
    }
}
