/* Stand-in for the AMap map SDK (a renderer, not served): the app draws on it, it draws nothing. */
package com.amap.api.maps.model;

/**
 * Keeps its title and position; draws nothing.
 */
public class Marker {
    private String title;
    private LatLng position;

    public void setPeriod(int period) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
    }

    public void setRotateAngle(float rotateAngle) {
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Does nothing here, unlike AMap, whose remove takes the marker off the map.
     */
    public void remove() {
    }
}
