/*
 * Drives the local-notification library through scripts on a started app and checks what
 * Robolectric's shadow alarm and notification managers record. Setup defines a script function
 * create that schedules a notification from an id and a two-digit January 2031 day at 10:00 +0100.
 * One test cancels the scheduled alarms and replays a boot broadcast to see them set again at the
 * same trigger times. The other fires every alarm, counts the notifications shown, and dismisses
 * one through its delete intent to see which ids stay pending.
 */
package com.solvavo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.LocalNotificationLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of KonyLocalNotificationBroadcastReceiver around scheduled notifications: a reboot
 * sets their alarms again at their times, at most notify_local_msg_notifications_count (5) are
 * shown at once, and dismissing one ends its schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationRulesTest {
    private bocmyagentmobile activity;
    private AlarmManager alarmManager;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        // The real manager is kept as well as its shadow so cancel goes through the system call
        // and the shadow records the removal.
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarms = shadowOf(alarmManager);
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // The date string is built by pasting the day in, so callers pass days as two-character
        // strings such as '05'.
        assertTrue(AppDriver.run("function create(id, day) { voltmx.localnotifications.create({id: id,"
                + " dateTime: day + ' Jan 2031 10:00:00 +0100', message: 'm ' + id, title: 't ' + id}); }"));
    }

    /**
     * Keeps the shadow's order, so comparing two of these lists also compares the order the alarms
     * were scheduled in.
     */
    private static List<Long> times(List<ShadowAlarmManager.ScheduledAlarm> scheduled) {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            times.add(alarm.getTriggerAtMs());
        }
        return times;
    }

    @Test
    public void aRebootSetsTheAlarmsAgainAtTheirTimes() throws Exception {
        assertTrue(AppDriver.run("create('a', '05'); create('b', '07');"));
        List<Long> before = times(alarms.getScheduledAlarms());
        // 05 and 07 Jan 2031, 09:00 UTC.
        assertTrue(before.contains(1925370000000L) && before.contains(1925542800000L));
        // Cancels each alarm by its PendingIntent, so the alarms counted after the broadcast can
        // only come from the reboot handling.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        assertEquals(0, alarms.getScheduledAlarms().size());

        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Two alarms were created, so the wait ends once both are back.
        AppDriver.idleUntil(() -> alarms.getScheduledAlarms().size() == 2);
        assertEquals(before, times(alarms.getScheduledAlarms()));
    }

    @Test
    public void atMostFiveAreShownAndADismissedOneIsNoLongerPending() throws Exception {
        // Six notifications on days 10 to 15, one more than can be shown at once.
        assertTrue(AppDriver.run("for (var d = 10; d < 16; d++) create('n' + d, '' + d);"));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        // The loop ends only once firing leaves no alarm scheduled.
        while (alarms.peekNextScheduledAlarm() != null) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        }
        AppDriver.idleUntil(() -> true);
        // The sixth took the first one's place.
        assertEquals(5, notifications.size());
        assertEquals("t n15", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        Notification shown = notifications.getNotification(2);
        // Re-sends the intent saved in the notification's delete PendingIntent, as dismissing it
        // would.
        activity.sendBroadcast(shadowOf(shown.deleteIntent).getSavedIntent());
        AppDriver.idleUntil(() -> true);
        // Of n10 to n15 only n11 is missing, so the dismissed notification at index 2 was n11's
        // and its schedule ended.
        assertEquals("n10 n12 n13 n14 n15", AppDriver.eval("voltmx.localnotifications.getNotifications()"
                + ".map(function (n) { return n.id; }).join(' ')"));
    }
}
