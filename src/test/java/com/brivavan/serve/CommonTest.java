/*
 * Checks MyCommon's version comparison, request sign and date trimming, and which CustomDialog
 * buttons each builder method shows and what they pass to their listener. Every input is built in
 * the test itself, without the server.
 */
package com.brivavan.serve;

import android.content.DialogInterface;
import android.view.View;

import com.brivavan.serve.common.CustomDialog;
import com.brivavan.serve.common.MyCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The rules in common.* that the jobs rest on: versions, signs, dates and the dialog's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void version_compare() {
        // 按数字比较，不按文字
        assertEquals(1, MyCommon.checkVersionNameDaxiao("1.1.10", "1.1.9"));
        assertEquals(0, MyCommon.checkVersionNameDaxiao("1.1.2", "1.1.2"));
        // Swapping the arguments flips the result to -1: the first two parts tie and the third
        // compares 9 with 10.
        assertEquals(-1, MyCommon.checkVersionNameDaxiao("1.1.9", "1.1.10"));
    }

    @Test
    public void sign() throws Exception {
        String timeStr = "20250601215530";
        byte[] md5 = MessageDigest.getInstance("MD5").digest((timeStr + "brivavan_serve").getBytes(StandardCharsets.UTF_8));
        // The expected value is recomputed independently; %032x on a positive BigInteger keeps the
        // leading zeros that BigInteger.toString(16) would drop from the MD5 hex.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), MyCommon.getSign(timeStr));
    }

    @Test
    public void date_minutes() {
        // Only the seconds are removed, and the date and minute fields are kept as given.
        assertEquals("2025-06-01 21:55", MyCommon.dealDateFormatMin("2025-06-01 21:55:30"));
        // 无法解析的原样返回
        assertEquals("未开始", MyCommon.dealDateFormatMin("未开始"));
    }

    @Test
    public void dialog_buttons() {
        // Each click appends two entries, the dialog and then the button code, so even positions
        // hold dialogs and odd positions codes.
        List<Object> calls = new ArrayList<>();
        DialogInterface.OnClickListener record = (d, which) -> {
            calls.add(d);
            calls.add(which);
        };
        CustomDialog.Builder builder = new CustomDialog.Builder(RuntimeEnvironment.getApplication())
                .setTitle("提示").setMessage("选择状态")
                .setPositiveButton("接单", record).setNeutralButton("休息", record).setNegativeButton("取消", record);

        // 三个按钮各自把对话框和按钮类型交给监听器
        CustomDialog three = builder.create3();
        three.findViewById(R.id.btn_dialog_positive).performClick();
        three.findViewById(R.id.btn_dialog_neutral).performClick();
        three.findViewById(R.id.btn_dialog_negative).performClick();
        assertEquals(6, calls.size());
        // The listener receives the CustomDialog object itself.
        assertSame(three, calls.get(0));
        assertEquals(DialogInterface.BUTTON_POSITIVE, calls.get(1));
        assertEquals(DialogInterface.BUTTON_NEUTRAL, calls.get(3));
        assertEquals(DialogInterface.BUTTON_NEGATIVE, calls.get(5));

        // CreateOk 只有确认；create 有确认和取消
        assertEquals("VGG", shown(builder.CreateOk()));
        assertEquals("VGV", shown(builder.create()));
    }

    /** V or G for the positive, neutral and negative buttons. */
    private static String shown(CustomDialog dialog) {
        // Builds one letter per button in the fixed order positive, neutral, negative, so "VGV"
        // means only the neutral button is gone.
        String s = "";
        for (int id : new int[]{R.id.btn_dialog_positive, R.id.btn_dialog_neutral, R.id.btn_dialog_negative}) {
            s += dialog.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "G";
        }
        return s;
    }
}
