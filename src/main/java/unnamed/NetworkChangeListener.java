package unnamed;

import android.content.Context;

/**
 * aSubAccess is meaningful only when aAccess names a mobile connection.
 */
public interface NetworkChangeListener {
	
	/*
	 * @aContext : Application context
	 * @aAccess : current Network Access Type eg. Wi-Fi, Mobile
	 * @aSubAccess: current Network Access subtype only if Access Type is Mobile.
	 */
	public void onNetworkChanged(Context aContext,String aAccess, String aSubAccess); 
	
}
