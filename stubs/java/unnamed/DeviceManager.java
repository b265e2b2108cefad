package unnamed;

import android.content.Context;

/** Stand-in for the usertrack SDK's device information source (outside code that can't be had). */
public class DeviceManager {

    public static DeviceInfo3 getDeviceInfo(Context context) {
        return new DeviceInfo3();
    }
}
