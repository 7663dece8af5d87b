/*
 * Drives HmsPushService as HMS would, by calling onMessageReceived on a newly created service, and
 * checks what follows: a "receive_notify" broadcast, a notification whose tap reopens
 * BaseTabActivity with the message's fileName, and a background sound loop that records its
 * progress in a tag file under yqserve/ in the app's files. Each signed-in test snapshots the live
 * threads before pushing so loop() can pick out the thread the push started. It then wakes that
 * thread by interrupting its sleep instead of waiting in real time, and ends it with end() so no
 * loop outlives its test.
 */
package com.brivavan.serve;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.huawei.hms.push.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19: a push message, its notification and the sound loop that the notification's tap stops.
 */
public class PushTest extends AppTestBase {

    /**
     * Every data source gets a 100 ms duration and no preparation delay, so the service's player
     * can be prepared and can reach a started or completed state during the test.
     */
    @Before
    public void sound() {
        // 让 MediaPlayer 能播放 service.mp3
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void push_message() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 未登录：什么都没有
        push("m1");
        // Without a signed-in driver the message leaves no broadcast, no notification and no tag
        // file.
        assertFalse(notified());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertFalse(tag("m1").exists());

        sign_in();
        // The snapshot must come before the push, since loop() takes any thread missing from it
        // whose stack runs through HmsPushService as the sound loop.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        HmsPushService service = push("m1");
        assertTrue(notified());
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("新订单", all.get(0).extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent, which is
        // what a tap would deliver.
        Intent tap = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals(BaseTabActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("m1", tap.getStringExtra("fileName"));

        // 响了一次；点通知打开主页，声音停止
        wait_until(() -> read("m1").equals("0-1"));
        // The player is a private field read by reflection; with a 100 ms clip it may already have
        // finished, so either state passes.
        Field player = HmsPushService.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(EnumSet.of(State.STARTED, State.PLAYBACK_COMPLETED)
                .contains(shadowOf((MediaPlayer) player.get(service)).getState()));
        Thread loop = loop(before);
        // Opening the tabs with the tap intent writes "1-0" before setup returns, and the woken
        // loop leaves that value as it is.
        Robolectric.buildActivity(BaseTabActivity.class, tap).setup();
        assertEquals("1-0", read("m1"));
        end(loop);
        assertEquals("1-0", read("m1"));
    }

    @Test
    public void six_plays_at_most() throws Exception {
        sign_in();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        push("m2");
        wait_until(() -> read("m2").equals("0-1"));
        Thread loop = loop(before);
        // Waiting for the sleep makes the file edit below land between plays, where the next wake
        // reads it.
        wait_until(() -> sleeping(loop));
        // 已响四次：第五次后接着响，第六次后停止
        Files.writeString(tag("m2").toPath(), "0-4");
        // wake returns only after the file has changed and the loop sleeps again, so each value is
        // the state after exactly one more pause.
        assertEquals("0-5", wake(loop, "m2"));
        assertEquals("1-0", wake(loop, "m2"));
        end(loop);
    }

    /** A second message's tag file takes the place of the first's, so the first loop ends. */
    @Test
    public void second_message_ends_first() throws Exception {
        sign_in();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        push("m3");
        wait_until(() -> read("m3").equals("0-1"));
        Thread first = loop(before);
        push("m4");
        // The second push removes the first message's tag file before onMessageReceived returns,
        // and the first loop then ends on its next wake.
        assertFalse(tag("m3").exists());
        end(first);
        wait_until(() -> read("m4").equals("0-1"));
        // Writing "1-0" by hand stops the second loop as a tap would; the first loop is already
        // dead, so loop(before) can only find the second.
        Files.writeString(tag("m4").toPath(), "1-0");
        end(loop(before));
    }

    private HmsPushService push(String fileName) {
        HmsPushService service = Robolectric.buildService(HmsPushService.class).create().get();
        service.onMessageReceived(new RemoteMessage("{\"title\":\"新订单\",\"content\":\"西湖文化广场 → 杭州东站\",\"fileName\":\""
                + fileName + "\"}"));
        return service;
    }

    private boolean notified() {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "receive_notify".equals(i.getAction()));
    }

    private File tag(String fileName) {
        return new File(app.getFilesDir(), "yqserve/" + fileName);
    }

    private String read(String fileName) {
        // A missing or unreadable file reads as "", so waits on a value keep polling until the
        // loop writes it.
        try {
            return Files.readString(tag(fileName).toPath());
        } catch (Exception e) {
            return "";
        }
    }

    /** The sound loop's thread, started since before. */
    private static Thread loop(Set<Thread> before) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // startsWith also matches HmsPushService's nested and anonymous classes, whose names
            // carry a $ suffix.
            if (!before.contains(t) && Arrays.stream(t.getStackTrace())
                    .anyMatch(e -> e.getClassName().startsWith(HmsPushService.class.getName()))) {
                return t;
            }
        }
        throw new AssertionError("no sound loop");
    }

    /** Whether the loop sleeps between plays (in Thread.sleep, called from the loop itself). */
    private static boolean sleeping(Thread loop) {
        StackTraceElement[] stack = loop.getStackTrace();
        // The top frame must be a sleep and the first frame outside java.lang.Thread must belong
        // to HmsPushService, so a sleep made by another library on that thread does not count.
        return stack.length > 0 && stack[0].getMethodName().startsWith("sleep") && Arrays.stream(stack)
                .filter(e -> !e.getClassName().equals("java.lang.Thread")).findFirst()
                .map(e -> e.getClassName().startsWith(HmsPushService.class.getName())).orElse(false);
    }

    /** Wakes the loop from its 5 s sleep, as time would; the tag file once the loop sleeps again. */
    private String wake(Thread loop, String fileName) {
        String was = read(fileName);
        // The interrupt stands for the end of the pause; the wait then needs both a new file value
        // and a fresh sleep, so the result is never read in the middle of a play.
        loop.interrupt();
        wait_until(() -> !read(fileName).equals(was) && sleeping(loop));
        return read(fileName);
    }

    /** Wakes the loop from its 5 s sleep, as time would, and checks that it ends. */
    private static void end(Thread loop) throws InterruptedException {
        loop.interrupt();
        // The loop gets up to 8 s to notice its end; a thread still alive after that fails the
        // test instead of running on into the next one.
        loop.join(8000);
        assertFalse(loop.isAlive());
    }
}
