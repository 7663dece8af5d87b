/*
 * Launcher screen that skips itself when a stored sign-in reply exists, and otherwise shows phone
 * and password fields. A broadcast receiver keeps the latest push token in regId. login sends the
 * phone, password, OS name and that token, signed, behind a progress dialog. On success it stores
 * the reply's data under FrontUser/data_str, the same value that the early check in onCreate and
 * the other screens read back.
 */
package com.brivavan.serve.RegisterLogin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brivavan.serve.BaseActivity;
import com.brivavan.serve.BaseTabActivity;
import com.brivavan.serve.R;
import com.brivavan.serve.common.MyCommon;
import com.brivavan.serve.common.OSUtils;

import org.json.JSONObject;

/**
 * 登录页面: the launcher. A signed-in user goes straight to BaseTabActivity.
 */
public class denglu_ac extends BaseActivity {
    private EditText et_phone;
    private EditText et_password;

    /**推送token, HmsPushService.onNewToken广播过来, 没有时为""*/
    private String regId = "";

    /**
     * The receiver runs on the main thread, as login does, so regId is just the latest token
     * received before the tap.
     */
    private BroadcastReceiver mTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without "token" sets regId to null. login then sends no regId key at
            // all, since JSONObject.put with null removes it.
            regId = intent.getStringExtra("token");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the early return below, so onDestroy always has it to unregister.
        registerReceiver(mTokenReceiver, new IntentFilter("huawei_get_token_tag"));

        //已登录直接进入主页
        if (!MyCommon.get_sp(this, "FrontUser", "data_str").equals("")) {
            // Any non-empty stored value counts as signed in; its content is not checked here.
            startActivity(new Intent(this, BaseTabActivity.class));
            finish();
            return;
        }

        // Reached only when no one is signed in, so et_phone and et_password exist whenever login
        // runs.
        setContentView(R.layout.activity_denglu);
        getWindow().setStatusBarColor(getResources().getColor(R.color.mainColor));

        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mTokenReceiver);
        super.onDestroy();
    }

    private void login() {
        // The phone is trimmed but the password is taken as typed, so leading or trailing spaces
        // in a password are sent.
        String phone = et_phone.getText().toString().trim();
        String password = et_password.getText().toString();
        if (phone.equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.equals("")) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timeStr);
        JSONObject params = new JSONObject();
        try {
            params.put("timeStr", timeStr);
            params.put("from", "android");
            params.put("sign", sign);
            params.put("phone", phone);
            params.put("password", password);
            params.put("os", OSUtils.getOSName());
            params.put("regId", regId);
        } catch (Exception e) {
            Log.e("login", e.toString());
        }
        // Uses the progress variant, so the non-cancelable dialog keeps the button from being
        // pressed again until a reply or error.
        com_post_data_json(MyCommon.getHttpUrl("User/Login"), params, 1);
    }

    /**
     * A successful sign-in stores data as FrontUser/data_str and opens the tabs, whose onCreate
     * closes this screen through the xj_AM_Base stack.
     */
    @Override
    protected void receive_data_json(Object data, int which) {
        if (which == 1) {
            // Stores the JSON text of data. apply updates the in-memory preferences at once, so
            // the next screen's get_sp already sees it even before the disk write.
            getSharedPreferences("FrontUser", MODE_PRIVATE).edit().putString("data_str", data.toString()).apply();
            startActivity(new Intent(this, BaseTabActivity.class));
        }
    }
}
