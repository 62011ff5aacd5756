/*
 * Drives LocalNotificationsPlugin on the WorkManager that AppTestRunner initialises. Scheduling
 * enqueues work tagged with the identifier, and the worker posts the notification once it is due.
 * Tapping the notification starts MainActivity and leaves the identifier on the plugin's stack.
 * Cancelling removes only the named work. Due times are absolute wall-clock milliseconds, so
 * waiting advances both the main looper and real time.
 */
package com.evderex.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.evderex.app.AppTest;
import com.evderex.app.MainActivity;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class LocalNotificationsPluginTest extends AppTest {
    private static final String PLUGIN = "LocalNotificationsPlugin";

    private String schedule(String title, String identifier, long inMillis) throws Exception {
        // The arguments are title, body, identifier and an absolute due time in epoch
        // milliseconds; the body is the title followed by " body".
        return exec(PLUGIN, "scheduleLocalNotification", title, title + " body", identifier, System.currentTimeMillis() + inMillis);
    }

    private List<WorkInfo> work(String identifier) throws Exception {
        // Work is found by the tag the plugin gives it, the identifier prefixed with
        // CFLocalNotifications_; get() blocks on WorkManager's future.
        return WorkManager.getInstance(activity).getWorkInfosByTag("CFLocalNotifications_" + identifier).get();
    }

    /** Lets time pass, on the clock and on the main looper, until WorkManager's worker posts a notification. */
    private Notification awaitNotification() throws Exception {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        long deadline = System.currentTimeMillis() + 15_000;
        while (shadowOf(manager).getAllNotifications().isEmpty()) {
            if (System.currentTimeMillis() > deadline) {
                fail("no notification was posted");
            }
            // idleFor moves Robolectric's main-looper clock forward while the sleep lets real time
            // pass, so a delay counted either way runs out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        // Also checks that the channel the notification names has been created.
        assertNotNull("its channel exists", manager.getNotificationChannel(posted.getChannelId()));
        return posted;
    }

    @Test
    public void postsAScheduledNotificationWhenItIsDue() throws Exception {
        // The notification is due 1.5 seconds ahead, past the one-second minimum that the last
        // test checks; the plugin answers 1, and the work waits as ENQUEUED.
        assertEquals(1, await(schedule("Dinner", "dinner", 1500)).value);
        assertEquals(WorkInfo.State.ENQUEUED, work("dinner").get(0).getState());

        Notification posted = awaitNotification();
        assertEquals("Dinner", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Dinner body", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void reportsATappedNotificationOnceAndBringsTheAppToTheFront() throws Exception {
        await(schedule("Walk", "walk", 1500));
        // Sending the content intent reaches OnNotificationOpenReceiver; the activity start it
        // makes is recorded once the main looper idles.
        awaitNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent front = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // The receiver copies the notification's extras onto the launch intent, so the identifier
        // appears there.
        assertEquals("walk", front.getStringExtra("identifier"));
        // The first read returns the identifier and the second returns an empty array, so reading
        // the stack also empties it.
        assertEquals("[\"walk\"]", await(exec(PLUGIN, "getNotificationsStack")).value.toString());
        assertEquals("[]", await(exec(PLUGIN, "getNotificationsStack")).value.toString());
    }

    @Test
    public void cancelsTheWorkOfTheGivenIdentifiersOnly() throws Exception {
        // Both are due an hour ahead, so no worker runs during the test.
        await(schedule("Keep", "keep", 3_600_000));
        await(schedule("Drop", "drop", 3_600_000));

        assertEquals(1, await(exec(PLUGIN, "clearAllLocalNotificationsWithIds", new JSONArray().put("drop"))).value);
        assertEquals(WorkInfo.State.ENQUEUED, work("keep").get(0).getState());
        // Any state other than ENQUEUED passes, as does an empty list.
        assertTrue(work("drop").stream().noneMatch(info -> info.getState() == WorkInfo.State.ENQUEUED));

        // An empty list of ids is still answered with 1.
        assertEquals(1, await(exec(PLUGIN, "clearAllLocalNotificationsWithIds", new JSONArray())).value);
    }

    @Test
    public void refusesATimeLessThanASecondAhead() throws Exception {
        // 500 ms ahead is under the one-second minimum, so the call fails instead of being
        // scheduled.
        Result soon = await(schedule("Now", "now", 500));
        assertFalse(soon.ok);
        assertEquals("scheduleLocalNotification error: invalid timestamp!", soon.value);
    }
}
