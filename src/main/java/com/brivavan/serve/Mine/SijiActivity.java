/*
 * Shows a Tencent map and marks the current positions returned by the Serve/ListServe endpoint.
 * onCreate sets up the back button and a Volley request queue, then init sets a wide starting view
 * and requests the data, signed and sent with the stored userCode. A reply whose error field is 0
 * goes by type code to receive_data_json. That method adds one titled marker for each entry with
 * coordinates and re-centres the map on the business location at zoom 10. The queue lives as long
 * as the activity and is stopped in onDestroy.
 */
package com.brivavan.serve.Mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.brivavan.serve.R;
import com.brivavan.serve.common.MyCommon;
import com.brivavan.serve.common.mJsonRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SijiActivity extends FragmentActivity {
    private RequestQueue mainQueue;
    private TencentMap tencentMap;

    /**
     * Location object from the last reply; its lat and lon give the map centre.
     */
    JSONObject business = null;
    private boolean isMarkerAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_siji);
        getWindow().setStatusBarColor(getResources().getColor(R.color.mainColor));

        // One queue for this activity; every request goes through it.
        mainQueue = Volley.newRequestQueue(this);

        /**
         * 点击事件
         */
        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue's threads end with the screen.
        mainQueue.stop();
    }

    protected void init() {
        // The map fragment must be in activity_siji with id frag_map. Its map is stored so the
        // reply handler can draw on it.
        SupportMapFragment mFrag = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.frag_map);
        tencentMap = mFrag.getMap();
        // Wide starting view at zoom 3, shown until a reply moves the camera to the business
        // location.
        CameraPosition cameraPosition = new CameraPosition(new LatLng(34.611524, 105.058565), 3, 0, 0); // 设置地图的中心位置坐标和缩放级别
        tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // 设置比例尺控件
        tencentMap.getUiSettings().setScaleViewEnabled(true);
        // 设置指南针控件
        tencentMap.getUiSettings().setCompassEnabled(true);
        // 设置指南针的额外边距
        tencentMap.getUiSettings().setCompassExtraPadding(10, 10);

        // Requested after the map is set up, because the reply handler draws on tencentMap.
        getData();

    }

    /**
     * Sets isMarkerAdded and installs the map's listeners for info window clicks, marker taps and
     * marker drags.
     */
    protected void addMarker() {
        isMarkerAdded = true;

        tencentMap.setOnInfoWindowClickListener(new TencentMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

            }

            @Override
            public void onInfoWindowClickLocation(int x, int y, int width, int height) {

            }
        });

        //设置infowindow点击事件监听器
        tencentMap.setOnInfoWindowClickListener(new TencentMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

            }

            @Override
            public void onInfoWindowClickLocation(int x, int y, int width, int height) {

            }
        });

        //marker点击事件
        tencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Returning false leaves the tap unconsumed, so the map's own marker-tap handling
                // still runs after the info window is hidden.
                marker.hideInfoWindow();
                return false;
            }
        });

        //拖动事件
        tencentMap.setOnMarkerDragListener(new TencentMap.OnMarkerDragListener() {

            // The marker's snippet text follows the drag phase: drag start, dragging, drag end.
            @Override
            public void onMarkerDragStart(final Marker marker) {
                marker.setSnippet("drag start");
            }

            @Override
            public void onMarkerDragEnd(final Marker marker) {
                marker.setSnippet("drag end");
            }

            @Override
            public void onMarkerDrag(final Marker marker) {
                marker.setSnippet("dragging");
            }
        });
    }


    /**
     * Reads userCode from the stored FrontUser JSON (user.userCode). If that fails, the error is
     * logged and an empty code is still sent; type 1 selects the marker handler.
     */
    private void getData() {
        String json_str = MyCommon.get_sp(this, "FrontUser", "data_str");
        String userCode = "";
        try {
            JSONObject data_json = new JSONObject(json_str);
            userCode = data_json.getJSONObject("user").getString("userCode");
        } catch (Exception e) {
            Log.e("getData", e.getMessage());
        }

        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timeStr);
        JSONObject params = new JSONObject();
        try {
            params.put("timeStr", timeStr);
            params.put("sign", sign);
            params.put("userCode", userCode);
        } catch (Exception e) {
            Log.e("getData", e.getMessage());
        }
        com_post_data_json_hidden(MyCommon.getHttpUrl("Serve/ListServe"), params, 1);

    }

    /**
     * Posts params as JSON through the queue. If the reply's error field is 0, its data value goes
     * to receive_data_json with the given type; otherwise the reply's message is shown as a toast.
     * Network failures are logged and shown as a toast.
     */
    protected void com_post_data_json_hidden(final String httpurl, final JSONObject params, final int which) {
        Log.e(httpurl, params.toString());
        final JsonRequest<JSONObject> mRequest = new mJsonRequest(
                Request.Method.POST,
                httpurl,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(httpurl, "response -> " + response);

                        try {
                            if (response.getInt("error") == 0) {
                                receive_data_json(response.get("data"), which);
                            } else {
                                Toast.makeText(SijiActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            Log.e(httpurl, ex.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(httpurl, error.getMessage(), error);
                        Toast.makeText(SijiActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // Volley timeout of 500000 ms with one retry. With multiplier 1.0 the timeout grows by its
        // own size on retry, so the second attempt waits up to 1000000 ms.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                1,
                1.0f));
        mainQueue.add(mRequest);
    }

    /**
     * Handles only type 1. data must be an object with serveDTOList and business. An exception
     * anywhere skips the remaining markers and the camera move, and the map keeps its starting
     * view.
     */
    protected void receive_data_json(Object data, int url_type) {
        if (url_type == 1) {
            try {
                JSONObject jsonObject = (JSONObject) data;
                JSONArray serveDTOList = jsonObject.getJSONArray("serveDTOList");
                business = jsonObject.getJSONObject("business");

                //设置司机位置
                for (int i = 0; i < serveDTOList.length(); i++) {
                    JSONObject serveDTO = serveDTOList.getJSONObject(i);
                    JSONObject userDTO = serveDTO.getJSONObject("userDTO");
                    String userAppInfoStr = serveDTO.get("userAppInfo").toString();
                    // A JSON null userAppInfo or currentLon reads as the text null, so such
                    // entries get no marker.
                    if (!userAppInfoStr.equals("null")) {
                        JSONObject userAppInfo = serveDTO.getJSONObject("userAppInfo");
                        Object currentLon = userAppInfo.get("currentLon");
                        Object currentLat = userAppInfo.get("currentLat");
                        if (!currentLon.toString().equals("null")) {
                            // The marker's title is the name and its snippet the phone number from
                            // userDTO. Both coordinates are parsed from their toString, so they
                            // may arrive as numbers or as strings.
                            tencentMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(currentLat.toString()), Double.parseDouble(currentLon.toString()))).icon(BitmapDescriptorFactory.defaultMarker()).title(userDTO.getString("name")).snippet(userDTO.getString("phone")));
                        }
                    }
                }

                //中心点位置
                double lat = Double.parseDouble(business.getString("lat"));
                double lon = Double.parseDouble(business.getString("lon"));

                CameraPosition cameraPosition = new CameraPosition(new LatLng(lat, lon), 10, 0, 0); // 设置地图的中心位置坐标和缩放级别
                tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            } catch (Exception ex) {
                Log.e("receive_data_json", ex.getMessage());
            }
        }
    }
}
