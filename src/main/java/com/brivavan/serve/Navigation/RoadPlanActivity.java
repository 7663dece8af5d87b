/*
 * Shows a map route between two server-supplied points for an order and keeps it refreshed.
 * onCreate reads the order code from the intent, wires the three mode buttons and the back row,
 * then starts a background loop that posts a signed User/GetLonLat request every ten seconds. Each
 * reply that reaches receive_data_json with code 1 is parsed into latLngs, and the search for the
 * mode held in type_go is run again. A successful search clears the map, draws every returned
 * polyline and places start and end markers framed by the camera. onDestroy clears the loop flag
 * so polling stops.
 */
package com.brivavan.serve.Navigation;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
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

// 路线规划
public class RoadPlanActivity extends BaseActivity
{
	/**
	 * latLngs stays null until a server reply fills it; every poll reply whose numbers parse
	 * overwrites it with fresh coordinates.
	 */
	String orderBusinessCode = "";
	private MapView mapView; // 地图view
	private TencentMap tencentMap; // 腾讯地图类
	private LatLng[] latLngs; // 地图坐标
	private ImageView btnWalk, btnBicycle, btnDrive;
	private LinearLayout ll_back;
	private Marker mSimpleMarkerStart, mSimpleMarkerEnd;
	JSONObject userLonLat = null;
	JSONObject orderGoodsDTO = null;
	/**
	 * Mode that each poll reply searches again; it starts as walking, so the first reply with
	 * usable numbers draws a walking route without any click.
	 */
	String type_go = "walk";
	/**
	 * Written on the UI thread by start_RunThread and onDestroy and read by the loop thread;
	 * volatile makes the write to false visible to the loop.
	 */
	private volatile Boolean mWorking_RunThread = false;
	/**
	 * The single polling thread; start_RunThread builds a new one only when this is null or no
	 * longer alive.
	 */
	private Thread mThread_RunThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_plan);

		Window window = this.getWindow();
		window.setStatusBarColor(this.getResources().getColor(R.color.mainColor));

		// Null when the extra is absent; it is sent in the request without a check.
		orderBusinessCode = getIntent().getStringExtra("orderBusinessCode");

		init();
		bindListener();// 绑定监听事件

		// Polling starts after init, because reply handling calls searches that draw on
		// tencentMap.
		start_RunThread();
	}

	protected void init() // 初始化
	{
		btnWalk = findViewById(R.id.iv_walk);
		mapView = findViewById(R.id.mapview);
		tencentMap = mapView.getMap();
		ll_back = findViewById(R.id.ll_back);
		btnBicycle = findViewById(R.id.iv_walk2);
		btnDrive = findViewById(R.id.iv_walk3);
	}

	protected void bindListener() // 绑定监听事件
	{
		View.OnClickListener planBtnListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Until a GetLonLat reply brings coordinates that parse, there is no start to plan
				// from and a click only says so. After that, the server coordinates are used.
				if (latLngs == null)
				{
					Toast.makeText(RoadPlanActivity.this, "起点坐标不合规则", Toast.LENGTH_LONG).show();
					return;
				}

				// The search starts before type_go changes, so later poll replies repeat the mode
				// that was last clicked.
				switch (v.getId())
				{
					case R.id.iv_walk:
						getWalkPlan(); // 步行路线搜索
						type_go = "walk";
						break;
					case R.id.iv_walk2:
						getBicyclePlan(); // 骑车路线搜索
						type_go = "bicycle";
						break;
					case R.id.iv_walk3:
						getDrivePlan(); // 驾车路线搜索
						type_go = "drive";
						break;
				}
			}
		};
		btnWalk.setOnClickListener(planBtnListener);
		btnBicycle.setOnClickListener(planBtnListener);
		btnDrive.setOnClickListener(planBtnListener);

		ll_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * 获取起点和终点坐标
	 */
	protected LatLng[] getCoords()
	{
		LatLng[] coordArray = new LatLng[2]; // 初始化数组(起点,终点坐标)
		coordArray[0] = new LatLng(39.984154, 116.307490); // 开始坐标
		coordArray[1] = new LatLng(39.882342, 116.433106); // 结束坐标

		return coordArray;
	}

	/**
	 * 获取步行路线规划
	 */
	protected void getWalkPlan() // 步行路线搜索
	{
		TencentSearch tencentSearch = new TencentSearch(this);
		WalkingParam walkingParam = new WalkingParam();
		// Index 0 is the user position and index 1 is the order start position, as set in
		// receive_data_json.
		walkingParam.from(latLngs[0]);
		walkingParam.to(latLngs[1]);

		tencentSearch.getRoutePlan(walkingParam, new HttpResponseListener<WalkingResultObject>()
		{

			@Override
			public void onSuccess(int statusCode, WalkingResultObject result)
			{
				if (result == null)
				{
					return;
				}
				Log.e("searchdemo", "plan success");

				// Clearing first means only the newest result is shown, and each poll does not
				// stack another copy of the lines.
				tencentMap.clearAllOverlays();

				WalkingResultObject.Result r = result.result;
				// Every alternative route in the result is drawn, all in the same color.
				for (WalkingResultObject.Route route : r.routes)
				{
					List<LatLng> list = route.polyline;
					tencentMap.addPolyline(new PolylineOptions().addAll(list).color(getResources().getColor(R.color.mainColor)));
				}

				makers();
			}

			@Override
			public void onFailure(int statusCode, String message, Throwable throwable)
			{
				Toast.makeText(RoadPlanActivity.this, message, Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * 获取骑车路线规划
	 */
	protected void getBicyclePlan() // 骑车路线搜索
	{
		TencentSearch tencentSearch = new TencentSearch(this);
		BicyclingParam bicyclingParam = new BicyclingParam();
		bicyclingParam.from(latLngs[0]);
		bicyclingParam.to(latLngs[1]);

		tencentSearch.getRoutePlan(bicyclingParam, new HttpResponseListener<BicyclingResultObject>()
		{
			@Override
			public void onSuccess(int statusCode, BicyclingResultObject result)
			{
				if (result == null)
				{
					return;
				}
				Log.e("searchdemo", "plan success");

				tencentMap.clearAllOverlays();

				BicyclingResultObject.Result r = result.result;
				for (BicyclingResultObject.Route route : r.routes)
				{
					List<LatLng> list = route.polyline;
					tencentMap.addPolyline(new PolylineOptions().addAll(list).color(getResources().getColor(R.color.mainColor)));
				}

				makers();
			}

			@Override
			public void onFailure(int statusCode, String message, Throwable throwable)
			{
				Toast.makeText(RoadPlanActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 获取驾车路线规划
	 */
	protected void getDrivePlan() // 驾车路线搜索
	{
		TencentSearch tencentSearch = new TencentSearch(RoadPlanActivity.this);
		DrivingParam drivingParam = new DrivingParam();
		drivingParam.from(latLngs[0]);
		drivingParam.to(latLngs[1]);
		// Unlike walking and cycling, the driving request also fixes road type, heading and
		// accuracy to constant values.
		drivingParam.roadType(DrivingParam.RoadType.ON_MAIN_ROAD_BELOW_BRIDGE);
		drivingParam.heading(90);
		drivingParam.accuracy(30);

		tencentSearch.getRoutePlan(drivingParam, new HttpResponseListener<DrivingResultObject>()
		{
			@Override
			public void onSuccess(int statusCode, DrivingResultObject result)
			{
				if (result == null)
				{
					return;
				}

				tencentMap.clearAllOverlays();

				DrivingResultObject.Result r = result.result;
				for (DrivingResultObject.Route route : r.routes)
				{
					List<LatLng> list = route.polyline;
					tencentMap.addPolyline(new PolylineOptions().addAll(list).color(getResources().getColor(R.color.mainColor)));
				}

				makers();
			}

			// A failed driving search shows nothing, and because clearing happens only on success,
			// the previous drawing stays on the map.
			@Override
			public void onFailure(int statusCode, String message, Throwable throwable)
			{

			}
		});

	}

	// 添加标识起点和终点的Marker
	private void makers()
	{
		// Dropping the old markers keeps exactly one start and one end marker after repeated
		// searches.
		if (mSimpleMarkerStart != null)
		{
			mSimpleMarkerStart.remove();
			mSimpleMarkerStart = null;
		}
		if (mSimpleMarkerEnd != null)
		{
			mSimpleMarkerEnd.remove();
			mSimpleMarkerEnd = null;
		}
		// 起点Marker
		LatLng l1 = new LatLng(latLngs[0].getLatitude(), latLngs[0].getLongitude());
		mSimpleMarkerStart = tencentMap.addMarker(new MarkerOptions(l1));
		// These intermediate camera moves are replaced by the span move at the end of this method.
		tencentMap.moveCamera(CameraUpdateFactory.newLatLng(l1));

		// 终点Marker
		LatLng l2 = new LatLng(latLngs[1].getLatitude(), latLngs[1].getLongitude());
		mSimpleMarkerEnd = tencentMap.addMarker(new MarkerOptions(l2));
		tencentMap.moveCamera(CameraUpdateFactory.newLatLng(l2));

		// 全部显示出起点和终点
		List<IOverlay> overlays = new ArrayList<>();
		overlays.add(mSimpleMarkerStart);
		overlays.add(mSimpleMarkerEnd);
		// Fits both markers on screen with 300 of padding on each side, so the route end points
		// are never cut off.
		tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(tencentMap.calculateZoomToSpanLevel(overlays, null, 300, 300, 300, 300)));
	}

	public void start_RunThread() // 开启线程->run
	{
		this.mWorking_RunThread = true;
		// If the loop is already running, only the flag is set again, so repeated calls never
		// start a second poller.
		if ((this.mThread_RunThread == null) || (!this.mThread_RunThread.isAlive()))
		{
			this.mThread_RunThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					while (RoadPlanActivity.this.mWorking_RunThread) {
						// An exception skips the sleep, so the next attempt follows at once
						// instead of ten seconds later.
						try {
							RoadPlanActivity.this.RunThread_Do();
							// 10000 ms gives one request every ten seconds.
							SystemClock.sleep(10000);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			});
			this.mThread_RunThread.start();
		}
	}

	public void RunThread_Do()
	{
		Log.e("RunThread_Do", "------------");

		init_data();
	}

	private void init_data()
	{
		String timeStr = MyCommon.getTimestr();
		String sign = MyCommon.getSign(timeStr);
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("timeStr", timeStr);
			jsonObject.put("from", "table");
			jsonObject.put("sign", sign);
			// org.json drops a key whose value is put as null, so a missing order code leaves this
			// field out of the request.
			jsonObject.put("orderBusinessCode", orderBusinessCode);
		}
		catch (Exception ex)
		{
			Log.e("init_data", ex.getMessage());
		}
		clickEnable = false;
		// Result code 1 routes the reply into the matching branch of receive_data_json.
		com_post_data_json_hidden(MyCommon.getHttpUrl("User/GetLonLat"), jsonObject, 1);
	}

	@Override
	protected void receive_data_json(Object resultObject, int resultCode)
	{
		if (resultCode == 1) // 返回值
		{
			try
			{
				// Any missing key or unparsable number throws into the catch below before latLngs
				// is assigned, so the previous coordinates and map stay as they were.
				JSONObject jsonObject = (JSONObject) resultObject;
				userLonLat = jsonObject.getJSONObject("userLonLat");
				orderGoodsDTO = jsonObject.getJSONObject("orderGoodsDTO");

				String lat = userLonLat.getString("lat");
				String lon = userLonLat.getString("lon");
				String latStart = orderGoodsDTO.getString("latStart");
				String lonStart = orderGoodsDTO.getString("lonStart");

				LatLng[] points = new LatLng[2]; // 初始化数组(起点,终点坐标)
				points[0] = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)); // 开始坐标
				points[1] = new LatLng(Double.parseDouble(latStart), Double.parseDouble(lonStart)); // 结束坐标
				// The array is filled completely before it is assigned, so a click or search never
				// sees a half-built pair.
				latLngs = points;

				// type_go only ever holds one of these three values, so exactly one search runs
				// per reply.
				if(type_go.equals("walk"))
					getWalkPlan(); // 步行路线搜索
				if(type_go.equals("bicycle"))
					getBicyclePlan(); // 骑车路线搜索
				if (type_go.equals("drive"))
					getDrivePlan(); // 驾车路线搜索
			}
			catch (Exception ex)
			{
				Log.e("receive_data_json", ex.getMessage());
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();
		// The loop sees false only when it next checks the flag, so one request may still go out
		// after the activity is destroyed.
		this.mWorking_RunThread = false;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mapView.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mapView.onStop();
	}
}
