/*
 * Takes the order id from the launching intent, posts it signed to the order-detail endpoint, and
 * fills the screen from the first element of the returned array and its nested goods object. Only
 * the JSONArray overload of receive_data_json is overridden. An object under "data" therefore
 * reaches BaseActivity's empty default, and the screen stays unfilled.
 */
package com.brivavan.serve.Order;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivavan.serve.BaseActivity;
import com.brivavan.serve.R;
import com.brivavan.serve.common.ImageLoaderConfig;
import com.brivavan.serve.common.MyCommon;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情 of the old order list (OrderActivity), for the order in extra "orderid".
 */
public class OrderDetailActivity extends BaseActivity {
    private String orderid = "";

    private TextView tv_time;
    private TextView tv_status;
    private ImageView iv_goodsimg;
    private TextView tv_goodsname;
    private TextView tv_num_price;
    private TextView tv_xiaoji;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        getWindow().setStatusBarColor(getResources().getColor(R.color.mainColor));

        // getStringExtra gives null when the extra is absent. JSONObject.put with a null value
        // removes the key, so the request then carries no orderid.
        orderid = getIntent().getStringExtra("orderid");

        tv_time = findViewById(R.id.tv_time);
        tv_status = findViewById(R.id.tv_status);
        iv_goodsimg = findViewById(R.id.iv_goodsimg);
        tv_goodsname = findViewById(R.id.tv_goodsname);
        tv_num_price = findViewById(R.id.tv_num_price);
        tv_xiaoji = findViewById(R.id.tv_xiaoji);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        init_data();
    }

    private void init_data() {
        String timestr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timestr);
        JSONObject params = new JSONObject();
        try {
            params.put("timestr", timestr);
            params.put("from", "table");
            params.put("sign", sign);
            params.put("orderid", orderid);
        } catch (Exception e) {
            Log.e("init_data", e.toString());
        }
        com_post_data_json_hidden(MyCommon.getHttpUrl("api/AppService/OrderDetail"), params, 1);
    }

    /**返回数组, [0]为订单*/
    @Override
    protected void receive_data_json(JSONArray data, int url_type) {
        if (url_type == 1) {
            try {
                // Only index 0 is read; an empty array throws here and nothing on screen changes.
                JSONObject theData = data.getJSONObject(0);
                JSONObject eRPHealthGoodsDTO = theData.getJSONObject("eRPHealthGoodsDTO");
                // A "yyyy-MM-dd HH:mm:ss" value loses its seconds; any other format is shown as
                // received.
                tv_time.setText(MyCommon.dealDateFormatMin(theData.getString("TimeOrder")));
                tv_status.setText(getStatusTitle(theData.getString("OrderStatus")));
                tv_goodsname.setText(eRPHealthGoodsDTO.getString("Goodsname"));
                // Count and unit price are read as strings, so OrderCount 2 and Price 15 show as
                // "2 x 15".
                tv_num_price.setText(theData.getString("OrderCount") + " x " + eRPHealthGoodsDTO.getString("Price"));
                tv_xiaoji.setText("合计:" + theData.getString("SumMoney"));
                // 图片 (last: ImageLoader throws until BaseTabActivity has initialised it)
                ImageLoader.getInstance().displayImage(eRPHealthGoodsDTO.getString("ImgZhutu"), iv_goodsimg, ImageLoaderConfig.mHallIconLoaderOptions);
            } catch (Exception e) {
                Log.e("receive_data_json", e.toString());
            }
        }
    }

    /**订单状态名称, as in OrderActivity*/
    private String getStatusTitle(String Orderstatus) {
        // Codes 0 to 5 and 9 have titles; any other value, such as "6", shows 其它.
        switch (Orderstatus) {
            case "0": return "未接单";
            case "1": return "已接单";
            case "2": return "开始服务";
            case "3": return "结束服务";
            case "4": return "完成";
            case "5": return "已评价";
            case "9": return "取消";
            default: return "其它";
        }
    }
}
