/* Stand-in for the AMap map SDK (a renderer, not served): keeps what the app draws, draws nothing. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
