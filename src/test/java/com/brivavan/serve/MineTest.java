/*
 * Signs in, opens the tabs and checks the second fragment's name, phone and version, then that its
 * three entries start their activities. Logout is confirmed through the dialog and must clear the
 * stored sign-in, open the sign-in screen, finish the tabs and remove U0001's regId on the server.
 */
package com.brivavan.serve;

import android.view.View;

import com.brivavan.serve.Mine.Order2Activity;
import com.brivavan.serve.Mine.SijiActivity;
import com.brivavan.serve.Mine.Tongji2Activity;
import com.brivavan.serve.RegisterLogin.denglu_ac;
import com.brivavan.serve.common.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MineTest extends AppTestBase {

    /** Job 12: the driver's name, phone and version; the three pages open; logout signs out. */
    @Test
    public void mine_and_logout() {
        sign_in();
        BaseTabActivity tabs = Robolectric.buildActivity(BaseTabActivity.class).setup().get();
        // The name, phone and version are read from the view of the fragment in fragement_two.
        View view = tabs.getSupportFragmentManager().findFragmentById(R.id.fragement_two).getView();
        assertEquals("张师傅", text(view, R.id.tv_name));
        assertEquals("13800000001", text(view, R.id.tv_phone));
        assertEquals("1.1.2", text(view, R.id.tv_version));
        view.findViewById(R.id.tv_order).performClick();
        started(Order2Activity.class);
        view.findViewById(R.id.rl_tongji).performClick();
        started(Tongji2Activity.class);
        view.findViewById(R.id.tv_sijimap).performClick();
        started(SijiActivity.class);

        view.findViewById(R.id.tv_out).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_dialog_positive).performClick();
        // The stored sign-in is cleared at once on confirming, while the server-side change is
        // awaited last.
        assertEquals("", signed_in());
        started(denglu_ac.class);
        assertTrue(tabs.isFinishing());
        // The regId removal arrives asynchronously, so it is waited for rather than checked at
        // once.
        wait_until(() -> !row("drivers", "userCode", "U0001").has("regId"));
    }
}
