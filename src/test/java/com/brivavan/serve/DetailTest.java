/*
 * Drives OrderDetail2Activity against the test's server. An order is opened by its
 * orderBusinessCode, each action button is tapped and its confirm dialog accepted, and the test
 * waits until the reloaded status text matches before checking which action panel shows. Orders
 * are put into the needed state by editing the server's rows, either before the screen loads or,
 * to make the server refuse, between load and tap. Other tests check the call's permission request
 * and the two routing intents.
 */
package com.brivavan.serve;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.amap.api.navi.AmapNaviPage;
import com.brivavan.serve.Order.OrderDetail2Activity;
import com.brivavan.serve.common.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends AppTestBase {
    /**
     * The four action panels, of which panel() allows at most one to be visible.
     */
    private static final int[] PANELS = {R.id.ll_jiedan, R.id.ll_willStart, R.id.ll_serveOver, R.id.ll_shoukuan};

    /**
     * Waiting for the status text means the detail reply has returned and been drawn before any
     * check runs.
     */
    private OrderDetail2Activity detail(String orderBusinessCode, String status) {
        Intent intent = new Intent(app, OrderDetail2Activity.class).putExtra("orderBusinessCode", orderBusinessCode);
        OrderDetail2Activity detail = Robolectric.buildActivity(OrderDetail2Activity.class, intent).setup().get();
        wait_until(() -> text(detail, R.id.tv_status).equals(status));
        return detail;
    }

    private static String text(OrderDetail2Activity detail, int id) {
        // Searches the whole view tree of the activity's window.
        return text(detail.getWindow().getDecorView(), id);
    }

    /** Taps an action and confirms it; waits for the reloaded status. */
    private static void act(OrderDetail2Activity detail, int button, String status) {
        // The action reaches the server only through the positive button of the CustomDialog that
        // this tap opens, the latest dialog shown.
        detail.findViewById(button).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_dialog_positive).performClick();
        wait_until(() -> text(detail, R.id.tv_status).equals(status));
    }

    /** The one action panel shown, or 0. */
    private static int panel(OrderDetail2Activity detail) {
        // Stays 0 when no panel is visible; a second visible panel fails the assertEquals(0,
        // shown) check.
        int shown = 0;
        for (int id : PANELS) {
            if (detail.findViewById(id).getVisibility() == View.VISIBLE) {
                assertEquals(0, shown);
                shown = id;
            }
        }
        return shown;
    }

    /** The order taken by U0001 (status 12), whose driver is at a known position. */
    private void taken(String orderBusinessCode) throws Exception {
        // put edits the live row the server reads, so the next detail request already sees status
        // 12 and driver U0001.
        row("orders", "orderBusinessCode", orderBusinessCode).put("status", 12).put("userCode", "U0001");
        row("drivers", "userCode", "U0001").put("lat", 30.28).put("lon", 120.15);
    }

    /** Job 9: take, start, end and cash received reload the detail with the next status's panel. */
    @Test
    public void order_through_its_states() {
        // Signs in as U0001, who then takes the order.
        sign_in();
        OrderDetail2Activity detail = detail("OB0001", "待接单");
        assertEquals(R.id.ll_jiedan, panel(detail));
        assertEquals("出发点：西湖文化广场", text(detail, R.id.tv_nameStart));
        // The driver section stays hidden while the order is not yet taken.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_serve).getVisibility());

        // Each act waits for the next status in the chain 待接单, 已接单, 服务中, 待付款, 已付款, so these steps
        // only pass in this order.
        act(detail, R.id.btn_jiedan, "已接单");
        assertEquals(R.id.ll_willStart, panel(detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_serve).getVisibility());
        assertEquals("司机姓名：张师傅", text(detail, R.id.tv_serveName));
        act(detail, R.id.btn_start, "服务中");
        assertEquals(R.id.ll_serveOver, panel(detail));
        act(detail, R.id.btn_serveOver, "待付款");
        assertEquals(R.id.ll_shoukuan, panel(detail));
        act(detail, R.id.btn_shoukuan, "已付款");
        // Once cash is received no action is left, and the payment block shows instead.
        assertEquals(0, panel(detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_pay).getVisibility());
        assertEquals("付款类型：现金支付", text(detail, R.id.tv_payType));
    }

    /** Cancelling a taken order leaves no panel; an order taken by another driver meanwhile is refused with the server's message. */
    @Test
    public void cancel_and_refused_action() throws Exception {
        sign_in();
        taken("OB0002");
        OrderDetail2Activity detail = detail("OB0002", "已接单");
        act(detail, R.id.btn_cancelOrder, "已取消（司机）");
        assertEquals(0, panel(detail));

        OrderDetail2Activity other = detail("OB0003", "待接单");
        // Changed after the screen loaded, so the screen still shows 待接单 while the server already
        // sees the order taken by U0002.
        row("orders", "orderBusinessCode", "OB0003").put("status", 12).put("userCode", "U0002");
        // Tapping and confirming works as in act, but no new status is expected.
        other.findViewById(R.id.btn_jiedan).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_dialog_positive).performClick();
        // The refusal reaches the driver only as a toast carrying the server's message.
        wait_until(() -> "订单状态已变更，无法操作".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("待接单", text(other, R.id.tv_status));
    }

    /** Job 10: the call needs CALL_PHONE; once granted it calls the customer's phone. */
    @Test
    public void call_customer() {
        sign_in();
        OrderDetail2Activity detail = detail("OB0001", "待接单");
        detail.findViewById(R.id.tv_phone).performClick();
        // The first tap only asks for CALL_PHONE, because it is not granted yet.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(detail).getLastRequestedPermission().requestedPermissions);
        // With the permission granted, the second tap goes straight to the call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.findViewById(R.id.tv_phone).performClick();
        // The number is the customer's from the order, not the signed-in driver's 13800000001.
        assertEquals("tel:13900000001", started(i -> Intent.ACTION_CALL.equals(i.getAction())).getDataString());
    }

    /** Job 11: the navigation page gets the order's start, then its end; it needs no position of the driver. */
    @Test
    public void navigate_to_start_and_end() throws Exception {
        sign_in();
        // The go buttons are checked on an order taken by U0001, status 12.
        row("orders", "orderBusinessCode", "OB0001").put("status", 12).put("userCode", "U0001");
        OrderDetail2Activity detail = detail("OB0001", "已接单");
        detail.findViewById(R.id.btn_goStart).performClick();
        // started passes over the intents started earlier, such as the tabs opened by sign-in, and
        // returns the first routing intent.
        Intent start = started(i -> AmapNaviPage.ACTION_ROUTE.equals(i.getAction()));
        assertEquals("西湖文化广场", start.getStringExtra(AmapNaviPage.EXTRA_END_NAME));
        assertEquals(30.277, start.getDoubleExtra(AmapNaviPage.EXTRA_END_LAT, 0), 1e-9);
        detail.findViewById(R.id.btn_goEnd).performClick();
        // The first routing intent was already taken by the previous started call, so this one
        // belongs to the end button.
        Intent end = started(i -> AmapNaviPage.ACTION_ROUTE.equals(i.getAction()));
        assertEquals("杭州东站", end.getStringExtra(AmapNaviPage.EXTRA_END_NAME));
        assertEquals(120.213, end.getDoubleExtra(AmapNaviPage.EXTRA_END_LON, 0), 1e-9);
    }
}
