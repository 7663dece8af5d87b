/*
 * Exercises the map screens against rows edited on the server: SijiActivity's drivers markers and
 * camera, the route screens RoadPlanActivity and RoadPlan2Activity from the driver to the order's
 * start or end, and RoadPlanAdapter's row texts. Route screens go through open_route, which waits
 * for a polled driver position to draw a line and two markers, can switch to driving, and always
 * destroys the screen and checks that its polling thread ends. The adapter tests build walking
 * routes by hand and need no server.
 */
package com.brivavan.serve;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brivavan.serve.Mine.SijiActivity;
import com.brivavan.serve.Navigation.RoadPlan2Activity;
import com.brivavan.serve.Navigation.RoadPlanActivity;
import com.brivavan.serve.Navigation.RoadPlanAdapter;
import com.tencent.lbssearch.object.result.WalkingResultObject;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 16-18: the drivers map, the routes to an order's start and end, and the route list rows.
 */
public class MapTest extends AppTestBase {

    @Test
    public void drivers_map() {
        // Signs in as U0001, whose row then has no position.
        sign_in();
        SijiActivity siji = Robolectric.buildActivity(SijiActivity.class).setup().get();
        TencentMap map = ((SupportMapFragment) siji.getSupportFragmentManager().findFragmentById(R.id.frag_map)).getMap();
        // Zoom 10 is the sign that the drivers reply has been drawn.
        wait_until(() -> map.getCameraPosition().zoom == 10);
        // 只有李师傅有位置；张师傅(刚登录, 无位置)和王师傅(无app信息)没有标记
        assertEquals(1, map.getMarkers().size());
        Marker m = map.getMarkers().get(0);
        assertEquals("李师傅", m.getTitle());
        assertEquals("13800000002", m.getSnippet());
        assert_at(m.getPosition(), 30.274, 120.155);
        assert_at(map.getCameraPosition().target, 30.28, 120.14);
    }

    /**
     * Runs without sign_in; the screens get the order only through their intent extra.
     */
    @Test
    public void route_to_start_and_end() throws Exception {
        // 张师傅已接单 OB0001，位置在李师傅附近
        row("orders", "orderBusinessCode", "OB0001").put("status", 12).put("userCode", "U0001");
        // 到起点，点驾车后仍从司机到起点
        open_route(RoadPlanActivity.class, 30.277, 120.166, true, false);
        // 到终点
        open_route(RoadPlan2Activity.class, 30.291, 120.213, false, false);
    }

    /** Before a poll brings a usable driver position, taps draw nothing; the first such poll draws the route. */
    @Test
    public void route_waits_for_position() throws Exception {
        // The same order as above, but each screen first sees the driver's latitude as the text
        // 未知.
        row("orders", "orderBusinessCode", "OB0001").put("status", 12).put("userCode", "U0001");
        open_route(RoadPlanActivity.class, 30.277, 120.166, false, true);
        open_route(RoadPlan2Activity.class, 30.291, 120.213, false, true);
    }

    /**
     * Opens the route screen for OB0001, checks the route from the driver to (lat, lon), and that polling ends on destroy.
     * With unknown, the driver's position can't be read at first: a tap before and after that poll draws nothing and says so.
     */
    private void open_route(Class<? extends BaseActivity> cls, double lat, double lon, boolean drive, boolean unknown) throws Exception {
        // Edits the live driver row; with unknown, lat is text that cannot be read as a number,
        // and later the same object gets a number.
        JSONObject driver = row("drivers", "userCode", "U0001").put("lat", unknown ? "未知" : 30.274).put("lon", 120.155);
        // Clearing the log lets the wait below see only this screen's receive_data_json entries.
        ShadowLog.clear();
        Intent intent = new Intent(app, cls).putExtra("orderBusinessCode", "OB0001");
        ActivityController<? extends BaseActivity> c = Robolectric.buildActivity(cls, intent).setup();
        Activity a = c.get();
        TencentMap map = ((MapView) a.findViewById(R.id.mapview)).getMap();
        try {
            if (unknown) {
                a.findViewById(R.id.iv_walk3).performClick();
                // A receive_data_json entry shows that a poll reply has been handled, so the next
                // tap comes after the unusable position was read.
                wait_until(() -> !ShadowLog.getLogsForTag("receive_data_json").isEmpty());
                a.findViewById(R.id.iv_walk).performClick();
                // Running the looper lets any drawing or toast from the tap happen before the
                // checks.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(0, map.getPolylines().size() + map.getMarkers().size());
                assertEquals("起点坐标不合规则", ShadowToast.getTextOfLatestToast());
                // Only from now does the row hold a number, so the next poll is the first that can
                // draw the route.
                driver.put("lat", 30.274);
            }
            // Two markers show that a route has been drawn from a usable position.
            wait_until(() -> map.getMarkers().size() == 2);
            assert_route(map, lat, lon);
            if (drive) {
                // The old polyline is kept so the wait can tell when the driving route replaced
                // it.
                Object before = map.getPolylines().get(0);
                a.findViewById(R.id.iv_walk3).performClick();
                // Compared by identity: a different line object means the route was redrawn.
                wait_until(() -> map.getPolylines().get(0) != before);
                assert_route(map, lat, lon);
            }
        } finally {
            // In finally, so the screen and its poller are stopped even when an assertion fails.
            c.pause().stop().destroy();
        }
        // 销毁后轮询线程结束
        Thread poller = (Thread) field(cls, "mThread_RunThread").get(a);
        // getDeclaredField looks only at cls itself, so each route screen must declare
        // mThread_RunThread; join waits up to five seconds for it to stop.
        poller.join(5000);
        assertFalse(poller.isAlive());
    }

