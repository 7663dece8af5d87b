/*
 * Checks the main tab screen, BaseTabActivity, for a signed-in driver: tab switching and the
 * broadcast that resets it, the server-driven forced sign-out and update dialogs, the permission
 * request and its denial dialog, the back key, and the services the screen starts. Every test goes
 * through tabs(), which signs in before building the activity and taking it through setup, so each
 * test starts from a resumed screen. Dialogs are read through Robolectric's latest-dialog record,
 * and custom_dialog() narrows that to a CustomDialog still on screen.
 */
package com.brivavan.serve;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brivavan.serve.RegisterLogin.denglu_ac;
import com.brivavan.serve.Service.ServiceMain2;
import com.brivavan.serve.common.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends AppTestBase {

    private ActivityController<BaseTabActivity> tabs() {
        sign_in();
        return Robolectric.buildActivity(BaseTabActivity.class).setup();
    }

    /**
     * Gives null when the latest dialog is another type or has been dismissed, so a CustomDialog
     * from an earlier step that is no longer showing never counts.
     */
    private static CustomDialog custom_dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof CustomDialog && dialog.isShowing() ? (CustomDialog) dialog : null;
    }

    /** Job 2: a tap switches tab, icon and text colour; "update_TabBar" returns to tab 0. */
    @Test
    public void tabs_switch() {
        BaseTabActivity tabs = tabs().get();
        Fragment one = tabs.getSupportFragmentManager().findFragmentById(R.id.fragement_one);
        Fragment two = tabs.getSupportFragmentManager().findFragmentById(R.id.fragement_two);
        assertFalse(one.isHidden());
        assertTrue(two.isHidden());

        // The same two fragment instances are checked before and after the tap, so switching must
        // hide and show them, not replace them.
        tabs.findViewById(R.id.two_layout).performClick();
        wait_until(() -> one.isHidden() && !two.isHidden());
        assertEquals(tabs.getResources().getColor(R.color.mainColor), ((TextView) tabs.findViewById(R.id.two_text)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) tabs.findViewById(R.id.one_text)).getCurrentTextColor());
        // getCreatedFromResId tells which mipmap the icon was loaded from, here the selected icon
        // of the second tab.
        assertEquals(R.mipmap.tab_mine, shadowOf(((ImageView) tabs.findViewById(R.id.two_image)).getDrawable()).getCreatedFromResId());

        // Delivery of the broadcast may not be immediate, so the hidden state is polled rather
        // than asserted at once.
        tabs.sendBroadcast(new Intent("update_TabBar"));
        wait_until(() -> !one.isHidden() && two.isHidden());
        assertEquals(R.mipmap.tab_home, shadowOf(((ImageView) tabs.findViewById(R.id.one_image)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Job 3: once another device signed in (another regId), the next resume shows the forced
     * sign-out, whose button clears FrontUser and opens the sign-in screen. Before that, with the
     * same regId and no newer version, no dialog shows.
     */
    @Test
    public void forced_sign_out() throws Exception {
        ActivityController<BaseTabActivity> tabs = tabs();
        // Waiting 1.5 s lets the startup check answer first, so a missing dialog shows that the
        // same regId and no newer version raise nothing, not that the reply has yet to arrive.
        long end = System.currentTimeMillis() + 1500;
        wait_until(() -> System.currentTimeMillis() > end);
        assertNull(custom_dialog());

        // Changing the regId in the test server's driver row stands for a sign-in on another
        // device; the pause and resume make the screen check again.
        row("drivers", "userCode", "U0001").put("regId", "other-device");
        tabs.pause().resume();
        wait_until(() -> custom_dialog() != null);
        custom_dialog().findViewById(R.id.btn_dialog_positive).performClick();
        // signed_in() reads the stored FrontUser, which the positive button empties.
        assertEquals("", signed_in());
        started(denglu_ac.class);
        assertTrue(tabs.get().isFinishing());
    }

    /** Job 4: a newer version offers the update; confirming downloads the APK and starts the installer. */
    @Test
    public void update_downloads_and_installs() {
        // A server version newer than the app's makes the startup check offer the update.
        server.version = "1.1.10";
        BaseTabActivity tabs = tabs().get();
        wait_until(() -> custom_dialog() != null);
        custom_dialog().findViewById(R.id.btn_dialog_positive).performClick();
        // The download tag is non-empty while the download runs and is cleared when it ends, which
        // is the signal waited on next.
        assertFalse(BaseTabActivity.tag_for_downloading.equals(""));

        wait_until(() -> BaseTabActivity.tag_for_downloading.equals(""));
        // The installer intent carries the APK MIME type and a content URI rather than a file
        // path.
        Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The downloaded file lands as serve.apk in the app's files directory.
        assertTrue(new File(tabs.getFilesDir(), "serve.apk").length() > 0);
    }

    /** Job 5: missing permissions are asked for; a denial's dialog opens the app's settings. */
    @Test
    public void denied_permission_opens_settings() {
        BaseTabActivity tabs = tabs().get();
        // Startup asks for four permissions under code 100; no system dialog answers in the test,
        // so the results are fed back by hand.
        ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(4, request.requestedPermissions.length);

        int granted = PackageManager.PERMISSION_GRANTED;
        tabs.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{granted, granted, granted, granted});
        // With all four granted no AlertDialog appears; the latest dialog may be null or a
        // CustomDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Denying only the second of the four is enough to bring up the explanation dialog.
        tabs.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{granted, PackageManager.PERMISSION_DENIED, granted, granted});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work the button queued there run before the started
        // intents are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = started(i -> Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction()));
        // The URI names this app's own package, so the settings screen opens on this app's details
        // page.
        assertEquals("package:com.brivavan.serve", settings.getDataString());
    }

    /** Job 6: back clears the notifications and starts the home screen. */
    @Test
    public void back_goes_home() {
        BaseTabActivity tabs = tabs().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted by hand, so an empty manager afterwards shows that back
        // cancelled it.
        manager.notify(1, new Notification.Builder(app).setSmallIcon(R.mipmap.noti).build());
        tabs.onBackPressed();
        assertEquals(0, shadowOf(manager).size());
        // The started intent must be MAIN with the HOME category, which opens the launcher's home
        // screen.
        assertTrue(started(i -> Intent.ACTION_MAIN.equals(i.getAction())).hasCategory(Intent.CATEGORY_HOME));
    }

    /** Job 21: the tabs start ServiceMain2 and the Xiaomi push service; ServiceMain2 reports the position. */
    @Test
    public void service_reports_position() throws Exception {
        tabs();
        // getNextStartedService consumes the started services in order, so ServiceMain2 must start
        // before the Xiaomi push service.
        assertEquals(ServiceMain2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("com.xiaomi.push.service.XMPushService", shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The permission is granted and a GPS fix simulated before the service is created, so the
        // service has a position to report once it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.3);
        location.setLongitude(120.2);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ServiceController<ServiceMain2> service = Robolectric.buildService(ServiceMain2.class).create();
        try {
            // The test server's driver row receives the reported coordinates; latitude is polled
            // until it arrives, then longitude is compared within a tolerance.
            wait_until(() -> row("drivers", "userCode", "U0001").optDouble("lat") == 30.3);
            assertEquals(120.2, row("drivers", "userCode", "U0001").getDouble("lon"), 1e-9);
        } finally {
            // Destroying the service in finally tears it down even when the wait fails.
            service.destroy();
        }
    }
}
