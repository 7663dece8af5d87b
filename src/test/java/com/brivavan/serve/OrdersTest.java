package com.brivavan.serve;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.brivavan.serve.Mine.Order2Activity;
import com.brivavan.serve.Mine.OrderActivity;
import com.brivavan.serve.Mine.Tongji2Activity;
import com.brivavan.serve.Order.Order2Fragment;
import com.brivavan.serve.Order.OrderDetail2Activity;
import com.brivavan.serve.Order.OrderDetailActivity;
import com.brivavan.serve.common.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.widget.BaseAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTestBase {

    private static BaseAdapter adapter(PullToRefreshListView list) {
        return (BaseAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** A tap on row 0 opens the detail screen named by the row's key. */
    private Intent tap_row(PullToRefreshListView list, Class<? extends Activity> detail, String key, String extra) throws Exception {
        ListView view = list.getRefreshableView();
        adapter(list).getView(0, null, view).findViewById(R.id.ll_out).performClick();
        Intent intent = started(detail);
        assertEquals(((JSONObject) adapter(list).getItem(0)).getString(key), intent.getStringExtra(extra));
        return intent;
    }

    /** Row 0's view, recycled for row 1 once row 1 has no goods, shows none of row 0 and opens nothing. */
    private void recycled_row(PullToRefreshListView list) throws Exception {
        ListView view = list.getRefreshableView();
        ((JSONObject) adapter(list).getItem(1)).put("listOrderGoodsDTO", new JSONArray());
        View row = adapter(list).getView(1, adapter(list).getView(0, null, view), view);
        assertEquals("", text(row, R.id.tv_nameStart));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        row.findViewById(R.id.ll_out).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Order2Fragment waiting_orders() {
        sign_in();
        BaseTabActivity tabs = Robolectric.buildActivity(BaseTabActivity.class).setup().get();
        return (Order2Fragment) tabs.getSupportFragmentManager().findFragmentById(R.id.fragement_one);
    }

    /**
     * Job 7: PageWaitReceipt fills the driver's figures and a page of rows; pull up appends the
     * next page until a short one, after which it sends nothing; pull down reloads page 1.
     */
    @Test
    public void waiting_orders_page() throws Exception {
        Order2Fragment orders = waiting_orders();
        View view = orders.getView();
        PullToRefreshListView list = view.findViewById(R.id.pull_refresh_list);
        wait_until(() -> adapter(list).getCount() == 10);
        assertEquals("浙江省杭州市西湖区文三路100号", text(view, R.id.tv_address));
        assertEquals("听单中", text(view, R.id.tv_status));
        assertEquals("2", text(view, R.id.tv_count));
        assertEquals("¥61.00", text(view, R.id.tv_money));

        pull(list, true);
        wait_until(() -> adapter(list).getCount() == 12);
        pull(list, true);
        assertTrue(orders.clickEnable);
        pull(list, false);
        wait_until(() -> adapter(list).getCount() == 10);
        tap_row(list, OrderDetail2Activity.class, "orderBusinessCode", "orderBusinessCode");
        recycled_row(list);
    }

    /** Job 8: the three-button dialog sets the work status, and the reloaded list shows it. */
    @Test
    public void work_status_switch() {
        View view = waiting_orders().getView();
        wait_until(() -> text(view, R.id.tv_status).equals("听单中"));
        view.findViewById(R.id.tv_status).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_dialog_neutral).performClick();
        wait_until(() -> text(view, R.id.tv_status).equals("忙碌中"));
        assertEquals(2, row("drivers", "userCode", "U0001").optInt("workStatus"));
    }

    /** Job 13: the driver's own orders, a short page; a row opens the detail. */
    @Test
    public void my_orders() throws Exception {
        sign_in();
        Order2Activity mine = Robolectric.buildActivity(Order2Activity.class).setup().get();
        PullToRefreshListView list = mine.findViewById(R.id.pull_refresh_list);
        wait_until(() -> adapter(list).getCount() == 2);
        tap_row(list, OrderDetail2Activity.class, "orderBusinessCode", "orderBusinessCode");
        recycled_row(list);
    }

    /** Job 14: the old ERP list's array reply fills the rows; a row opens the old detail, which shows it. */
    @Test
    public void old_orders() throws Exception {
        waiting_orders(); // signed in, in the tabs, which set up the image loader
        OrderActivity old = Robolectric.buildActivity(OrderActivity.class).setup().get();
        PullToRefreshListView list = old.findViewById(R.id.pull_refresh_list);
        wait_until(() -> adapter(list).getCount() == 3);
        Intent intent = tap_row(list, OrderDetailActivity.class, "Orderid", "orderid");

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        View view = detail.getWindow().getDecorView();
        wait_until(() -> text(view, R.id.tv_goodsname).equals("枸杞礼盒"));
        assertEquals("已评价", text(view, R.id.tv_status));
        assertEquals("2 x 48.00", text(view, R.id.tv_num_price));
        assertEquals("合计:96.00", text(view, R.id.tv_xiaoji));
    }

    /** Job 15: the driver's figures from StatisticsForServe. */
    @Test
    public void statistics() {
        sign_in();
        View view = Robolectric.buildActivity(Tongji2Activity.class).setup().get().getWindow().getDecorView();
        wait_until(() -> text(view, R.id.tv_count).equals("2"));
        assertEquals("¥61.00", text(view, R.id.tv_money));
    }
}
