/* Stand-in for the AMap map SDK (a renderer, not served): the app draws on it, it draws nothing. */
package com.amap.api.maps.model;

public class Poi {
    private final LatLng coordinate;

    public Poi(String name, LatLng coordinate, String poiId) {
        this.coordinate = coordinate;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }
}
