/*
 * Shows the user's orders in a pull-to-refresh list, fetched page by page from
 * api/AppService/Orders with the user id stored in preferences. onCreate wires the views and
 * listeners, sets paging to page 1 of 10, attaches an adapter over a still-null list, and then
 * requests the first page. Pulling down resets paging and replaces the list, while pulling up
 * appends the next page only while more data is expected. Both replies arrive in receive_data_json
 * with a type code (1 replaces, 2 appends), which either advances pageIndex or marks the end, and
 * then pushes the shared JSONArray back into the adapter.
 */
package com.brivavan.serve.Mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivavan.serve.BaseActivity;
import com.brivavan.serve.Order.OrderDetailActivity;
import com.brivavan.serve.R;
import com.brivavan.serve.common.ImageLoaderConfig;
import com.brivavan.serve.common.MyCommon;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {
    private PullToRefreshListView mPullRefreshListView;//添加PullToRefreshListView

    /**
     * Shared row data: each first-page reply replaces it and each next-page reply extends it in
     * place. The adapter holds the same reference. It stays null until the first page is parsed,
     * which also blocks pull-up.
     */
    private JSONArray listERPHealthOrderDTO;
    private Adapter_One adapter_one;

    /**
     * Page number sent with the next request; it starts at 1 and goes up by one only after a reply
     * returns a full page.
     */
    private int pageIndex;
    private int pageSize;

    /**
     * 1 while another page may exist, 0 once a reply returned fewer than pageSize rows. While it
     * is 0, pull-up sends nothing until a pull-down resets it.
     */
    private int haveornot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // The calls after the status bar colour must keep their order: the list view is looked up
        // before the listeners use it, and base_set_mothod sets pageIndex to 1 and creates the
        // adapter that the first reply updates.
        getWindow().setStatusBarColor(getResources().getColor(R.color.mainColor));
        // 变量初始化
        bind_var();
        // 绑定事件
        bind_event();
        // 基方法
        base_set_mothod();
        // 下拉刷新
        pulldown_data();
    }

    // 变量初始化
    private void bind_var() {
        // Must run before bind_event and base_set_mothod, which both use this view.
        mPullRefreshListView = findViewById(R.id.pull_refresh_list);
    }

    // 绑定事件
    private void bind_event() {
        /**
         * 点击事件
         */
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //关键代码,实现回调中下拉刷新和上拉加载的监听事件
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),  DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down always restarts from page 1 of 10 and re-enables paging, and its
                // reply (type 1) replaces the whole list rather than appending.
                pageIndex = 1;
                pageSize = 10;
                haveornot = 1;
                pulldown_data();

            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // After the last page, or before a first page is stored, no request is sent.
                if (haveornot == 1 && listERPHealthOrderDTO != null) {
                    pullup_data();
                } else {
                    // No request is sent on this path, so the pull-up indicator is closed from a
                    // post 50 ms later, after this callback has returned, rather than inside it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }, 50);
                }
            }
        });

    }

    // 基方法
    private void base_set_mothod() {
        // Initial paging state; pulldown_data reads pageIndex and pageSize, so this must run
        // before the first request.
        pageIndex = 1;
        pageSize = 10;
        haveornot = 1; //是否还有更多数据 1 有 0 无
        // BOTH enables the pull-down and pull-up gestures that bind_event handles.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); // 模式
        //设置下拉刷新当前页面的显示属性
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("正在下拉刷新...");
        startLabels.setRefreshingLabel("正在玩命加载中...");
        startLabels.setReleaseLabel("放开以刷新");
        //设置上拉刷新下面页面的显示效果
        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("正在上拉刷新...");
        endLabels.setRefreshingLabel("正在玩命加载中...");
        endLabels.setReleaseLabel("放开以刷新");

        //设置适配器
        adapter_one = new Adapter_One(mContext, listERPHealthOrderDTO);
        // The adapter starts over a null list, so getCount reports 0 until updateListView supplies
        // data.
        mPullRefreshListView.getRefreshableView().setAdapter(adapter_one);
    }

    /**
     * Builds the signed request for the page in pageIndex and sends it as type 1, so
     * receive_data_json replaces the list. If the stored FrontUser data is missing or lacks
     * ERPUser.Userid, the exception is printed and an empty userid is still sent.
     */
    private void pulldown_data() {
        String json_str = MyCommon.get_sp(mContext, "FrontUser", "data_str");
        String Userid = "";
        try {
            JSONObject data_json = new JSONObject(json_str);
            Userid = data_json.getJSONObject("ERPUser").getString("Userid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String timestr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timestr);
        JSONObject params = new JSONObject();
        try {
            params.put("timestr", timestr);
            params.put("from", "table");
            params.put("sign", sign);
            params.put("userid", Userid);
            params.put("pageIndex", pageIndex);
            params.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Row taps are ignored from here until receive_data_json handles a reply of either type.
        clickEnable = false;
        com_post_data_json_hidden(MyCommon.getHttpUrl("api/AppService/Orders"), params, 1);
    }

    /**
     * Same request as pulldown_data, using the pageIndex already advanced by the previous full
     * reply, but tagged type 2 so its rows are appended.
     */
    private void pullup_data() {
        String json_str = MyCommon.get_sp(mContext, "FrontUser", "data_str");
        String Userid = "";
        try {
            JSONObject data_json = new JSONObject(json_str);
            Userid = data_json.getJSONObject("ERPUser").getString("Userid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String timestr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timestr);
        JSONObject params = new JSONObject();
        try {
            params.put("timestr", timestr);
            params.put("from", "table");
            params.put("sign", sign);
            params.put("userid", Userid);
            params.put("pageIndex", pageIndex);
            params.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        clickEnable = false;
        com_post_data_json_hidden(MyCommon.getHttpUrl("api/AppService/Orders"), params, 2);
    }

    /**
     * Handles replies to both requests and reads the rows from ListERPHealthOrderDTO inside the
     * first object of data. Example with pageSize 10: a first page of 10 rows moves pageIndex from
     * 1 to 2; a later pull-up returning 4 rows appends them for 14 in total and sets haveornot to
     * 0, so further pull-ups send nothing.
     */
    @Override
    protected void receive_data_json(JSONArray data, int url_type) {
        if (url_type == 1) {
            try {
                clickEnable = true;
                listERPHealthOrderDTO = data.getJSONObject(0).getJSONArray("ListERPHealthOrderDTO");
                if (listERPHealthOrderDTO.length() < pageSize) {
                    haveornot = 0;
                } else {
                    pageIndex = pageIndex + 1;
                }
                // The indicator is closed both here and in the catch, so a malformed reply does
                // not leave the list stuck refreshing.
                mPullRefreshListView.onRefreshComplete();
                adapter_one.updateListView(listERPHealthOrderDTO);

            } catch (Exception e) {
                mPullRefreshListView.onRefreshComplete();
                e.printStackTrace();
            }
        }
        if (url_type == 2) {
            try {
                clickEnable = true;
                JSONArray nextData = data.getJSONObject(0).getJSONArray("ListERPHealthOrderDTO");
                if (nextData.length() < pageSize) {
                    haveornot = 0;
                } else {
                    pageIndex = pageIndex + 1;
                }
                // Appending changes the same JSONArray the adapter already holds; updateListView
                // then sets it again and triggers the redraw.
                for (int i = 0; i < nextData.length(); i++) {
                    listERPHealthOrderDTO.put(nextData.get(i));
                }
                mPullRefreshListView.onRefreshComplete();
                adapter_one.updateListView(listERPHealthOrderDTO);
            } catch (Exception e) {
                mPullRefreshListView.onRefreshComplete();
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps an order status code to its display label. Codes 0 to 5 and 9 have their own labels,
     * and any other string gets 其它.
     */
    private String getStatusTitle(String Orderstatus) {
        String rtn = "";
        if (Orderstatus.equals("0")) {
            rtn = "未接单";
        } else if (Orderstatus.equals("1")) {
            rtn = "已接单";
        } else if (Orderstatus.equals("2")) {
            rtn = "开始服务";
        } else if (Orderstatus.equals("3")) {
            rtn = "结束服务";
        } else if (Orderstatus.equals("4")) {
            rtn = "完成";
        } else if (Orderstatus.equals("5")) {
            rtn = "已评价";
        } else if (Orderstatus.equals("9")) {
            rtn = "取消";
        } else {
            rtn = "其它";
        }
        return rtn;
    }

    //继承了Adapter基类,根据不同的类型布局来实现ListView中不同样式的布局
    public class Adapter_One extends BaseAdapter {
        /**
         * Two view types are declared, but getItemViewType returns TYPE_1 for every position, so
         * each row is built and bound through ViewHolder.
         */
        final int VIEW_TYPE = 2;//布局数
        final int TYPE_1 = 0;//布局类型1 这里指左边
        final int TYPE_2 = 1;//布局类型2 这里指右边
        private LayoutInflater mInflater;
        private JSONArray jsonArray;
        public Adapter_One(Context context, JSONArray jsonArray) {
            mInflater = LayoutInflater.from(context);
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            // A null array counts as empty, which covers the time before the first page arrives.
            return jsonArray == null ? 0 : jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // A null array, or a position the array cannot return, gives null instead of
                // throwing.
                return jsonArray != null ? jsonArray.get(position) : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_1;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            ViewHolder_right holder_right = null;
            int type = getItemViewType(position);
            // A new row view is inflated and its child views looked up once, with the holder kept
            // in the view's tag. A recycled view reuses that holder, so a view must only be
            // recycled within its own type.
            if (convertView == null) {
                switch (type) {
                    case TYPE_1:
                        holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.fragment_order_lv_item, null);
                        /**
                         * 查找
                         */
                        holder.tv_time = convertView.findViewById(R.id.tv_time);
                        holder.tv_status = convertView.findViewById(R.id.tv_status);
                        holder.ll_out = convertView.findViewById(R.id.ll_out);
                        holder.iv_goodsimg = convertView.findViewById(R.id.iv_goodsimg);
                        holder.tv_goodsname = convertView.findViewById(R.id.tv_goodsname);
                        holder.tv_num_price = convertView.findViewById(R.id.tv_num_price);
                        holder.tv_xiaoji = convertView.findViewById(R.id.tv_xiaoji);

                        //将ViewHolder存储在View中
                        convertView.setTag(holder);
                        break;
                    case TYPE_2:
                        holder_right = new ViewHolder_right();
                        convertView = mInflater.inflate(R.layout.fragment_order_lv_item, null);
                        //将ViewHolder存储在View中
                        convertView.setTag(holder_right);
                        break;
                }
            } else {
                //根据布局类型取出对应的ViewHolder
                switch (type) {
                    case TYPE_1:
                        holder = (ViewHolder) convertView.getTag();
                        break;
                    case TYPE_2:
                        holder_right = (ViewHolder_right) convertView.getTag();
                        break;
                }
            }

            //数据对应
            if (type == TYPE_1) {
                try {
                    // A missing key or an unparsable TimeOrder sends binding for this row to the
                    // catch below, and a recycled view then keeps the texts of the order it showed
                    // before.
                    JSONObject theData = (JSONObject)jsonArray.get(position);
                    JSONObject eRPHealthGoodsDTO = theData.getJSONObject("eRPHealthGoodsDTO");
                    final String Orderid = theData.getString("Orderid");
                    String TimeOrder = theData.getString("TimeOrder");
                    String OrderStatus = theData.getString("OrderStatus");
                    String OrderCount = theData.getString("OrderCount");
                    String SumMoney = theData.getString("SumMoney");
                    String ImgZhutu = eRPHealthGoodsDTO.getString("ImgZhutu");
                    String Goodsname = eRPHealthGoodsDTO.getString("Goodsname");
                    String Price = eRPHealthGoodsDTO.getString("Price");


                    // TimeOrder is parsed and then formatted again with the same pattern. parse
                    // reads from the start of the string and ignores anything after the part it
                    // matches.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:ss");
                    Date date = sdf.parse(TimeOrder);
                    String yyyyMMdd = sdf.format(date);

                    holder.tv_time.setText(yyyyMMdd);
                    holder.tv_status.setText(getStatusTitle(OrderStatus));
                    // 图片
                    ImageLoader.getInstance().displayImage(ImgZhutu, holder.iv_goodsimg, ImageLoaderConfig.mHallIconLoaderOptions);
                    holder.tv_goodsname.setText(Goodsname);
                    // Shows quantity times unit price, for example OrderCount 2 and Price 30 give
                    // "2 x 30". The total comes from SumMoney as sent and is not computed here.
                    holder.tv_num_price.setText(OrderCount + " x " + Price);
                    holder.tv_xiaoji.setText("合计:" + SumMoney);

                    /**
                     * 点击事件
                     */
                    holder.ll_out.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is set again on every bind, so a recycled row opens the
                            // order it now shows. Taps are dropped while a page request is
                            // pending.
                            if (clickEnable) {
                                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                                intent.putExtra("orderid", Orderid);
                                startActivity(intent);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }

        //自定义方法
        public void updateListView(JSONArray NewData) {
            // Replaces the held reference and redraws. This also works when the same array is
            // passed after appending, because notifyDataSetChanged makes the list re-read getCount
            // and getView.
            this.jsonArray = NewData;//更新数据
            notifyDataSetChanged();//通知view更新布局
        }

        //自定义ViewHolder类——左
        public class ViewHolder {
            public TextView tv_time;
            public TextView tv_status;
            public LinearLayout ll_out;
            public ImageView iv_goodsimg;
            public TextView tv_goodsname;
            public TextView tv_num_price;
            public TextView tv_xiaoji;
        }

        //右
        public class ViewHolder_right {
        }
    }
}
