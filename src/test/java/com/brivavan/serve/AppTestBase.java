package com.brivavan.serve;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivavan.serve.RegisterLogin.denglu_ac;
import com.brivavan.serve.common.MyCommon;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own stand-in server on a free port, with the app's address pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Application app;

    @Before
    public void start_server() throws Exception {
        server = StubServer.start(0);
        server.version = BuildConfig.VERSION_NAME;
        MyCommon.httpUrl = "http://127.0.0.1:" + server.port() + "/";
        BaseTabActivity.tag_for_downloading = "";
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop_server() {
        server.stop();
    }

    /** Runs the main looper until cond holds, as the replies of the server thread come in. */
    protected static void wait_until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Signs in through the sign-in screen, as a driver does. */
    protected denglu_ac sign_in(String phone, String password) {
        return sign_in(Robolectric.buildActivity(denglu_ac.class).setup().get(), phone, password);
    }

    protected denglu_ac sign_in(denglu_ac login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    protected void sign_in() {
        sign_in("13800000001", "123456");
        wait_until(() -> !signed_in().equals(""));
    }

    protected String signed_in() {
        return MyCommon.get_sp(app, "FrontUser", "data_str");
    }

    /** The next activity started whose intent passes p; the ones before it are passed over. */
    protected Intent started(Predicate<Intent> p) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (p.test(intent)) return intent;
        }
        throw new AssertionError("not started");
    }

    protected Intent started(Class<?> activity) {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()));
    }

    /** The server's live row of a table whose key is value, e.g. row("drivers", "userCode", "U0001"). */
    protected JSONObject row(String table, String key, String value) {
        JSONArray rows = server.db.optJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString(key).equals(value)) return rows.optJSONObject(i);
        }
        throw new AssertionError(value);
    }

    /** Pulls the list down (up false) or up, as a finger would start PullToRefresh's listener. */
    @SuppressWarnings("unchecked")
    protected static void pull(PullToRefreshBase<?> list, boolean up) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(list);
        if (up) listener.onPullUpToRefresh(list);
        else listener.onPullDownToRefresh(list);
    }
}
