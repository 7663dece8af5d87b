package com.brivavan.serve;

import android.os.Looper;

import com.brivavan.serve.RegisterLogin.denglu_ac;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /** Job 1: User/Login's data is stored and the tabs open; a signed-in start goes straight there. */
    @Test
    public void sign_in_opens_tabs() throws Exception {
        sign_in();
        assertEquals("U0001", new JSONObject(signed_in()).getJSONObject("user").getString("userCode"));
        started(BaseTabActivity.class);

        denglu_ac again = Robolectric.buildActivity(denglu_ac.class).setup().get();
        assertTrue(again.isFinishing());
        started(BaseTabActivity.class);
    }

    /** An empty field or a wrong password shows a message and stores nothing. */
    @Test
    public void refused_sign_in_stays() {
        sign_in("", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        sign_in("13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        sign_in("13800000001", "654321");
        wait_until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", signed_in());
    }

    /** Job 20: the push token's broadcast reaches the sign-in screen, which sends it as regId. */
    @Test
    public void push_token_sent_as_regId() throws Exception {
        denglu_ac login = Robolectric.buildActivity(denglu_ac.class).setup().get();
        Robolectric.buildService(HmsPushService.class).create().get().onNewToken("token-1");
        shadowOf(Looper.getMainLooper()).idle();
        sign_in(login, "13800000001", "123456");
        wait_until(() -> !signed_in().equals(""));
        assertEquals("token-1", row("drivers", "userCode", "U0001").getString("regId"));
        assertEquals("token-1", new JSONObject(signed_in()).getJSONObject("userAppInfo").getString("regId"));
    }
}
