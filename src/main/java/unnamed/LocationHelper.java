package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 定位: 从系统 LocationManager 取位置, 用 Geocoder 补上地址描述 (extras 中的 "desc" = "省 市 区 街道"),
 * 作为 AMapLocation 交给监听者.
 */
public class LocationHelper implements LocationListener {

    private static final String TAG = LocationHelper.class.getSimpleName();

    private static LocationHelper instance;

    private final Context context;
    private final LocationManager locationManager;
    private final List<LocationUpdateListener> listeners = new ArrayList<LocationUpdateListener>();

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /** provider 为 "lbs" 时用基站/WiFi 定位, 否则用这个名字的系统定位源. */
    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        locationManager.requestLocationUpdates(name, minTime, minDistance, this);
    }

    /** 位置只在 Halo 的界面持有监听者时更新 (它在销毁时移除), 没有后台定位可以开关. */
    public void setBackgroundEnabled(boolean enabled) {
    }

    public void removeListener(LocationUpdateListener listener) {
        listeners.remove(listener);
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(final Location location) {
        ThreadPools.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final AMapLocation amapLocation = new AMapLocation(location);
                Bundle extras = new Bundle();
                extras.putString("desc", describe(location));
                amapLocation.setExtras(extras);
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (LocationUpdateListener listener : new ArrayList<LocationUpdateListener>(listeners)) {
                            listener.onLocationChanged(location);
                            listener.onAmapLocation(amapLocation);
                        }
                    }
                });
            }
        });
    }

    /** "省 市 区 街道"; 查不到地址时为 null. */
    private String describe(Location location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            return address.getAdminArea() + " " + address.getLocality() + " " + address.getSubLocality() + " "
                    + address.getThoroughfare();
        } catch (IOException e) {
            Logger.logError(TAG, "geocode " + location, e);
            return null;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
