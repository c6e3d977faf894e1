/* Stand-in for the AMap location SDK (a device service, not served): Android's LocationManager gives the fixes. */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Delivers the phone's last known location at once, then every update of the enabled providers,
 * to its listener.
 */
public class AMapLocationClient implements LocationListener {
    private final LocationManager locationManager;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
                locationManager.requestLocationUpdates(provider, 2000, 0, this);
            }
        } catch (SecurityException e) {
            // no location permission: no fix is delivered
        }
    }

    public void onDestroy() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (listener != null) {
            listener.onLocationChanged(new AMapLocation(location));
        }
    }
}
