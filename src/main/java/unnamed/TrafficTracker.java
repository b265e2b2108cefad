/*
 * Accumulates mobile and Wi-Fi received and sent totals from successive cumulative snapshots. Both
 * update methods share one lastSnapshot and add only the difference from it, so each step is
 * credited to the bucket the caller chose. Every read and write synchronises on this instance.
 */
package unnamed;

public class TrafficTracker {
	
	private TrafficCounter mobileTraffic = null;
	private TrafficCounter wifiTraffic = null;
	private TrafficCounter lastSnapshot = null;
	
	public TrafficTracker() {
		mobileTraffic = new TrafficCounter();
		wifiTraffic = new TrafficCounter();
	}
	
	public synchronized long getMobileTotal() {
		if (mobileTraffic == null) {
			return 0L;
		} else {
			return mobileTraffic.getTotal();
		}
	}
	
	public synchronized long getWifiTotal() {
		if (wifiTraffic == null) {
			return 0L;
		} else {
			return wifiTraffic.getTotal();
		}
	}
	
	public synchronized long getMobileRx() {
		if (mobileTraffic == null) {
			return 0L;
		} else {
			return mobileTraffic.getRx();
		}
	}
	
	public synchronized long getMobileTx() {
		if (mobileTraffic == null) {
			return 0L;
		} else {
			return mobileTraffic.getTx();
		}
	}
	
	public synchronized long getWifiRx() {
		if (wifiTraffic == null) {
			return 0L;
		} else {
			return wifiTraffic.getRx();
		}
	}
	
	public synchronized long getWifiTx() {
		if (wifiTraffic == null) {
			return 0L;
		} else {
			return wifiTraffic.getTx();
		}
	}
	
	public void updateMobile(final TrafficCounter pTrafficItem) {
		synchronized(this) {
			if (pTrafficItem != null){
				// The first snapshot after construction or reset only becomes the baseline and
				// adds nothing.
				if (lastSnapshot != null){
					long rx = pTrafficItem.getRx() - lastSnapshot.getRx();	
					long tx = pTrafficItem.getTx() - lastSnapshot.getTx();
					// Example: baseline rx 1000, tx 400, new rx 1500, tx 600 adds 500 and 200.
					// When either difference is zero or negative nothing is added, yet the
					// snapshot still becomes the baseline.
					if (tx > 0L && rx > 0L){				
						this.mobileTraffic.setRx(this.mobileTraffic.getRx() + rx);		
						this.mobileTraffic.setTx(this.mobileTraffic.getTx() + tx);
					}	
				}
				
				lastSnapshot = pTrafficItem;
			}
		}	
	}
	
	public void updateWifi(final TrafficCounter pTrafficItem) {
		synchronized(this) {
			if (pTrafficItem != null){
				if (lastSnapshot != null){
					long rx = pTrafficItem.getRx() - lastSnapshot.getRx();	
					long tx = pTrafficItem.getTx() - lastSnapshot.getTx();	
					// Same rule as the mobile update: both differences must be positive before
					// either is added.
					if (tx > 0L && rx > 0L){			
						this.wifiTraffic.setRx(this.wifiTraffic.getRx() + rx);
						this.wifiTraffic.setTx(this.wifiTraffic.getTx() + tx);
					}
				}
				
				lastSnapshot = pTrafficItem;
			}
		}	
	}
	
	/**
	 * Zeroes both buckets and drops the baseline, so the next update only seeds a new baseline.
	 */
	public void reset() {
		synchronized(this) {
			if (mobileTraffic != null) {
				mobileTraffic.setRx(0L);
				mobileTraffic.setTx(0L);	
			}
			if(wifiTraffic != null) {
				wifiTraffic.setRx(0L);
				wifiTraffic.setTx(0L);
			}
			//just resets last snapshot data
			lastSnapshot = null;
		}
		
	}
}
