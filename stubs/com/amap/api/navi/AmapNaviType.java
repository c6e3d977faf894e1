/* Stand-in for the AMap navigation SDK (a host app, not served): the route's end goes to a navigation intent. */
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
