/*
 * Polls the server for a user's current position and an order's destination, and draws a route
 * between them on a Tencent map in the travel mode last picked. onCreate reads the order code,
 * finds the views, wires the clicks, then starts a background loop that posts a location request
 * and sleeps ten seconds between posts. Each reply in receive_data_json rebuilds latLngs and
 * reruns the plan for type_go. Each plan method asks TencentSearch for a route, clears the
 * overlays, draws the returned polylines, then makers() adds start and end markers and fits the
 * camera. onDestroy clears the loop flag, and each lifecycle callback is forwarded to mapView.
 */
package com.brivavan.serve.Navigation;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.BicyclingParam;
import com.tencent.lbssearch.object.param.DrivingParam;
import com.tencent.lbssearch.object.param.WalkingParam;
import com.tencent.lbssearch.object.result.BicyclingResultObject;
import com.tencent.lbssearch.object.result.DrivingResultObject;
import com.tencent.lbssearch.object.result.WalkingResultObject;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.IOverlay;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.brivavan.serve.BaseActivity;
import com.brivavan.serve.R;
import com.brivavan.serve.common.MyCommon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 路径规划activity
 *
 */
public class RoadPlan2Activity extends BaseActivity {
    private ImageView btnWalk; // 步行
    private ImageView btnBicycle; // 自行车
    private ImageView btnDrive; // 驾车
    private MapView mapView;
    /**
     * Stays null until the first location reply parses; index 0 is the user's position, index 1
     * the order end. Each reply replaces the whole array rather than editing it, so a reader sees
     * either the old pair or the new one.
     */
    private LatLng[] latLngs;
    private TencentMap tencentMap;
    private LinearLayout  ll_back;
    /**
     * Held so makers() can remove the previous pair before adding new ones; otherwise every
     * ten-second redraw would stack more markers.
     */
    private Marker mSimpleMarkerStart;
    private Marker mSimpleMarkerEnd;

