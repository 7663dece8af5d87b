/*
 * Reads the signed-in user's code from the stored sign-in reply and posts it, with a fresh time
 * string and signature, to the statistics endpoint without a progress dialog. The four returned
 * figures are written into the screen's text views. The view lookups in onCreate must come before
 * init_data, because the reply handler writes into those fields.
 */
package com.brivavan.serve.Mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brivavan.serve.BaseActivity;
import com.brivavan.serve.R;
import com.brivavan.serve.common.MyCommon;

import org.json.JSONObject;

/**
 * 统计: the signed-in driver's paid orders, in all and today.
 */
public class Tongji2Activity extends BaseActivity {
    private TextView tv_count;
    private TextView tv_money;
    private TextView tv_countToday;
    private TextView tv_moneyToday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongji2);
        getWindow().setStatusBarColor(getResources().getColor(R.color.mainColor));

        tv_count = findViewById(R.id.tv_count);
        tv_money = findViewById(R.id.tv_money);
        tv_countToday = findViewById(R.id.tv_countToday);
        tv_moneyToday = findViewById(R.id.tv_moneyToday);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        init_data();
    }

    private void init_data() {
        // Stays "" when nothing is stored or the stored JSON lacks user.userCode; the request is
        // still sent with the empty code.
        String userCode = "";
        try {
            JSONObject data_json = new JSONObject(MyCommon.get_sp(mContext, "FrontUser", "data_str"));
            userCode = data_json.getJSONObject("user").getString("userCode");
        } catch (Exception e) {
            Log.e("init_data", e.toString());
        }
        String timeStr = MyCommon.getTimestr();
        // The sign is the MD5 of this same timeStr plus the key, so the two values are sent as a
        // pair.
        String sign = MyCommon.getSign(timeStr);
        JSONObject params = new JSONObject();
        try {
            params.put("timeStr", timeStr);
            params.put("from", "table");
            params.put("sign", sign);
            params.put("userCode", userCode);
        } catch (Exception e) {
            Log.e("init_data", e.toString());
        }
        com_post_data_json_hidden(MyCommon.getHttpUrl("OrderBusiness/StatisticsForServe"), params, 1);
    }

    @Override
    protected void receive_data_json(Object data, int which) {
        // Only request 1 is sent here. Reading stops at the first missing or non-numeric key, so
        // fields set before it keep their new values and the rest keep the layout's.
        if (which == 1) {
            try {
                JSONObject obj = (JSONObject) data;
                tv_count.setText("" + obj.getInt("count"));
                // Two decimals with a yuan sign, so a money value of 12.5 shows as "¥12.50".
                tv_money.setText("¥" + String.format("%.2f", obj.getDouble("money")));
                tv_countToday.setText("" + obj.getInt("countToday"));
                tv_moneyToday.setText("¥" + String.format("%.2f", obj.getDouble("moneyToday")));
            } catch (Exception e) {
                Log.e("receive_data_json", e.toString());
            }
        }
    }
}
