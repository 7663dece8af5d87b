/*
 * Started service that runs one background thread from onCreate, looping while mWorking_RunThread
 * is set. Each pass reads the last known location; if there is one, it posts it with the stored
 * user code, signed, through the service's Volley queue, then sleeps 10 seconds. Replies and
 * errors are only logged. onStartCommand returns START_STICKY, so the system recreates the service
 * after killing it, and onCreate then starts a new loop.
 */
package com.brivavan.serve.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brivavan.serve.common.MyCommon;
import com.brivavan.serve.common.mJsonRequest;

import org.json.JSONObject;

/**
 * Background service: while it runs, reports the device's last known position for the signed-in
 * driver to User/SetLonLat every 10 seconds.
 */
public class ServiceMain2 extends Service {
    private RequestQueue mainQueue;

    /**
     * The reporting loop checks this on every pass; onDestroy clears it so the thread ends after
     * its current sleep.
     */
    private volatile boolean mWorking_RunThread = false;
    /**
     * Kept so start_RunThread can tell whether a loop is still alive and not start a second one.
     */
    private Thread mThread_RunThread = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mainQueue = Volley.newRequestQueue(this);
        start_RunThread();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is not used, so a null intent on a sticky restart is harmless.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        this.mWorking_RunThread = false;
        super.onDestroy();
    }

    public void start_RunThread() // 开启线程->run
    {
        // The flag is set before the liveness check. A call while an old thread is still in its
        // sleep therefore keeps that thread looping instead of starting another.
        this.mWorking_RunThread = true;
        if ((this.mThread_RunThread == null) || (!this.mThread_RunThread.isAlive())) {
            this.mThread_RunThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 每10秒上报一次位置
                    while (ServiceMain2.this.mWorking_RunThread) {
                        try {
                            // Runs on the worker thread; Volley accepts add from any thread and
                            // delivers the listeners on the main thread.
                            ServiceMain2.this.RunThread_Do();
                            Thread.sleep(10000);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
            this.mThread_RunThread.start();
        }
    }

    /**上报当前位置；没有位置时不发送*/
    public void RunThread_Do() {
        Location location = getLastLocation();
        // With no fix from either provider, or without permission, the pass sends nothing and the
        // loop just sleeps again.
        if (location == null) {
            return;
        }

        // As in the screens, userCode stays "" when nothing is stored, and the position is still
        // posted.
        String userCode = "";
        try {
            JSONObject data_json = new JSONObject(MyCommon.get_sp(this, "FrontUser", "data_str"));
            userCode = data_json.getJSONObject("user").getString("userCode");
        } catch (Exception e) {
            Log.e("RunThread_Do", e.toString());
        }

        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timeStr);
        JSONObject params = new JSONObject();
        try {
            params.put("timeStr", timeStr);
            params.put("from", "android");
            params.put("sign", sign);
            params.put("userCode", userCode);
            // Put as doubles, so the body carries numbers, not strings.
            params.put("lat", location.getLatitude());
            params.put("lon", location.getLongitude());
        } catch (Exception e) {
            Log.e("RunThread_Do", e.toString());
        }

        final String httpurl = MyCommon.getHttpUrl("User/SetLonLat");
        mainQueue.add(new mJsonRequest(Request.Method.POST, httpurl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(httpurl, "response -> " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(httpurl, error.toString());
                    }
                }));
    }

    /**最后已知位置: 先GPS, 再网络; 无权限或无位置时为null*/
    private Location getLastLocation() {
        // getLastKnownLocation returns a cached fix and requests no new one, so the reported
        // position changes only when something else on the device updates it.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            Log.e("getLastLocation", e.toString());
            return null;
        }
    }
}
