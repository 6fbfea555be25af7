/*
 * Drives the notification-settings and local-notification script APIs through an app started by
 * Robolectric, then inspects the shadow alarm and notification managers. The first test builds two
 * actions and a category, and registers the category with its properties. It then schedules one
 * local notification, fires its alarm while the activity is paused, checks the posted notification
 * and its channel, and replays a button's intent to reach the script's tap callback. The second
 * test checks the error code each malformed call throws.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;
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
 * voltmx.notificationsettings as a script uses it: the actions, categories and properties it
 * stores shape the notifications shown for that category and the channel they are shown in.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        // A fresh app per test, so script globals such as s, made and tapped exist only within the
        // test that defines them.
        activity = AppDriver.startApp();
    }

    @Test
    public void actionsCategoriesAndPropertiesShapeTheNotificationAndItsChannel() throws Exception {
        // One script does all the setup: createAction and createCategory return objects whose
        // actionId and categoryId are collected in made. The category is registered with priority
        // 1, badges are turned off for local notifications, and the tap callback records actionId
        // and notificationId. Then a notification far in the future is scheduled under the invite
        // category; 'later' carries pspConfig visibleOn 0, which the assertions below show keeps
        // it off the phone's buttons but on the wearable's.
        assertTrue(AppDriver.run("var s = voltmx.notificationsettings, tapped = null;\n"
                + "var made = [s.createAction({id: 'accept', label: 'Accept'}).actionId,\n"
                + "  s.createAction({id: 'later', label: 'Later', pspConfig: {visibleOn: 0}}).actionId,\n"
                + "  s.createCategory({categoryId: 'invite', actions: [{actionId: 'accept'}, {actionId: 'later'}]}).categoryId];\n"
                + "s.registerCategory({categories: [{categoryId: 'invite'}]});\n"
                + "s.setProperties({categoryId: 'invite', properties: {priority: 1}});\n"
                + "s.setShowBadge('localNotification', false);\n"
                + "voltmx.localnotifications.setCallbacks({offlinenotification: function (n) { tapped = n.actionId + ' ' + n.notificationId; }});\n"
                + "voltmx.localnotifications.create({id: 'party', dateTime: '05 Jan 2031 10:00:00 +0000', message: 'Come',"
                + " title: 'Party', categoryId: 'invite'});"));
        // join() uses commas, so the ids come back exactly as passed in and in creation order.
        assertEquals("accept,later,invite", AppDriver.eval("made.join()"));

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The activity is paused before the alarm fires, so the notification goes off with the app
        // in the background.
        instrumentation.callActivityOnPause(activity);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Firing the alarm that create scheduled makes the app build and post the notification now
        // instead of on its date.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Posting may finish after fireAlarm returns, so the test idles until exactly one
        // notification exists before reading it.
        AppDriver.idleUntil(() -> notifications.size() == 1);
        Notification shown = notifications.getAllNotifications().get(0);

        // The phone shows the actions not kept for the watch; the watch gets them all.
        assertEquals(1, shown.actions.length);
        assertEquals("Accept", shown.actions[0].title.toString());
        // WearableExtender reads the wearable actions from the notification's extras, where both
        // Accept and Later are stored.
        assertEquals(2, new NotificationCompat.WearableExtender(shown).getActions().size());
        NotificationChannel channel = notifications.getNotificationChannels().get(0);
        // The channel id is local_ plus the package name and the notification is posted on that
        // same channel; its high importance matches the category's priority, and its disabled
        // badge matches setShowBadge.
        assertEquals("local_" + activity.getPackageName(), channel.getId());
        assertEquals(shown.getChannelId(), channel.getId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertFalse(channel.canShowBadge());

        // Replays the PendingIntent of the Accept button as a new intent; resuming then lets the
        // app hand the tap to offlinenotification, which records the action id and the
        // notification id.
        instrumentation.callActivityOnNewIntent(activity, shadowOf(shown.actions[0].actionIntent).getSavedIntent());
        instrumentation.callActivityOnResume(activity);
        // tapped stays null until the callback runs, so the wait ends only once it holds a string.
        AppDriver.idleUntil(() -> AppDriver.eval("tapped") instanceof String);
        assertEquals("accept party", AppDriver.eval("tapped"));
    }

    @Test
    public void wrongArgumentsThrowTheirCodes() throws Exception {
        // code runs f and returns the thrown error's code, or 'none' when nothing is thrown.
        assertTrue(AppDriver.run("function code(f) { try { f(); return 'none'; } catch (e) { return e.code; } }\n"
                + "var s = voltmx.notificationsettings;"));
        // Codes pair with the calls in order. createAction with no argument gives 101, and with a
        // string or an action lacking a label gives 100. A category with four actions, an empty
        // categories list and a string as properties each give 102. setShowBadge without its flag
        // gives 101, and with an unknown notification type 103.
        assertEquals("101 100 100 102 102 102 101 103", AppDriver.eval("[code(function () { s.createAction(); }),"
                + " code(function () { s.createAction('accept'); }),"
                + " code(function () { s.createAction({id: 'accept'}); }),"
                + " code(function () { s.createCategory({categoryId: 'c', actions: [{actionId: 'a'}, {actionId: 'b'},"
                + " {actionId: 'c'}, {actionId: 'd'}]}); }),"
                + " code(function () { s.registerCategory({categories: []}); }),"
                + " code(function () { s.setProperties({categoryId: 'c', properties: 'high'}); }),"
                + " code(function () { s.setShowBadge('pushNotification'); }),"
                + " code(function () { s.setShowBadge('mail', true); })].join(' ')"));
    }
}
