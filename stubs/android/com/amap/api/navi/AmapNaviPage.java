// Stand-in for AMap navigation's AmapNaviPage: opens the navigation program's route page through an intent
// that carries the destination. No activity handles it on this host, so a missing handler is only logged.
package com.amap.api.navi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amap.api.maps.model.Poi;

public class AmapNaviPage {
    public static final String ACTION_ROUTE = "com.amap.api.navi.ROUTE";
    public static final String EXTRA_END_NAME = "end_name";
    public static final String EXTRA_END_LAT = "end_lat";
    public static final String EXTRA_END_LON = "end_lon";
    public static final String EXTRA_NAVI_TYPE = "navi_type";

    private static final AmapNaviPage instance = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return instance;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        Poi end = params.getEnd();
        Intent intent = new Intent(ACTION_ROUTE);
        intent.putExtra(EXTRA_END_NAME, end.getName());
        intent.putExtra(EXTRA_END_LAT, end.getCoordinate().latitude);
        intent.putExtra(EXTRA_END_LON, end.getCoordinate().longitude);
        intent.putExtra(EXTRA_NAVI_TYPE, params.getNaviType().name());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("AmapNaviPage", "no navigation page: " + e.getMessage());
        }
    }
}
