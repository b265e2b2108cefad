/*
 * Holds an application context, keeping it only when the given one is non-null.
 */
package unnamed;

import android.content.Context;

public class MacAddressHelper{
	private Context context;
	private final String macAddressKey="mac_address";
	public MacAddressHelper (Context pContext){
		if(pContext!=null) context=pContext;
	}

}
