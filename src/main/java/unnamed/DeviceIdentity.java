/*
 * Static helpers that return device identifiers. getDeviceId delegates to DeviceIdUtil, and the
 * IMEI and MEID lookups return a fixed string of zeros when DeviceManager gives no device info.
 */
package unnamed;

import android.content.Context;

public class DeviceIdentity {
	public static String getDeviceId(Context context) {
		return DeviceIdUtil.getDeviceId(context);
	}
	
	public static String getImei(Context context) {
		DeviceInfo3 deviceInfo = DeviceManager.getDeviceInfo(context);
		return deviceInfo == null ? "000000000000000" : deviceInfo.getImei();
	}

	public static String getMeid(Context context) {
		DeviceInfo3 deviceInfo = DeviceManager.getDeviceInfo(context);
		return deviceInfo == null ? "000000000000000" : deviceInfo.getMeid();
	}
}
