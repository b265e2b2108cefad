/*
 * Splits one uid's cumulative network byte counts into Wi-Fi and mobile totals kept in a
 * TrafficTracker. Each sample, reset or network change reads a fresh snapshot through
 * UidTrafficReader and passes it to recordTraffic. recordTraffic routes by the access string:
 * exactly "Wi-Fi" goes to the Wi-Fi bucket, and any other non-empty string goes to mobile.
 * currentAccess remembers the last reported access type, so traffic read at a change is credited
 * to the type that was active until then.
 */
package unnamed;

import android.content.Context;

public class NetworkTrafficMonitor implements NetworkChangeListener {
	
	private TrafficTracker tracker = new TrafficTracker();
	private String currentAccess = "";
	private int uid = 0;
	
	public void setUid(int aUid) {
		uid = aUid;
	}
	
	/**
	 * Until the first network change, currentAccess is empty and recordTraffic ignores the
	 * snapshot.
	 */
	public void sample() {
		TrafficCounter trafficItem = UidTrafficReader.takeSnapshot(uid);
		recordTraffic(false, currentAccess, trafficItem);
	}
	
	/**
	 * Clears totals and the tracker's baseline, so the snapshot recorded next only becomes the new
	 * baseline and adds nothing.
	 */
	public void resetCounters() {
		tracker.reset();
		TrafficCounter trafficItem = UidTrafficReader.takeSnapshot(uid);
		recordTraffic(false, currentAccess, trafficItem);
	}
	
	@Override
	public void onNetworkChanged(Context aContext, String aAccess, String aAccessSubType) {
		// attribute the traffic so far to the previous access type, if one is known
		TrafficCounter trafficItem = UidTrafficReader.takeSnapshot(uid);
		// On the first change currentAccess is still empty, so the snapshot is recorded under the
		// new type, which seeds the tracker's baseline.
		if(trafficItem != null){
			if(StringUtils.isEmpty(currentAccess) == false){
				recordTraffic(false, currentAccess, trafficItem);
			}
			else{
				recordTraffic(false, aAccess, trafficItem);
			}
		}
		
		// Updated only after recording, so later samples are credited to the new access type.
		currentAccess = aAccess;
	}
	
	private void recordTraffic(final boolean aIsPageFinish, final String aAccess, final TrafficCounter aTi) {
		
		if ((aTi != null) && (StringUtils.isEmpty(aAccess) == false)) {
			if (aAccess.equals("Wi-Fi")) {
				if (aIsPageFinish == false) {
					tracker.updateWifi(aTi);
				}
			} else {
				if (aIsPageFinish == false) {
					tracker.updateMobile(aTi);
				}
			}
		}
	}

	public long getMobileTotal() {
		return tracker.getMobileTotal();
	}
	
	public long getWifiTotal() {
		return tracker.getWifiTotal();
	}
	
	public long getMobileRx() {
		return tracker.getMobileRx();
	}
	
	public long getMobileTx() {
		return tracker.getMobileTx();
	}
	
	public long getWifiRx() {
		return tracker.getWifiRx();
	}
	
	public long getWifiTx() {
		return tracker.getWifiTx();
	}
}
