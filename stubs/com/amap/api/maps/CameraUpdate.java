/* Stand-in for the AMap map SDK (a renderer, not served): the app draws on it, it draws nothing. */
package com.amap.api.maps;

public class CameraUpdate {

    CameraUpdate() {
    }
}
