/* Stand-in for the AMap map SDK (a renderer, not served): keeps what the app draws, draws nothing. */
package com.amap.api.maps.model;

public class Circle {
    private LatLng center;
    private double radius;
    private boolean visible = true;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void remove() {
        visible = false;
    }
}
