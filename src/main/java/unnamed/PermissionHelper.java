/*
 * Reads the app's declared permissions from PackageManager and answers whether specific
 * permissions are granted to this package. init stores a shared instance. getInstance returns that
 * instance, or builds a new unshared helper when init has not run.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

public class PermissionHelper {
    private Context context;
    private PackageInfo packageInfo;
    private ArrayList<String> permissionList;
    public static PermissionHelper instance;

    public static void init(Context context) {
        instance = new PermissionHelper(context);
    }

    public static PermissionHelper getInstance(Context context) {
        // Without init, each call builds a new helper and reloads package info. The result is not
        // stored in instance.
        return instance == null ? new PermissionHelper(context) : instance;
    }

    public PermissionHelper(Context mContext) {
        this.context = mContext;
        loadPermissions();
    }

    private void loadPermissions() {
        try {
            // GET_PERMISSIONS fills requestedPermissions. On NameNotFoundException, packageInfo
            // and permissionList both stay null.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            permissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                permissionList.add(permissions[i]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isSupported(Context context) {
        boolean isSupport = true;
        return isSupport;
    }

    public boolean hasRecordAudioPermission() {
        return hasPermission(Manifest.permission.RECORD_AUDIO);
    }

    public boolean isXiaomiDevice() {
        // Runs a case-insensitive substring test for "mi" on Build.MODEL, so any model name
        // containing those two letters matches.
        return !TextUtils.isEmpty(Build.MODEL) && Build.MODEL.toLowerCase().contains("mi");
    }

    public boolean hasContactsPermission() {
        return hasPermission(Manifest.permission.READ_CONTACTS);
    }

    private boolean hasPermission(String permission) {
        // Asks PackageManager for this package's current grant state instead of using the list
        // loaded in the constructor.
        int isHave = context.getPackageManager().checkPermission(permission, context.getPackageName());
        return isHave == PackageManager.PERMISSION_GRANTED;
    }
}
