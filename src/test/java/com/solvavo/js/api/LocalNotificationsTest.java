/*
 * Tests voltmx.localnotifications from script: the setup registers callbacks that log each
 * delivered notification into got, and a create helper that always uses the same message, title
 * and category. Tests read the alarms the module sets through the shadow alarm manager, fire them
 * by hand, and play activity lifecycle calls through Instrumentation to send the app to the
 * background or bring it back. Delivery goes through the main looper, so got() idles until enough
 * entries exist.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * voltmx.localnotifications as a script uses it: a notification created for a time is an alarm;
 * when it fires, the receiver shows it (app in the background) or hands it to the script (app in
 * the foreground); a tap on it opens the activity, which hands it to the script.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
    // 05 Jan 2031 10:00:00 UTC
    private static final long DUE = 1925373600000L;

    private bocmyagentmobile activity;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        // Shadows of the alarm and notification managers the module uses; tests read and fire
        // alarms and read shown notifications through them.
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Online entries hold only the id while offline ones add the category, so each assertion
        // also shows which path delivered the notification.
        assertTrue(AppDriver.run("var got = [];\n"
                + "voltmx.localnotifications.setCallbacks({\n"
                + "  onlinenotification: function (n) { got.push('online ' + n.notificationId); },\n"
                + "  offlinenotification: function (n) { got.push('offline ' + n.notificationId + ' ' + n.categoryId); }});\n"
                + "function create(id, when) { voltmx.localnotifications.create({id: id, dateTime: when,"
                + " message: 'Time to go', title: 'Reminder', categoryId: 'trip'}); }"));
    }

    private Object got(int count) throws Exception {
        // Script numbers come back as Double; idling until at least count entries exist lets
        // asynchronous delivery finish.
        AppDriver.idleUntil(() -> (Double) AppDriver.eval("got.length") >= count);
        return AppDriver.eval("got.join(', ')");
    }

    @Test
    public void aNotificationComesDueShowsAndItsTapReachesTheScript() throws Exception {
        // The alarm's trigger time is the dateTime string parsed with its zone offset, which DUE
        // holds in epoch milliseconds.
        assertTrue(AppDriver.run("create('n1', '05 Jan 2031 10:00:00 +0000');"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(DUE, alarm.getTriggerAtMs());

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing first puts the app in the background, so the fired alarm posts a system
        // notification instead of calling the script.
        instrumentation.callActivityOnPause(activity);
        alarms.fireAlarm(alarm);
        AppDriver.idleUntil(() -> notifications.size() == 1);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Reminder", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time to go", shown.extras.getString(Notification.EXTRA_TEXT));

        // The tap is replayed by handing the content intent's saved Intent to the activity as its
        // new intent and then resuming, which is when the script gets the offline callback with id
        // and category.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        instrumentation.callActivityOnNewIntent(activity, tap);
        instrumentation.callActivityOnResume(activity);
        assertEquals("offline n1 trip", got(1));
        // Done with: no longer pending.
        assertEquals(0.0, AppDriver.eval("Object.keys(voltmx.localnotifications.getNotifications()).length"));
    }

    @Test
    public void inTheForegroundTheNotificationGoesToTheScriptInstead() throws Exception {
        assertTrue(AppDriver.run("create('n2', '05 Jan 2031 10:00:00 +0000');"));
        // With no pause the activity stays resumed, so the fired alarm goes to the online callback
        // and nothing is posted.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertEquals("online n2", got(1));
        assertEquals(0, notifications.size());
    }

    @Test
    public void cancelRemovesTheAlarmAndGetNotificationsListsThosePending() throws Exception {
        assertTrue(AppDriver.run("create('a', '05 Jan 2031 10:00:00 +0000'); create('b', '06 Jan 2031 10:00:00 +0000');"
                + " create('c', '07 Jan 2031 10:00:00 +0000');"));
        // Each created notification gets its own alarm.
        assertEquals(3, alarms.getScheduledAlarms().size());
        // Cancelling by id removes only b's alarm and drops it from the pending list.
        assertTrue(AppDriver.run("voltmx.localnotifications.cancel(['b']);"));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The pending ones come back in create order with the dateTime text as it was given.
        assertEquals("a 05 Jan 2031 10:00:00 +0000 Reminder, c 07 Jan 2031 10:00:00 +0000 Reminder",
                AppDriver.eval("voltmx.localnotifications.getNotifications().map(function (n) {"
                        + " return n.id + ' ' + n.dateTime + ' ' + n.title; }).join(', ')"));
    }

    @Test
    public void wrongArgumentsThrowTheirCodes() throws Exception {
        assertTrue(AppDriver.run("function code(f) { try { f(); return 'none'; } catch (e) { return e.code; } }"));
        // code returns the thrown code or 'none': setCallbacks with nothing gives 101 and with a
        // non-function callback 102; create with nothing gives 101 and with only id and an
        // ISO-style dateTime 102; cancel with a number gives 102.
        assertEquals("101 102 101 102 102", AppDriver.eval("[code(function () { voltmx.localnotifications.setCallbacks(); }),"
                + " code(function () { voltmx.localnotifications.setCallbacks({onlinenotification: 'f'}); }),"
                + " code(function () { voltmx.localnotifications.create(); }),"
                + " code(function () { voltmx.localnotifications.create({id: 'x', dateTime: '2031-01-05'}); }),"
                + " code(function () { voltmx.localnotifications.cancel(7); })].join(' ')"));
    }
}
