/*
 * Gives each screen its own Volley queue, created in onCreate and stopped in onDestroy, and two
 * ways to post a JSON body: with or without a modal progress dialog. Both go through post_json,
 * whose listener unpacks the server's error/data envelope and calls one of the two
 * receive_data_json overloads. The caller's which comes back with the reply, so a screen that
 * sends several requests tells the replies apart by that number. Subclasses override the overload
 * that matches the shape of data they expect; the defaults do nothing.
 */
package com.brivavan.serve;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.brivavan.serve.common.mJsonRequest;
import com.brivavan.serve.common.xj_AM_Base;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the app's screens: a Volley queue, the posting methods and their reply handling. Each
 * screen joins the xj_AM_Base stack.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Set to the activity in onCreate, so subclasses can pass it wherever a Context is needed.
     */
    protected Context mContext;
    /**请求进行中为false，收到数据后由各页面置回true*/
    protected boolean clickEnable = true;
    /**
     * Created in onCreate, so the posting methods may only be called after super.onCreate has run.
     */
    private RequestQueue mainQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mainQueue = Volley.newRequestQueue(this);
        //加入应用程序栈数据
        xj_AM_Base.getScreenManager().pushActivity(this);
    }

    /**关闭页面时停止请求队列*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainQueue.stop();
    }

    /**不显示进度的POST访问数据*/
    protected void com_post_data_json_hidden(String httpurl, JSONObject jsonobj, int which) {
        post_json(httpurl, jsonobj, which, null);
    }

    /**显示进度的POST访问数据*/
    protected void com_post_data_json(String httpurl, JSONObject jsonobj, int which) {
        // The dialog is shown before the request is queued and is not cancelable, so it blocks the
        // screen from the call until a reply or an error arrives.
        ProgressDialog progressDialog = ProgressDialog.show(this, null, "加载中...");
        post_json(httpurl, jsonobj, which, progressDialog);
    }

    /**
     * Posts jsonobj. An error of 0 hands data to receive_data_json (the JSONArray one for an array),
     * any other error shows the server's message; a network error shows Volley's message. The
     * progress dialog, if any, is dismissed in both listeners.
     */
    private void post_json(final String httpurl, JSONObject jsonobj, final int which, final ProgressDialog progressDialog) {
        Log.e(httpurl, jsonobj.toString());
        JsonRequest<JSONObject> jsonRequest = new mJsonRequest(Request.Method.POST, httpurl, jsonobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (progressDialog != null) progressDialog.dismiss();
                        Log.e(httpurl, "response -> " + response);
                        try {
                            // getInt throws if "error" is missing or not numeric, and the catch
                            // below only logs, so the screen gets neither data nor a toast. For
                            // example, {"error":0,"data":[...]} goes to the JSONArray overload,
                            // while {"error":0,"data":{...}} goes to the Object one.
                            if (response.getInt("error") == 0) {
                                Object data = response.get("data");
                                // Java picks overloads at compile time, so this runtime check and
                                // cast is what sends arrays to the JSONArray version; without it
                                // every reply would reach the Object one.
                                if (data instanceof JSONArray) {
                                    receive_data_json((JSONArray) data, which);
                                } else {
                                    receive_data_json(data, which);
                                }
                            } else {
                                //错误提示
                                Toast.makeText(BaseActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Exceptions thrown by a subclass's receive_data_json also land here
                            // and are only logged.
                            Log.e(httpurl, e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null) progressDialog.dismiss();
                        Log.e(httpurl, error.toString(), error);
                        Toast.makeText(BaseActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // 超时500秒，重试1次
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, 1, 1.0f));
        // The policy is set before the request is queued. The first attempt may wait 500 s and the
        // single retry 1000 s (500 + 500 × 1.0) before the error listener runs.
        mainQueue.add(jsonRequest);
    }

    /**接受返回的数据(对象)*/
    protected void receive_data_json(Object data, int which) {
    }

    /**接受返回的数据(数组)*/
    protected void receive_data_json(JSONArray data, int which) {
    }
}
