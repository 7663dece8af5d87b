// Stand-in for the Tencent route search (a web service): plans one straight route from the request's start to its end,
// with the great-circle distance and the time at the mode's speed, and answers on the main thread as the service would.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.BicyclingParam;
import com.tencent.lbssearch.object.param.DrivingParam;
import com.tencent.lbssearch.object.param.RoutePlanningParam;
import com.tencent.lbssearch.object.param.WalkingParam;
import com.tencent.lbssearch.object.result.BicyclingResultObject;
import com.tencent.lbssearch.object.result.DrivingResultObject;
import com.tencent.lbssearch.object.result.WalkingResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TencentSearch {
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored and no request leaves the device, whereas the real search sends its
     * requests to Tencent's web service.
     */
    public TencentSearch(Context context) {
    }

    public void getRoutePlan(WalkingParam param, HttpResponseListener<WalkingResultObject> listener) {
        // Only walking gets a step, one instruction built in plan; the bicycle and driving routes
        // carry no steps, unlike the service's turn-by-turn road routes.
        plan(param, 5, listener, (polyline, metres, minutes, instruction) -> {
            WalkingResultObject.Step step = new WalkingResultObject.Step();
            step.instruction = instruction;
            WalkingResultObject.Route route = new WalkingResultObject.Route();
            route.polyline = polyline;
            route.distance = metres;
            route.duration = minutes;
            route.steps = new ArrayList<>(Arrays.asList(step));
            WalkingResultObject obj = new WalkingResultObject();
            obj.result = new WalkingResultObject.Result();
            obj.result.routes = new ArrayList<>(Arrays.asList(route));
            return obj;
        });
    }

    public void getRoutePlan(BicyclingParam param, HttpResponseListener<BicyclingResultObject> listener) {
        plan(param, 15, listener, (polyline, metres, minutes, instruction) -> {
            BicyclingResultObject.Route route = new BicyclingResultObject.Route();
            route.polyline = polyline;
            route.distance = metres;
            route.duration = minutes;
            BicyclingResultObject obj = new BicyclingResultObject();
            obj.result = new BicyclingResultObject.Result();
            obj.result.routes = new ArrayList<>(Arrays.asList(route));
            return obj;
        });
    }

    public void getRoutePlan(DrivingParam param, HttpResponseListener<DrivingResultObject> listener) {
        plan(param, 40, listener, (polyline, metres, minutes, instruction) -> {
            DrivingResultObject.Route route = new DrivingResultObject.Route();
            route.polyline = polyline;
            route.distance = metres;
            route.duration = minutes;
            DrivingResultObject obj = new DrivingResultObject();
            obj.result = new DrivingResultObject.Result();
            obj.result.routes = new ArrayList<>(Arrays.asList(route));
            return obj;
        });
    }

    interface ResultMaker<T> {
        T make(List<LatLng> polyline, float metres, float minutes, String instruction);
    }

    /** Computes the route for any mode and posts the answer to the main thread. */
    <T> void plan(RoutePlanningParam param, double kmPerHour, final HttpResponseListener<T> listener, ResultMaker<T> maker) {
        final LatLng from = param.getFrom();
        final LatLng to = param.getTo();
        if (from == null || to == null) {
            handler.post(() -> listener.onFailure(-1, "起点或终点为空", null));
            return;
        }
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        float metres = (float) (2 * 6371000 * Math.asin(Math.sqrt(a)));
        // Each mode has a fixed speed, 5, 15 or 40 km/h, so 2 km by car gives 2000 / (40000 / 60)
        // = 3 minutes.
        float minutes = (float) (metres / (kmPerHour * 1000 / 60));
        // 起点到终点的方位角，取八个方向之一
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        String direction = DIRECTIONS[(int) Math.round(((bearing + 360) % 360) / 45) % 8];
        String length = metres < 1000 ? (int) metres + "米" : String.format(Locale.ROOT, "%.1f千米", metres / 1000);
        String instruction = "从起点出发，向" + direction + "方向前往终点，约" + length;
        final T result = maker.make(new ArrayList<>(Arrays.asList(from, to)), metres, minutes, instruction);
        handler.post(() -> listener.onSuccess(200, result));
    }
}
