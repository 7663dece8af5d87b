// Stand-in for the Tencent route search's WalkingResultObject: walking routes with their steps.
package com.tencent.lbssearch.object.result;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

public class WalkingResultObject {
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
        public List<Step> steps;
    }

    public static class Step {
        public String instruction;
    }
}
