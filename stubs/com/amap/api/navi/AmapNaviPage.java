/* Stand-in for the AMap navigation SDK (a host app, not served): the route's end goes to a navigation intent. */
package com.amap.api.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the phone's navigation app on the route's end.
     */
    public void showRouteActivity(Context context, AmapNaviParams params, Object callback) {
        LatLng end = params.end.getCoordinate();
        String point = end.latitude + "," + end.longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app installed for geo URIs, this throws ActivityNotFoundException.
        context.startActivity(intent);
    }
}
