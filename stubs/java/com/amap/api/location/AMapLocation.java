/*
 * Stand-in for AMap's location fix (com.amap.api.location, Alibaba's, not to be had): an Android
 * Location whose extras carry "desc" = "province city district street" (put there by LocationHelper).
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }

    /** The city of this fix: the second word of its "desc" extra, or "" when it has none. */
    public String e() {
        Bundle extras = getExtras();
        String desc = extras == null ? null : extras.getString("desc");
        if (desc == null) {
            return "";
        }
        String[] parts = desc.split(" ");
        return parts.length > 1 ? parts[1] : "";
    }
}
