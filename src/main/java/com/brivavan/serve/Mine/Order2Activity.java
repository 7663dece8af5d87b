/*
 * Shows the user's orders in a pull-to-refresh list, loaded page by page from the
 * OrderBusiness/PageForServe endpoint. onCreate wires views and listeners. base_set_mothod then
 * resets paging to page 1 of size 10 and attaches an empty adapter, and only after that does
 * pulldown_data fetch the first page. Pull-down requests page 1 with code 1 and replaces the list;
 * pull-up requests the next page with code 2 and appends it. receive_data_json handles both and
 * either advances pageIndex or marks the end of data. Rows show an order's status, route, distance
 * and price, and a tap opens the order detail screen when no list request is pending.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivavan.serve.BaseActivity;
import com.brivavan.serve.Order.OrderDetail2Activity;
import com.brivavan.serve.R;
import com.brivavan.serve.common.MyCommon;

import org.json.JSONArray;
import org.json.JSONObject;

public class Order2Activity extends BaseActivity {
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Holds every loaded order and stays null until the first page arrives. It is the same array
     * object the adapter reads, so pages appended to it are what the list shows.
     */
    private JSONArray listOrderSellerDTO;
    /**
     * The next page to request. It starts at 1 and grows by one each time a full page arrives.
     */
    private int pageIndex;
    private int pageSize;
    /**
     * 1 while more pages may exist, 0 once a page shorter than pageSize has arrived. Pull-up sends
     * a request only while it is 1.
     */
    private int haveornot;
    private Adapter_One adapter_one;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order2);
        getWindow().setStatusBarColor(getResources().getColor(R.color.mainColor));
        bind_var();
        bind_event();
        // base_set_mothod must run before pulldown_data. It sets the pageIndex and pageSize that
        // go into the request, and it creates adapter_one, which receive_data_json uses when the
        // response arrives.
        base_set_mothod();
        pulldown_data();
    }


    private void bind_var() {
        mPullRefreshListView = findViewById(R.id.pull_refresh_list);
    }

    private void bind_event() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Paging is reset before the request, so page 1 is fetched and its code 1 response
                // replaces the whole list rather than adding to it.
                pageIndex = 1;
                pageSize = 10;
                haveornot = 1;
                pulldown_data();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The null check is needed because a code 2 response appends to
                // listOrderSellerDTO, which exists only after a first page has loaded.
                if (haveornot == 1 && listOrderSellerDTO != null) {
                    pullup_data();
                } else {
                    // With no more pages, or no first page yet, no request is made. The pull-up
                    // indicator is still completed, 50 ms later, rather than inside this listener
                    // call.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }, 50);
                }
            }
        });
    }

    private void base_set_mothod() {
        pageIndex = 1;
        pageSize = 10;
        haveornot = 1;
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");
        startLabels.setRefreshingLabel("正在玩命加载中...");
        startLabels.setReleaseLabel("放开以刷新");
        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");
        endLabels.setRefreshingLabel("正在玩命加载中...");
        endLabels.setReleaseLabel("放开以刷新");
        // listOrderSellerDTO is still null here, so the adapter starts with zero rows until the
        // first response.
        adapter_one = new Adapter_One(mContext, listOrderSellerDTO);
        mPullRefreshListView.getRefreshableView().setAdapter(adapter_one);
    }

    /**
     * Reads userCode from the stored login JSON, using an empty string if it can't be parsed, and
     * posts the current pageIndex and pageSize with response code 1. pullup_data builds the same
     * arguments and differs only in using code 2.
     */
    private void pulldown_data() {
        String data_str = MyCommon.get_sp(mContext, "FrontUser", "data_str");
        String userCode = "";
        try {
            JSONObject object = new JSONObject(data_str);
            JSONObject user = object.getJSONObject("user");
            userCode = user.getString("userCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timeStr);
        JSONObject arg = new JSONObject();
        try {
            arg.put("timeStr", timeStr);
            arg.put("from", "table");
            arg.put("sign", sign);
            arg.put("userCode", userCode);
            arg.put("pageIndex",pageIndex);
            arg.put("pageSize",pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // clickEnable stays false until receive_data_json handles the response, and row taps are
        // ignored in the meantime.
        clickEnable = false;
        com_post_data_json_hidden(MyCommon.getHttpUrl("OrderBusiness/PageForServe"), arg, 1);
    }

    private void pullup_data() {
        String data_str = MyCommon.get_sp(mContext, "FrontUser", "data_str");
        String userCode = "";
        try {
            JSONObject object = new JSONObject(data_str);
            JSONObject user = object.getJSONObject("user");
            userCode = user.getString("userCode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timeStr);
        JSONObject arg = new JSONObject();
        try {
            arg.put("timeStr", timeStr);
            arg.put("from", "table");
            arg.put("sign", sign);
            arg.put("userCode", userCode);
            arg.put("pageIndex",pageIndex);
            arg.put("pageSize",pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        clickEnable = false;
        com_post_data_json_hidden(MyCommon.getHttpUrl("OrderBusiness/PageForServe"), arg, 2);
    }

    /**
     * Worked example with pageSize 10. The first page returns 10 orders, so pageIndex becomes 2. A
     * pull-up then gets 4 orders, fewer than 10, so haveornot becomes 0, the list grows to 14 and
     * later pull-ups send nothing. If the last full page holds exactly 10 orders, one more pull-up
     * returns 0 orders before haveornot drops to 0.
     */
    @Override
    protected void receive_data_json(Object Obj, int what) {
        if (what == 1) {
            try {
                // clickEnable is restored before parsing, so taps work again even if the response
                // can't be read. On failure the catch still completes the refresh indicator so it
                // does not keep spinning.
                clickEnable = true;
                JSONObject object = (JSONObject) Obj;
                JSONObject pageInfoOrderBusinessDTO = object.getJSONObject("pageInfoOrderBusinessDTO");
                listOrderSellerDTO = pageInfoOrderBusinessDTO.getJSONArray("list");
                if (listOrderSellerDTO.length() < pageSize) {
                    haveornot = 0;
                } else {
                    pageIndex++;
                }
                mPullRefreshListView.onRefreshComplete();
                adapter_one.updateListView(listOrderSellerDTO);
            } catch (Exception e) {
                mPullRefreshListView.onRefreshComplete();
                e.printStackTrace();
            }
        }
        if(what == 2){
            try {
                clickEnable = true;
                JSONObject object = (JSONObject) Obj;
                JSONObject pageInfoOrderBusinessDTO = object.getJSONObject("pageInfoOrderBusinessDTO");
                JSONArray list = pageInfoOrderBusinessDTO.getJSONArray("list");
                if (list.length() < pageSize) {
                    haveornot = 0;
                } else {
                    pageIndex++;
                }
                for (int i = 0; i < list.length(); i++) {
                    // Appends in place to the array the adapter already holds; updateListView
                    // below is passed that same array and redraws.
                    listOrderSellerDTO.put(list.get(i));
                }
                mPullRefreshListView.onRefreshComplete();
                adapter_one.updateListView(listOrderSellerDTO);
            }catch (Exception e){
                mPullRefreshListView.onRefreshComplete();
                e.printStackTrace();
            }
        }
    }


    public class Adapter_One extends BaseAdapter {
        final int VIEW_TYPE = 2;
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;
        private LayoutInflater mInflater;
        private JSONArray jsonArray;

        public Adapter_One(Context context, JSONArray array) {
            this.mInflater = LayoutInflater.from(context);
            this.jsonArray = array;
        }

        @Override
        public int getCount() {
            // A null array, as before the first page loads, counts as an empty list.
            return jsonArray == null ? 0 : jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                if (jsonArray != null) {
                    // An index past the end makes JSONArray.get throw; the exception is caught and
                    // the method returns null, as it does when there is no array.
                    return jsonArray.get(position);
                }
                return null;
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
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position returns TYPE_1, so each row is inflated from activity_order2_lv_item
            // and bound through ViewHolder.
            return TYPE_1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder viewHolder = null;
            ViewHolder_right viewHolder_right = null;
            // A new row has its views looked up once and stored as the tag, and a recycled row
            // reuses that holder instead of calling findViewById again.
            if (convertView == null) {
                switch (type) {
                    case TYPE_1:
                        viewHolder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.activity_order2_lv_item, null);
                        viewHolder.ll_out = convertView.findViewById(R.id.ll_out);
                        viewHolder.tv_status = convertView.findViewById(R.id.tv_status);
                        viewHolder.tv_distanceArrive = convertView.findViewById(R.id.tv_distanceArrive);
                        viewHolder.tv_nameStart = convertView.findViewById(R.id.tv_nameStart);
                        viewHolder.tv_nameEnd = convertView.findViewById(R.id.tv_nameEnd);
                        viewHolder.tv_distance = convertView.findViewById(R.id.tv_distance);
                        viewHolder.tv_xiaoji = convertView.findViewById(R.id.tv_xiaoji);
                        convertView.setTag(viewHolder);
                        break;
                    case TYPE_2:
                        viewHolder_right = new ViewHolder_right();
                        convertView = mInflater.inflate(R.layout.fragment_order_lv_item, null);
                        convertView.setTag(viewHolder_right);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_1:
                        viewHolder = (ViewHolder) convertView.getTag();
                        break;
                    case TYPE_2:
                        viewHolder_right = (ViewHolder_right) convertView.getTag();
                        break;
                }
            }
            if (type == TYPE_1) {
                // A recycled row is cleared first, so an order that fails to bind below shows
                // none of the earlier order's texts and opens nothing.
                viewHolder.ll_out.setOnClickListener(null);
                for (TextView tv : new TextView[]{viewHolder.tv_status, viewHolder.tv_distanceArrive, viewHolder.tv_nameStart,
                        viewHolder.tv_nameEnd, viewHolder.tv_distance, viewHolder.tv_xiaoji}) {
                    tv.setText("");
                }
                try {
                    // Only the first goods entry is shown. If listOrderGoodsDTO is empty or a key
                    // is missing, the exception is logged and only the texts set before the
                    // failure show on the row.
                    JSONObject object = (JSONObject) jsonArray.get(position);
                    JSONArray listOrderGoodsDTO = object.getJSONArray("listOrderGoodsDTO");
                    String orderBusinessCode = object.getString("orderBusinessCode");
                    int status = object.getInt("status");
                    double price = object.getDouble("price");
                    int distanceArrive = object.getInt("distanceArrive");
                    viewHolder.tv_status.setText(getStatusTitle(status));
                    // Only status 12 (accepted) shows the distance to the user in metres; every
                    // other status gets an empty label.
                    if (status == 12) {
                        viewHolder.tv_distanceArrive.setText("距您:" + distanceArrive + "米");
                    } else {
                        viewHolder.tv_distanceArrive.setText("");
                    }
                    JSONObject oj_goods = listOrderGoodsDTO.getJSONObject(0);
                    String nameStart = oj_goods.getString("nameStart");
                    String nameEnd = oj_goods.getString("nameEnd");
                    int distance = oj_goods.getInt("distance");
                    viewHolder.tv_nameStart.setText("出发点：" + nameStart);
                    viewHolder.tv_nameEnd.setText("目的地：" + nameEnd);
                    viewHolder.tv_distance.setText("代驾距离：" + distance + "米");
                    // The price is shown with two decimals, so 25.5 becomes "¥25.50".
                    viewHolder.tv_xiaoji.setText("¥" + String.format("%.2f", price));

                    viewHolder.ll_out.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each row captures its own orderBusinessCode. The tap is ignored
                            // while clickEnable is false, that is, while a list request is
                            // pending.
                            if(clickEnable) {
                                Intent intent = new Intent(mContext, OrderDetail2Activity.class);
                                intent.putExtra("orderBusinessCode", orderBusinessCode);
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

        /**
         * Replaces the held array and asks the list to redraw. Passing the same array after
         * appending still redraws, now with the new rows.
         */
        public void updateListView(JSONArray array) {
            this.jsonArray = array;
            notifyDataSetChanged();
        }

        public class ViewHolder {
            public LinearLayout ll_out;
            public TextView tv_status;
            public TextView tv_distanceArrive;
            public TextView tv_nameStart;
            public TextView tv_nameEnd;
            public TextView tv_distance;
            public TextView tv_xiaoji;
        }

        public class ViewHolder_right {

        }
    }

    /**
     * Maps status codes 11 to 19 to display titles, from awaiting acceptance through cancellations
     * by the user, driver or system. Any other code gets the generic "其它" (other).
     */
    private String getStatusTitle(int s) {
        if (s == 11) {
            return "待接单";
        } else if (s == 12) {
            return "已接单";
        } else if (s == 13) {
            return "服务中";
        } else if (s == 14) {
            return "待付款";
        } else if (s == 15) {
            return "已付款";
        } else if (s == 16) {
            return "已评价";
        } else if (s == 17) {
            return "已取消（用户）";
        } else if (s == 18) {
            return "已取消（司机）";
        } else if (s == 19) {
            return "已取消（系统）";
        } else {
            return "其它";
        }
    }
}
