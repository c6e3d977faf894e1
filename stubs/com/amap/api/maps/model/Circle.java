/* Stand-in for the AMap map SDK (a renderer, not served): the app draws on it, it draws nothing. */
package com.amap.api.maps.model;

public class Circle {

    public void setRadius(double radius) {
    }

    public void setVisible(boolean visible) {
    }

    public void setCenter(LatLng center) {
    }

    public void remove() {
    }
}
