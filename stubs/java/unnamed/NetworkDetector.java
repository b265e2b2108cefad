package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Stand-in for the usertrack SDK's network probe (outside code that can't be had): hands the access type on. */
public class NetworkDetector {

    private Context context;
    private UploadManager status;

    public NetworkDetector(Context context) {
        this.context = context;
    }

    public void setConnectionStatus(UploadManager status) {
        this.status = status;
    }

    public void detect() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (status != null) {
            status.setAccessInfo(info == null ? null : info.getTypeName(), info == null ? null : info.getSubtypeName());
        }
    }
}
