/*
 * Shows a signed-in user's orders awaiting receipt in a pull-to-refresh list, with a header for
 * order count, money, work status and address, all loaded from OrderBusiness/PageWaitReceipt. A
 * pull-down or a "receive_notify" broadcast resets paging and replaces the list (request type 1),
 * a pull-up fetches the next page and appends it (type 2), and a work-status change from the
 * dialog (type 3) triggers a fresh page-1 load. Every request goes out through
 * com_post_data_json_hidden, and its response comes back to receive_data_json tagged with its
 * type. The paging fields pageIndex, pageSize and haveornot are shared by all of these paths. The
 * adapter reads the same JSONArray that later pages are appended to.
 */
package com.brivavan.serve.Order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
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
import com.brivavan.serve.BaseFragment;
import com.brivavan.serve.R;
import com.brivavan.serve.common.CustomDialog;
import com.brivavan.serve.common.MyCommon;

import org.json.JSONArray;
import org.json.JSONObject;

public class Order2Fragment extends BaseFragment {
    private TextView tv_count;
    private TextView tv_money;
    private TextView tv_status;
    private TextView tv_address;

    private Adapter_One adapter_one;
    /**
     * Page number sent with the next request. It starts at 1 and is raised by one only after a
     * response returns a full page.
     */
    private int pageIndex;
    private int pageSize;
    /**
     * 1 while more pages may exist, 0 once a response has returned fewer than pageSize rows. The
     * pull-up handler checks it before requesting more.
     */
    private int haveornot;

    private PullToRefreshListView mPullRefreshListView;
    /**
     * Stays null until the first type-1 response arrives. Each type-1 response replaces it, and
     * each type-2 response appends to it in place.
     */
    private JSONArray listOrderSellerDTO;

