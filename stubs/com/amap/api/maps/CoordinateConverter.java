/* Stand-in for the AMap map SDK (a renderer, not served): the app draws on it, it draws nothing. */
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/**
 * Converts GPS (WGS-84) coordinates to the map's GCJ-02 ones with the published formula.
 */
public class CoordinateConverter {
    public enum CoordType {
        GPS
    }

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private LatLng source;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        source = latLng;
        return this;
    }

    public LatLng convert() {
        double x = source.longitude - 105.0;
        double y = source.latitude - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * sin(y) + 40.0 * sin(y / 3.0)) * 2.0 / 3.0
                + (160.0 * sin(y / 12.0) + 320.0 * sin(y / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * sin(x) + 40.0 * sin(x / 3.0)) * 2.0 / 3.0
                + (150.0 * sin(x / 12.0) + 300.0 * sin(x / 30.0)) * 2.0 / 3.0;
        double radLat = Math.toRadians(source.latitude);
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(source.latitude + dLat, source.longitude + dLon);
    }

    private static double wave(double x) {
        return (20.0 * sin(6.0 * x) + 20.0 * sin(2.0 * x)) * 2.0 / 3.0;
    }

    private static double sin(double turns) {
        return Math.sin(turns * Math.PI);
    }
}
