// Stand-in for the Tencent route search's BicyclingResultObject: bicycle routes.
package com.tencent.lbssearch.object.result;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

public class BicyclingResultObject {
    public Result result;

    public static class Result {
        public List<Route> routes;
    }

    public static class Route {
        public List<LatLng> polyline;
        /** Metres. */
        public float distance;
        /** Minutes. */
        public float duration;
    }
}
