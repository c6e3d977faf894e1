/* Stand-in for the AMap navigation SDK (a host app, not served): the route's end goes to a navigation intent. */
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    final Poi end;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        // Start, waypoints and both types are dropped, whereas AMap plans the route with them.
        this.end = end;
    }
}
