/*
 * Checks the host app's manifest entries and naming choices, and logs advice through Logger3 at
 * level 1. validateEnvironment reads the package's requested permissions and declared services
 * once, and passes that PackageInfo to both the permission check and the service check. A missing
 * required permission also clears the runtime's permissions-valid flag. The page-name,
 * control-name and Application-context checks do not depend on the others and only log.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.taobao.statistic.CT;

/**
 * 用户环境变量检测，包括：Permission、Services、Application Context等
 */
public class EnvironmentChecker {
    private AppRuntime runtime = null;

    public EnvironmentChecker(AppRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * 环境变量检测
     */
    public void validateEnvironment() {
        if (runtime != null && runtime.getContext() != null) {
            Context context = runtime.getContext();
            if (context != null) {
                // Any failed lookup (no runtime, Context, PackageManager or package entry) skips
                // both checks without logging advice.
                PackageManager pm = runtime.getContext().getPackageManager();
                if (pm != null) {
                    PackageInfo pi = null;
                    try {
                        // Both flags are requested in one call so the permission and service
                        // checks can share a single PackageInfo.
                        pi = pm.getPackageInfo(context.getPackageName(),
                                PackageManager.GET_PERMISSIONS
                                        | PackageManager.GET_SERVICES);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (pi != null) {
                        validatePermissions(pi);
                        validateServices(pi);
                    }
                }
            }
        }
    }

    private void validatePermissions(PackageInfo pi) {
        if (pi != null) {
            // Android leaves requestedPermissions null when the manifest requests none; nothing is
            // logged then and validity is not changed.
            String[] pInfos = pi.requestedPermissions;
            if (pInfos != null) {
                boolean hI = false;
                boolean hANS = false;
                boolean hRPS = false;
                boolean hGT = false;
                boolean hWES = false;
                // Each permission is matched by exact string, and each missing one gets its own
                // log line below.
                for (String pInfo : pInfos) {
                    if (pInfo.equals("android.permission.INTERNET")) {
                        hI = true;
                    }
                    if (pInfo.equals("android.permission.ACCESS_NETWORK_STATE")) {
                        hANS = true;
                    }
                    if (pInfo.equals("android.permission.READ_PHONE_STATE")) {
                        hRPS = true;
                    }
                    if (pInfo.equals("android.permission.GET_TASKS")) {
                        hGT = true;
                    }
                    if (pInfo
                            .equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        hWES = true;
                    }
                }
                if (!hI) {
                    Logger3
                            .info(1,
                                    "PermissionsLabelValidate",
                                    "Please add in AndroidManifest.xml"
                                            + "<uses-permission android:name=\"android.permission.INTERNET\"></uses-permission>");
                }
                if (!hANS) {
                    Logger3
                            .info(1,
                                    "PermissionsLabelValidate",
                                    "Please add in AndroidManifest.xml"
                                            + "<uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\"></uses-permission>");
                }
                if (!hRPS) {
                    Logger3
                            .info(1,
                                    "PermissionsLabelValidate",
                                    "Please add in AndroidManifest.xml"
                                            + "<uses-permission android:name=\"android.permission.READ_PHONE_STATE\"></uses-permission>");
                }
                if (!hGT) {
                    Logger3
                            .info(1,
                                    "PermissionsLabelValidate",
                                    "Please add in AndroidManifest.xml"
                                            + "<uses-permission android:name=\"android.permission.GET_TASKS\"></uses-permission>");
                }
                if (!hWES) {
                    Logger3
                            .info(1,
                                    "PermissionsLabelValidate",
                                    "Please add in AndroidManifest.xml"
                                            + "<uses-permission android:name=\"android.permission.WRITE_EXTERNAL_STORAGE\"></uses-permission>");
                }
                // Only INTERNET, ACCESS_NETWORK_STATE, WRITE_EXTERNAL_STORAGE and GET_TASKS affect
                // validity; a missing READ_PHONE_STATE is only logged. The flag is only ever set
                // to false here, never back to true.
                if (!hI || !hANS || ((!hWES) | (!hGT))) {
                    runtime.getRuntimeInfo().setPermissionsValid(false);
                }
            }
        }
    }

    private void validateServices(PackageInfo pi) {
        if (pi != null) {
            ServiceInfo[] sInfos = pi.services;
            if (sInfos != null) {
                boolean hasService = false;
                String serviceInfo = "";
                boolean isRemote = false;
                // If both class names are declared, the later entry decides serviceInfo, while
                // isRemote becomes true if any matching entry runs in a process ending in
                // "utremote".
                for (ServiceInfo si : sInfos) {
                    if (si.name.equals("com.taobao.statistic.Yolanda")
                            || si.name.equals("com.taobao.statistic.module.data.Yolanda")) {
                        hasService = true;
                        serviceInfo = si.name;
                        if (si.processName != null
                                && si.processName.trim().toLowerCase()
                                .endsWith("utremote")) {
                            isRemote = true;
                        }
                        if (StringUtils.isEmpty(serviceInfo)) {
                            serviceInfo = "";
                        }
                    }
                }
                // Advice is logged when no matching service is declared, when the last match uses
                // the shorter class name, or when no match runs in a process ending in "utremote".
                // Example: the longer name declared with process ":utremote" logs nothing.
                if (!hasService
                        || serviceInfo.equals("com.taobao.statistic.Yolanda")
                        || !isRemote) {
                    Logger3
                            .info(1,
                                    "ServiceLabelValidate",
                                    "In AndroidManifest.xml update background data service configuration "
                                            + "<service"
                                            + "android:name=\""
                                            + "com.taobao.statistic.module.data.Yolanda"
                                            + "\" android:process=\""
                                            + ":utremote" + "\" ></service>"
                                            + ".Upload the data used to exit through the back-office services");
                }
            }
        }
    }

    /**
     * 页面名校验：
     * 页面名不应以“view”、"layout"、 “activity”、 "page"、"null"结尾（比如：MyselfView...）
     *
     * @param pageName 页面名称
     */
    public void validatePageName(String pageName) {
        if (!StringUtils.isEmpty(pageName)) {
            String oldValue = pageName;
            // The comparison is trimmed and case-insensitive, so "HomeView " matches "view"; the
            // log message shows the name exactly as given.
            String s = pageName.trim().toLowerCase();
            if (s.endsWith("view") || s.endsWith("activity")
                    || s.endsWith("page") || s.endsWith("layout")
                    || s.endsWith("null")) {
                Logger3
                        .info(1, "Advice", String.format(
                                "(%s)The page name should not end with view,activity,page,null or layout",
                                oldValue));
            }
        }
    }

    /**
     * 控件名检查：
     * 控件名不应以"-"或"null"结尾，也不应包含CT类中定义的值
     *
     * @param controlName 控件名称
     */
    public void validateControlName(String controlName) {
        if (!StringUtils.isEmpty(controlName)) {
            String oldValue = controlName;
            String s = controlName.trim().toLowerCase();
            // Only the first rule that matches logs anything; a name ending in "-" or "null" is
            // never checked against CT.
            if (s.endsWith("-")) {
                Logger3
                        .info(1, "Advice", String.format(
                                "(%s)The control name should not end with '-'.",
                                oldValue));
            } else if (s.endsWith("null")) {
                Logger3
                        .info(1, "Advice", String.format(
                                "(%s)The control name should not end with \"null\".",
                                oldValue));
            } else {
                // Each CT constant's toString is matched as a case-insensitive substring; the loop
                // returns at the first hit, so at most one advice line is written.
                for (CT ct : CT.values()) {
                    if (s.contains(ct.toString().toLowerCase())) {
                        Logger3
                                .info(1,
                                        "Advice",
                                        String.format(
                                                "(%s)The control name should not include the value of the definition in CT class",
                                                oldValue));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Application Context检测
     */
    public void validateApplicationContext() {
        // A non-Application Context only triggers advice. runtime must be non-null here, because
        // unlike validateEnvironment this method does not check it.
        if (runtime.getContext() != null
                && (!(runtime.getContext() instanceof Application))) {
            Logger3
                    .info(1,
                            "Advice",
                            "Had better use Application level of Context as a parameter for setEnvironment method(Otherwise part of the check is not valid[Exp:ServiceLabel dynamic check]).");
        }
    }
}
