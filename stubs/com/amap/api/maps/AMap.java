/* Stand-in for the AMap map SDK (a renderer, not served): the app draws on it, it draws nothing. */
package com.amap.api.maps;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle();
    }

    public void animateCamera(CameraUpdate update) {
    }
}
