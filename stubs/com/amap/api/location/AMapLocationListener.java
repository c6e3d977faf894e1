/* Stand-in for the AMap location SDK (a device service, not served): Android's LocationManager gives the fixes. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