    String orderBusinessCode="";
    JSONObject userLonLat=null;
    JSONObject orderGoodsDTO=null;
    /**
     * Starts as "walk", so the first reply draws a walking route with no click. receive_data_json
     * compares it with equals, so it must be exactly "walk", "bicycle" or "drive".
     */
    String type_go="walk";
    /**
     * Volatile so the loop thread sees the false written by onDestroy on the UI thread. The loop
     * reads it only at the top of each pass.
     */
    private volatile Boolean mWorking_RunThread = false;
    private Thread mThread_RunThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_plan2);
        getWindow().setStatusBarColor(getResources().getColor(R.color.mainColor));

        orderBusinessCode=getIntent().getStringExtra("orderBusinessCode");
        init();
        bindListener();

        // Started last so that the views and tencentMap, which the reply path uses, already exist.
        start_RunThread();
    }

    protected void init() {
        btnWalk = findViewById(R.id.iv_walk);
        mapView = findViewById(R.id.mapview);
        tencentMap = mapView.getMap();
        ll_back=findViewById(R.id.ll_back);
        btnBicycle = findViewById(R.id.iv_walk2);
        btnDrive = findViewById(R.id.iv_walk3);
    }

    protected void bindListener() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Until a location reply fills latLngs, there is no start to plan from and a click
                // only says so. After that, clicks reuse whatever the latest poll stored.
                if (latLngs == null) {
                    Toast.makeText(RoadPlan2Activity.this, "起点坐标不合规则", Toast.LENGTH_LONG).show();
                    return;
                }
                // type_go is set after the request is sent, so every later poll repeats the mode
                // of the last valid click.
                switch (v.getId()) {
                    case R.id.iv_walk:
                        getWalkPlan();
                        type_go="walk";
                        break;
                    case R.id.iv_walk2:
                        getBicyclePlan();
                        type_go="bicycle";
                        break;
                    case R.id.iv_walk3:
                        getDrivePlan();
                        type_go="drive";
                        break;
                    default:
                        break;
                }
            }

        };
        btnWalk.setOnClickListener(clickListener);
        btnBicycle.setOnClickListener(clickListener);
        btnDrive.setOnClickListener(clickListener);

        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fixed sample pair, which no click uses: index 0 is the start and index 1 is the end, the
     * same order the routing and marker code expects.
     */
    protected LatLng[] getCoords() {
        LatLng coords[] = new LatLng[2];
        coords[0] = new LatLng(39.984154, 116.307490);
        coords[1] = new LatLng(39.882342, 116.433106);
        return coords;
    }

    protected void getWalkPlan() { // 步行路线规划
        // A fresh TencentSearch per request; the listener draws whenever the reply comes, so a
        // slower earlier reply can draw over a newer one.
        TencentSearch tencentSearch = new TencentSearch(this);
        WalkingParam walkingParam = new WalkingParam();
        walkingParam.from(latLngs[0]);
        walkingParam.to(latLngs[1]);
        tencentSearch.getRoutePlan(walkingParam, new HttpResponseListener<WalkingResultObject>() {

            @Override
            public void onSuccess(int statusCode, WalkingResultObject obj) {
                // With a null result nothing is cleared, so the previous route and markers stay on
                // screen.
                if (obj == null) {
                    return;
                }
                Log.e("searchdemo", "plan success");
                // Old polylines go before new ones are added; without this each poll would pile
                // another route line onto the map.
                tencentMap.clearAllOverlays();
                // Every returned route gets its own polyline in mainColor, so alternative routes
                // are all drawn, overlapping where they share roads.
                for (WalkingResultObject.Route route : obj.result.routes) {
                    List<LatLng> list = route.polyline;
                    tencentMap.addPolyline(new PolylineOptions().addAll(list).color(getResources().getColor(R.color.mainColor)));
                }
                makers();
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                Toast.makeText(RoadPlan2Activity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void getBicyclePlan() { // 骑行路线规划
        TencentSearch tencentSearch = new TencentSearch(this);
        BicyclingParam bicyclingParam = new BicyclingParam();
        bicyclingParam.from(latLngs[0]);
        bicyclingParam.to(latLngs[1]);
        tencentSearch.getRoutePlan(bicyclingParam, new HttpResponseListener<BicyclingResultObject>() {
            @Override
            public void onSuccess(int statusCode, BicyclingResultObject obj) {
                if (obj == null) {
                    return;
                }
                Log.e("searchdemo", "plan success");
                tencentMap.clearAllOverlays();
                for (BicyclingResultObject.Route route : obj.result.routes) {
                    List<LatLng> list = route.polyline;
                    tencentMap.addPolyline(new PolylineOptions().addAll(list).color(getResources().getColor(R.color.mainColor)));
                }
                makers();
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                Toast.makeText(RoadPlan2Activity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void getDrivePlan() { // 驾车路线规划
        TencentSearch tencentSearch = new TencentSearch(this);
        DrivingParam drivingParam = new DrivingParam();
        drivingParam.from(latLngs[0]);
        drivingParam.to(latLngs[1]);
        // Road type, heading and accuracy are fixed values, not read from the device.
        drivingParam.roadType(DrivingParam.RoadType.ON_MAIN_ROAD_BELOW_BRIDGE);
        drivingParam.heading(90);
        drivingParam.accuracy(30);
        tencentSearch.getRoutePlan(drivingParam, new HttpResponseListener<DrivingResultObject>() {
            @Override
            public void onSuccess(int statusCode, DrivingResultObject obj) {
                if (obj == null) {
                    return;
                }
                tencentMap.clearAllOverlays();
                for (DrivingResultObject.Route route : obj.result.routes) {
                    List<LatLng> list = route.polyline;
                    tencentMap.addPolyline(new PolylineOptions().addAll(list).color(getResources().getColor(R.color.mainColor)));
                }
                makers();
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
            }
        });
    }

    private void makers() {
        if (mSimpleMarkerStart != null) {
            mSimpleMarkerStart.remove();
            mSimpleMarkerStart = null;
        }
        if (mSimpleMarkerEnd != null) {
            mSimpleMarkerEnd.remove();
            mSimpleMarkerEnd = null;
        }
        // Copies the coordinates into new LatLng objects instead of passing the array entries to
        // the markers.
        LatLng Start = new LatLng(latLngs[0].getLatitude(), latLngs[0].getLongitude());
        mSimpleMarkerStart = tencentMap.addMarker(new MarkerOptions(Start));
        // These two camera moves are overridden by the zoom-to-span move at the end, which sets
        // the final view.
        tencentMap.moveCamera(CameraUpdateFactory.newLatLng(Start));
        LatLng End = new LatLng(latLngs[1].getLatitude(),latLngs[1].getLongitude());
        mSimpleMarkerEnd = tencentMap.addMarker(new MarkerOptions(End));
        tencentMap.moveCamera(CameraUpdateFactory.newLatLng(End));
        // 缩放视野以同时显示起点和终点
        List<IOverlay> mList = new ArrayList<IOverlay>();
        mList.add(mSimpleMarkerStart);
        mList.add(mSimpleMarkerEnd);
        // Fits both markers in view, with 300 passed for each of the four margins.
        tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(tencentMap.calculateZoomToSpanLevel(mList, null, 300, 300, 300, 300)));
    }

    public  void start_RunThread(){
        mWorking_RunThread = true;
        // Makes a thread only if there is none or the previous one has ended. If one is still
        // running, setting the flag to true is enough to keep it looping.
        if(mThread_RunThread==null || mThread_RunThread.isAlive()==false){
            mThread_RunThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass posts one request, then sleeps 10000 ms. An exception is printed
                    // and the loop goes on, so one bad pass does not stop polling.
                    while (mWorking_RunThread) {
                        try {
                            RunThread_Do();
                            SystemClock.sleep(10000);
                        }catch (Exception ex){ex.printStackTrace();}
                    }
                }
            });
            mThread_RunThread.start();
        }
    }
    public void RunThread_Do(){
        Log.e("RunThread_Do", "------------");
        init_data();
    }
    private void init_data() {
        // The signature is computed from the same timestamp sent beside it, so both must come from
        // this one call.
        String timeStr=MyCommon.getTimestr();
        String sign= MyCommon.getSign(timeStr);
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("timeStr",timeStr);
            jsonObject.put("from","table");
            jsonObject.put("sign",sign);
            jsonObject.put("orderBusinessCode",orderBusinessCode);
        }catch (Exception ex){Log.e("init_data",ex.getMessage());}
        clickEnable=false;
        // Flag 1 routes the reply to the location branch of receive_data_json.
        com_post_data_json_hidden(MyCommon.getHttpUrl("User/GetLonLat"),jsonObject, 1);
    }
    @Override
    protected void receive_data_json(Object obj, int flag) {
        if(flag==1){// 位置信息返回
            try {
                JSONObject json = (JSONObject)obj;
                // A missing object or key makes getJSONObject or getString throw, and parseDouble
                // throws on text that is not a number. Either way the catch below skips the redraw
                // and keeps the previous latLngs.
                userLonLat= json.getJSONObject("userLonLat");
                orderGoodsDTO= json.getJSONObject("orderGoodsDTO");
                String userLat=userLonLat .getString("lat");
                String userLon=userLonLat .getString("lon");
                String latEnd=orderGoodsDTO .getString("latEnd");
                String lonEnd=orderGoodsDTO .getString("lonEnd");
                // Latitude goes first. For example, lat "39.98" and lon "116.30" become
                // LatLng(39.98, 116.30) as the start, and latEnd and lonEnd become the end.
                latLngs= new LatLng[]{new LatLng(Double.parseDouble(userLat),Double.parseDouble(userLon)),new LatLng(Double.parseDouble(latEnd),Double.parseDouble(lonEnd))};

                // At most one of the three checks matches. Any other type_go value updates latLngs
                // without redrawing.
                if(type_go.equals("walk")){getWalkPlan();}
                if(type_go.equals("bicycle")){getBicyclePlan();}
                if(type_go.equals("drive")){getDrivePlan();}

            }catch (Exception ex){Log.e("receive_data_json",ex.getMessage());}
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // A loop asleep when this runs exits at its next check, up to ten seconds later. A pass
        // that has already begun still finishes its request.
        mWorking_RunThread=false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }
}