    @Override
    protected View bindLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_order2,null);
    }

    @Override
    protected void bind_var(View view) {
        mPullRefreshListView = view.findViewById(R.id.pull_refresh_list);
        tv_count= view.findViewById(R.id.tv_count);
        tv_money = view.findViewById(R.id.tv_money);
        tv_status = view.findViewById(R.id.tv_status);
        tv_address=view.findViewById(R.id.tv_address);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registration, event wiring, paging setup and the first load run in this order, so the
        // adapter exists before any response reaches receive_data_json.
        super.onActivityCreated(savedInstanceState);

        // 广播接收
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_notify");
        // Registered on the activity and removed in onDestroy with the same receiver instance, so
        // each registration is paired with one unregister.
        getActivity().registerReceiver(mNotifyReceiver, filter);

        bind_event();
        base_set_mothod();
        pulldown_data();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mNotifyReceiver);
    }

    class NotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the action the filter above subscribes to. It resets paging exactly as a
            // pull-down does, so the list is replaced from page 1.
            if (intent.getAction().equals("receive_notify")) {
                pageIndex = 1;
                pageSize = 10;
                haveornot = 1;
                pulldown_data();
            }
        }
    }

    /**
     * Created with the fragment instance, so the same object exists for both registerReceiver and
     * unregisterReceiver.
     */
    NotifyReceiver mNotifyReceiver =new NotifyReceiver();

    private void bind_event() {
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the header with the current date and time in abbreviated form, shown as
                // the last-updated label.
                String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A pull-down always starts over at page 1, with pageSize 10 and more pages
                // assumed.
                pageIndex = 1;
                pageSize = 10;
                haveornot = 1;
                pulldown_data();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // haveornot is 1 until a response returns fewer rows than pageSize. Nothing is
                // appended before a first page is stored.
                if (haveornot == 1 && listOrderSellerDTO != null)
                    pullup_data();
                else {
                    // No request is sent on this path. The refresh is completed on this thread's
                    // Handler after 50 ms so the pull-up indicator still closes.
                    final Handler h = new Handler();
                    final Runnable r = new Runnable() {
                        public void run() {
                            mPullRefreshListView.onRefreshComplete();
                        }
                    };
                    h.postDelayed(r, 50);
                }

            }
        });
        // Tapping the status text opens a three-button dialog. The buttons send work status 1, 2
        // and 3, the same codes getWorkStatusTitle labels.
        tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
                builder.setTitle("提示");
                builder.setMessage("切换当前状态吗?");
                builder.setPositiveButton("听单中", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setWorkStatus(1);
                    }
                });
                builder.setNeutralButton("忙碌中", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setWorkStatus(2);
                    }
                });
                builder.setNegativeButton("休息中", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setWorkStatus(3);
                    }
                });
                builder.create3().show();
            }
        });
    }


    /**
     * Sets the starting paging state and the list's refresh labels, then attaches the adapter.
     * listOrderSellerDTO is still null at this point, so the list shows no rows until the first
     * response.
     */
    private void base_set_mothod() {
        pageIndex = 1;
        pageSize = 10;
        haveornot = 1;

        // BOTH enables the pull-down header and the pull-up footer, which drive
        // onPullDownToRefresh and onPullUpToRefresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // (true, false) selects only the header layout. The (false, true) call below selects only
        // the footer, so each gets its own labels.
        ILoadingLayout startLabels = mPullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示

        adapter_one = new Adapter_One(mContext, listOrderSellerDTO);
        mPullRefreshListView.getRefreshableView().setAdapter(adapter_one);
    }

    // 查询数据
    private void pulldown_data() {
        // userCode comes from the stored user JSON under "FrontUser"/"data_str". If parsing fails,
        // key_userCode stays "" and the request is still sent.
        String data_str = MyCommon.get_sp(getContext(), "FrontUser", "data_str");
        String key_userCode = "";
        JSONObject json_obj;
        try {
            json_obj = new JSONObject(data_str);
            JSONObject userObject = json_obj.getJSONObject("user");
            key_userCode = userObject.getString("userCode");
        } catch (Exception e) {
            Log.e("pulldown_data", e.getMessage());
        }
        // A fresh timestamp and its sign are computed for every request and sent together.
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timeStr);

        JSONObject json_val = new JSONObject();
        try {
            json_val.put("timeStr", timeStr);
            json_val.put("from", "table");
            json_val.put("sign", sign);
            json_val.put("userCode", key_userCode);
            // Sends the current pageIndex. After a pull-down or a broadcast it is 1, so the server
            // returns the first page.
            json_val.put("pageIndex", pageIndex);
            json_val.put("pageSize", pageSize);

        } catch (Exception e) {
            Log.e("pulldown_data", e.getMessage());
        }
        // Row taps are ignored until the response handler sets clickEnable back to true.
        clickEnable = false;
        String requestUrl = MyCommon.getHttpUrl("OrderBusiness/PageWaitReceipt");
        // Type 1 makes receive_data_json replace the list and refresh the header fields.
        com_post_data_json_hidden(requestUrl, json_val, 1);
    }

    /**
     * Builds the same payload as pulldown_data. By now pageIndex has already been advanced past
     * the last full page. Only the request type differs (2), so the rows are appended.
     */
    private void pullup_data() {
        String data_str = MyCommon.get_sp(getContext(), "FrontUser", "data_str");
        String key_userCode = "";
        JSONObject json_obj;
        try {
            json_obj = new JSONObject(data_str);
            JSONObject userObject = json_obj.getJSONObject("user");
            key_userCode = userObject.getString("userCode");
        } catch (Exception e) {
            Log.e("pullup_data", e.getMessage());
        }
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timeStr);

        JSONObject json_val = new JSONObject();
        try {
            json_val.put("timeStr", timeStr);
            json_val.put("from", "table");
            json_val.put("sign", sign);
            json_val.put("userCode", key_userCode);
            json_val.put("pageIndex", pageIndex);
            json_val.put("pageSize", pageSize);

        } catch (Exception e) {
            Log.e("pullup_data", e.getMessage());
        }
        clickEnable = false;
        String requestUrl = MyCommon.getHttpUrl("OrderBusiness/PageWaitReceipt");
        com_post_data_json_hidden(requestUrl, json_val, 2);
    }

    /**
     * Posts the chosen status (1 to 3) to User/SetWorkStatus with no paging fields. The status
     * text on screen changes only through the page-1 reload that follows the type-3 response.
     */
    private void setWorkStatus(int workStatus) {
        String data_str = MyCommon.get_sp(getContext(), "FrontUser", "data_str");
        String key_userCode = "";
        JSONObject json_obj;
        try {
            json_obj = new JSONObject(data_str);
            JSONObject userObject = json_obj.getJSONObject("user");
            key_userCode = userObject.getString("userCode");
        } catch (Exception e) {
            Log.e("setWorkStatus", e.getMessage());
        }
        String timeStr = MyCommon.getTimestr();
        String sign = MyCommon.getSign(timeStr);

        JSONObject json_val = new JSONObject();
        try {
            json_val.put("timeStr", timeStr);
            json_val.put("from", "table");
            json_val.put("sign", sign);
            json_val.put("userCode", key_userCode);
            json_val.put("workStatus", workStatus);
        } catch (Exception e) {
            Log.e("setWorkStatus", e.getMessage());
        }
        clickEnable = false;
        String requestUrl = MyCommon.getHttpUrl("User/SetWorkStatus");
        com_post_data_json_hidden(requestUrl, json_val, 3);
    }


    @Override
    protected void receive_data_json(Object data, int requestType) {
        // Each request type has its own branch. A failure inside a branch is logged, and the other
        // branches are not affected.
        if (requestType == 1) {
            try {
                clickEnable = true;
                JSONObject retJsonObj=(JSONObject)data;
                JSONObject orderList=retJsonObj.getJSONObject("pageInfoOrderBusinessDTO");
                // Replaces the reference with the new page. The adapter still holds the previous
                // array until updateListView is called below.
                this.listOrderSellerDTO = orderList.getJSONArray("list");
                String address = retJsonObj.getString("address");
                tv_address.setText(address);
                int workStatus=retJsonObj.getInt("workStatus");
                // The header status comes from the server's workStatus, which is how a type-3
                // change shows up on screen.
                tv_status.setText(getWorkStatusTitle(workStatus));
                int count = retJsonObj.getInt("count");
                double money = retJsonObj.getDouble("money");
                tv_count.setText(""+count);
                // Formatted to two decimals with the default locale, for example 12.5 becomes
                // "¥12.50".
                tv_money.setText("¥"+String.format("%.2f", money));

                // With pageSize 10, a full page of 10 rows moves pageIndex from 1 to 2 and keeps
                // haveornot at 1. A later pull-up page of 4 rows sets haveornot to 0 without
                // advancing pageIndex, so further pull-ups send nothing.
                if (listOrderSellerDTO.length() < pageSize) {
                    haveornot = 0;
                } else {
                    pageIndex++;
                }

                // onRefreshComplete is called both here and in the catch, so the spinner closes
                // even when the response cannot be parsed.
                mPullRefreshListView.onRefreshComplete();
                adapter_one.updateListView(listOrderSellerDTO);
            } catch (Exception e) {
                mPullRefreshListView.onRefreshComplete();
                Log.e("receive_data_json", e.getMessage());
            }
        }

        // Only sent when haveornot is 1 and a first page is already stored, so listOrderSellerDTO
        // is expected to be non-null here.
        if (requestType == 2) {
            try {
                clickEnable = true;
                JSONObject retJsonObj=(JSONObject)data;
                JSONObject orderList=retJsonObj.getJSONObject("pageInfoOrderBusinessDTO");
                JSONArray listTemp = orderList.getJSONArray("list");
                // Uses the same rule as the first page. pageIndex only advances when this page was
                // full, so the next pull-up asks for the page after it.
                if (listTemp.length() < pageSize) {
                    haveornot = 0;
                } else {
                    pageIndex++;
                }

                for (int index = 0; index < listTemp.length(); index++) {
                    // Appends into the array the adapter already holds, so passing the same
                    // reference to updateListView is enough for the new rows to appear.
                    listOrderSellerDTO.put(listTemp.get(index));
                }
                mPullRefreshListView.onRefreshComplete();
                adapter_one.updateListView(listOrderSellerDTO);

            } catch (Exception e) {
                mPullRefreshListView.onRefreshComplete();
                Log.e("receive_data_json", e.getMessage());
            }
        }

        if (requestType == 3) {
            try {
                // The response body is not read. Any type-3 reply leads to a full page-1 reload.
                clickEnable = true;
                // reload from the first page
                pageIndex = 1;
                pageSize = 10;
                haveornot = 1;
                pulldown_data();
            } catch (Exception e) {
                Log.e("receive_data_json", e.getMessage());
            }
        }
    }

    /**
     * Maps order status codes 11 to 19 to one label each. Any other code gets the generic fallback
     * label.
     */
    private String getStatusTitle(int status) {
        if (status == 11) {
            return "待接单";
        } else if (status == 12) {
            return "已接单";
        } else if (status == 13) {
            return "服务中";
        } else if (status == 14) {
            return "待付款";
        } else if (status == 15) {
            return "已付款";
        } else if (status == 16) {
            return "已评价";
        } else if (status == 17) {
            return "已取消（用户）";
        } else if (status == 18) {
            return "已取消（司机）";
        } else if (status == 19) {
            return "已取消（系统）";
        } else {
            return "其它";
        }
    }

    /**
     * Codes 1 to 3 match the three dialog buttons. Any other value is shown as "-".
     */
    private String getWorkStatusTitle(int workStatus) {
        if (workStatus == 1) {
            return "听单中";
        } else if (workStatus == 2) {
            return "忙碌中";
        } else if (workStatus == 3) {
            return "休息中";
        } else {
            return "-";
        }
    }

    /**
     * Builds rows from a JSONArray of order objects that can be swapped or grown through
     * updateListView. getItemViewType returns TYPE_1 for every position, so each row uses
     * fragment_order2_lv_item and a ViewHolder.
     */
    public class Adapter_One extends BaseAdapter {
        /**
         * ListView keeps a separate recycle pool for each view type. getItemViewType must return a
         * value below this count.
         */
        final int VIEW_TYPE = 2;
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;

        private JSONArray jsonArray;
        private LayoutInflater mInflater;
        //  构造函数
        public Adapter_One(Context context, JSONArray jsonArray) {
            this.mInflater = LayoutInflater.from(context);
            this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            // A null array, as before the first response, means an empty list.
            return jsonArray == null ? 0 : jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // JSONArray.get throws for an index out of range. That exception is caught here
                // and null is returned instead.
                return jsonArray != null ? jsonArray.get(position) : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, so ids change when the array is replaced.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            ViewHolder viewHolder = null;

            // A new row is inflated only when no recycled view is offered, and its holder is
            // stored as the view's tag. Recycled rows get their holder back from the tag instead
            // of calling findViewById again.
            if (convertView == null) {
                if (viewType == TYPE_1)  {
                    viewHolder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.fragment_order2_lv_item, null);
                    viewHolder.ll_out = convertView.findViewById(R.id.ll_out);
                    viewHolder.tv_status = convertView.findViewById(R.id.tv_status);
                    viewHolder.tv_distanceArrive = convertView.findViewById(R.id.tv_distanceArrive);
                    viewHolder.tv_nameStart = convertView.findViewById(R.id.tv_nameStart);
                    viewHolder.tv_nameEnd = convertView.findViewById(R.id.tv_nameEnd);
                    viewHolder.tv_distance = convertView.findViewById(R.id.tv_distance);
                    viewHolder.tv_xiaoji = convertView.findViewById(R.id.tv_xiaoji);
                    viewHolder.tv_time = convertView.findViewById(R.id.tv_createTime);
                    convertView.setTag(viewHolder);
                } else if (viewType == TYPE_2) {
                    ViewHolder_right viewHolder_right = new ViewHolder_right();
                    convertView = mInflater.inflate(R.layout.fragment_order_lv_item, null);
                    convertView.setTag(viewHolder_right);
                    viewHolder = null;
                }
            } else {
                if (viewType == TYPE_1)       {
                    viewHolder = (ViewHolder) convertView.getTag();
                }else if (viewType == TYPE_2) {
                    ViewHolder_right viewHolder_right = (ViewHolder_right) convertView.getTag();
                }
            }
            if (viewType == TYPE_1) {
                // A recycled row is cleared first, so an order that fails to bind below shows
                // none of the earlier order's texts and opens nothing.
                viewHolder.ll_out.setOnClickListener(null);
                for (TextView tv : new TextView[]{viewHolder.tv_status, viewHolder.tv_distanceArrive, viewHolder.tv_nameStart,
                        viewHolder.tv_nameEnd, viewHolder.tv_distance, viewHolder.tv_xiaoji, viewHolder.tv_time}) {
                    tv.setText("");
                }
                try {
                    // Each order needs listOrderGoodsDTO, orderBusinessCode, createTime, status,
                    // price and distanceArrive. A missing key ends the try, and the rest of the
                    // row stays blank.
                    JSONObject orderObj = (JSONObject) this.jsonArray.get(position);
                    JSONArray listOrderGoodsDTO = orderObj.getJSONArray("listOrderGoodsDTO");
                    // Captured by the click listener below, so each row opens its own order even
                    // after the row is recycled and rebound.
                    String orderBusinessCode = orderObj.getString("orderBusinessCode");
                    String createTime = orderObj.getString("createTime");
                    int status = orderObj.getInt("status");
                    double price = orderObj.getDouble("price");
                    int distanceArrive = orderObj.getInt("distanceArrive");
                    viewHolder.tv_status.setText(getStatusTitle(status));
                    // distanceArrive is shown as an integer number of meters.
                    viewHolder.tv_distanceArrive.setText("距您:"+distanceArrive+"米");
                    // Only the first goods entry is shown. An empty array stops binding here, so
                    // the route, distance, price and time stay blank.
                    JSONObject firstObject = listOrderGoodsDTO.getJSONObject(0);
                    String nameStart = firstObject.getString("nameStart");
                    String nameEnd = firstObject.getString("nameEnd");
                    int distance = firstObject.getInt("distance");
                    viewHolder.tv_nameStart.setText("出发点："+nameStart);
                    viewHolder.tv_nameEnd.setText("目的地："+nameEnd);
                    viewHolder.tv_distance.setText("代驾距离："+distance+"米");
                    // The order price uses the same two-decimal format as the header money.
                    viewHolder.tv_xiaoji.setText("¥"+String.format("%.2f", price));
                    // createTime is passed as received to MyCommon.dealDateFormatMin for display.
                    viewHolder.tv_time.setText(MyCommon.dealDateFormatMin(createTime));
                    viewHolder.ll_out.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Taps made while a request is pending (clickEnable is false) do
                            // nothing. Otherwise the order code is passed to OrderDetail2Activity
                            // under the key "orderBusinessCode".
                            if (clickEnable) {
                                Intent intent = new Intent(getContext(), OrderDetail2Activity.class);
                                intent.putExtra("orderBusinessCode",orderBusinessCode);
                                startActivity(intent);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("getView", e.getMessage());
                }
            }
            return convertView;
        }

        /**
         * Swaps the reference and notifies the list, which then reads getCount and getView again.
         * Passing the same array after appending also redraws the list.
         */
        public void updateListView(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }

        /**
         * Holds the row's views, looked up once when the row is inflated and reused each time it
         * is recycled.
         */
        public class ViewHolder {
            public LinearLayout ll_out;
            public TextView tv_status;
            public TextView tv_distanceArrive;
            public TextView tv_nameStart;
            public TextView tv_nameEnd;
            public TextView tv_distance;
            public TextView tv_xiaoji;
            public TextView tv_time;
        }

        /**
         * Empty holder used only as the tag in the TYPE_2 branch of getView.
         */
        public class ViewHolder_right {}
    }
}
