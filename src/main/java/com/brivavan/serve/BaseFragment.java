/*
 * Mirrors BaseActivity for fragments. onCreateView sets the context, makes a Volley queue, then
 * lets the subclass inflate its layout and find its views, in that order. Replies to
 * com_post_data_json_hidden are unpacked from the error/data envelope and passed to the single
 * receive_data_json with the caller's which. There is no progress-dialog variant and no array
 * overload, so a JSONArray arrives as an Object and the subclass casts it.
 */
package com.brivavan.serve;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.brivavan.serve.common.mJsonRequest;

import org.json.JSONObject;

/**
 * Base of the tab fragments: the subclass inflates its layout in bindLayout and looks up its
 * views in bind_var; a Volley queue and the posting method as in BaseActivity.
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    /**请求进行中为false，收到数据后由各页面置回true*/
    protected boolean clickEnable = true;
    private RequestQueue mainQueue;

    /**加载布局*/
    protected abstract View bindLayout(LayoutInflater inflater);

    /**变量初始化*/
    protected abstract void bind_var(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is set first: bind_var may use it.
        mContext = getActivity();
        // A new queue is made each time the view is created, so a fragment whose view is rebuilt
        // gets a fresh queue.
        mainQueue = Volley.newRequestQueue(mContext);
        // bind_var receives exactly the view that bindLayout returned, and that same view is
        // handed back to the framework.
        View view = bindLayout(inflater);
        bind_var(view);
        return view;
    }

    /**不显示进度的POST访问数据*/
    protected void com_post_data_json_hidden(final String httpurl, JSONObject jsonobj, final int which) {
        Log.e(httpurl, jsonobj.toString());
        JsonRequest<JSONObject> jsonRequest = new mJsonRequest(Request.Method.POST, httpurl, jsonobj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(httpurl, "response -> " + response);
                        try {
                            // A missing or non-integer "error" throws into the catch and is only
                            // logged; no toast is shown.
                            if (response.getInt("error") == 0) {
                                // Whatever "data" holds is passed on unchanged, arrays included.
                                receive_data_json(response.get("data"), which);
                            } else {
                                //错误提示
                                Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.e(httpurl, e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(httpurl, error.toString(), error);
                        // Uses mContext, the activity captured when the view was created.
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        // 超时500秒，重试1次
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, 1, 1.0f));
        mainQueue.add(jsonRequest);
    }

    /**接受返回的数据*/
    protected void receive_data_json(Object data, int which) {
    }
}