    /** One line in the app's main colour and two markers, from the driver's position to (lat, lon). */
    private static void assert_route(TencentMap map, double lat, double lon) {
        assertEquals(1, map.getPolylines().size());
        assertEquals(0xFF1E6FD9, map.getPolylines().get(0).getColor());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // The line must start at the driver's position set in open_route and end at the target.
        assert_at(line.get(0), 30.274, 120.155);
        assert_at(line.get(line.size() - 1), lat, lon);
        assertEquals(2, map.getMarkers().size());
        // Marker order matters: the driver's first, the target's second.
        assert_at(map.getMarkers().get(0).getPosition(), 30.274, 120.155);
        assert_at(map.getMarkers().get(1).getPosition(), lat, lon);
    }

    @Test
    public void route_list_rows() {
        RoadPlanAdapter adapter = new RoadPlanAdapter(app);
        adapter.setWalkRoutes(walk(route(12345, 125, "向东步行200米")));
        View row = adapter.getView(0, null, null);
        // 12345 metres show as 12.34 km, and 125 minutes as 2 hours 5 minutes, since 125 = 2·60 +
        // 5.
        assertEquals("距离：12.34千米, 预计用时：2小时5分钟", text(row, R.id.label));
        assertEquals("向东步行200米... ...", text(row, R.id.desc));
    }

    @Test
    public void route_list_rules() {
        // 不足1000米按米, 不足60分钟按分钟, 都取整；没有步骤时暂无详情
        RoadPlanAdapter adapter = new RoadPlanAdapter(app);
        // 999.9 m stays below 1000 and shows as 999, and 45.9 minutes stays below 60 and shows as
        // 45.
        adapter.setWalkRoutes(walk(route(999.9f, 45.9f, null)));
        View row = adapter.getView(0, null, null);
        assertEquals("距离：999米, 预计用时：45分钟", text(row, R.id.label));
        assertEquals("暂无详情", text(row, R.id.desc));
    }

    /**
     * Leaves steps unset when instruction is null.
     */
    private static WalkingResultObject.Route route(float metres, float minutes, String instruction) {
        WalkingResultObject.Route r = new WalkingResultObject.Route();
        r.distance = metres;
        r.duration = minutes;
        if (instruction != null) {
            WalkingResultObject.Step step = new WalkingResultObject.Step();
            step.instruction = instruction;
            r.steps = Arrays.asList(step);
        }
        return r;
    }

    private static WalkingResultObject walk(WalkingResultObject.Route... routes) {
        // Fills only result.routes, with a mutable copy of the given routes.
        WalkingResultObject w = new WalkingResultObject();
        w.result = new WalkingResultObject.Result();
        w.result.routes = new ArrayList<>(Arrays.asList(routes));
        return w;
    }

    private static void assert_at(LatLng p, double lat, double lon) {
        // A tolerance of 1e-6 degrees on both coordinates.
        assertEquals(lat, p.getLatitude(), 1e-6);
        assertEquals(lon, p.getLongitude(), 1e-6);
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
