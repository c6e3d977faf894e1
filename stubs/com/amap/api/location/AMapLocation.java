/* Stand-in for the AMap location SDK (a device service, not served): Android's LocationManager gives the fixes. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
