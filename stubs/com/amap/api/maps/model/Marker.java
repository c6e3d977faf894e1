/* Stand-in for the AMap map SDK (a renderer, not served): keeps what the app draws, draws nothing. */
package com.amap.api.maps.model;

public class Marker {
    private String title;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotateAngle;
    private boolean removed;

    public void setPeriod(int period) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        removed = true;
    }
}
