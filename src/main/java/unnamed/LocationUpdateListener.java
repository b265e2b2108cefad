/*
 * Adds a location SDK callback to the platform's LocationListener.
 */
package unnamed;

import android.location.LocationListener;

import com.amap.api.location.AMapLocation;

public interface LocationUpdateListener extends LocationListener {

    void onAmapLocation(AMapLocation location);

}
