/* Stand-in for the AMap map SDK (a renderer, not served): the app draws on it, it draws nothing. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate();
    }

    public static CameraUpdate changeLatLng(LatLng latLng) {
        return new CameraUpdate();
    }
}
