/*
 * Tests the push script API: registration and deregistration through the token calls, and messages
 * delivered to a KonyFCMService that Robolectric builds. Every test starts the app and sets the
 * four callbacks so each appends a line to events, and events(count) waits for that many lines. A
 * message received while the activity is resumed goes to onlinenotification. While it is paused, a
 * message becomes a notification on the push channel that hands its payload to offlinenotification
 * when tapped, unless content-available is "1", which sends it there at once.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.fcm.KonyFCMService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * voltmx.push as a script uses it: registration hands the script the token of Firebase's token
 * call (its stand-in here); a message reaches the app's messaging service, which hands it to the
 * script while the app is in the foreground, or shows it, and its tap hands it over then.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        // Each callback appends one line, so the joined events list registrations, deregistrations
        // and messages in arrival order.
        assertTrue(AppDriver.run("var events = [];\n"
                + "voltmx.push.setCallbacks({\n"
                + "  onsuccessfulregistration: function (token) { events.push('token ' + token); },\n"
                + "  onsuccessfulderegistration: function () { events.push('deregistered'); },\n"
                + "  onlinenotification: function (p) { events.push('online ' + p.title + ': ' + p.content); },\n"
                + "  offlinenotification: function (p) { events.push('offline ' + p.title + ': ' + p.content); }});"));
    }

    private Object events(int count) throws Exception {
        AppDriver.idleUntil(() -> (Double) AppDriver.eval("events.length") >= count);
        return AppDriver.eval("events.join(', ')");
    }

    /**
     * pairs is read two at a time, key then value, into the data bundle, so callers pass an even
     * count.
     */
    private static RemoteMessage message(String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        return new RemoteMessage(data);
    }

    @Test
    public void registrationGivesTheScriptItsTokenAndDeregistrationDropsIt() throws Exception {
        assertTrue(AppDriver.run("voltmx.push.register({senderid: '1234567890'});"));
        String first = (String) events(1);
        // The token must be 36 characters of lowercase hex and dashes, the text form of a UUID.
        assertTrue(first, first.matches("token [0-9a-f-]{36}"));

        assertTrue(AppDriver.run("voltmx.push.deRegister({});"));
        // Deregistering adds exactly one event, 'deregistered'.
        assertEquals(first + ", deregistered", events(2));
        assertTrue(AppDriver.run("voltmx.push.register({senderid: '1234567890'});"));
        // Only waits for the new token; the next check compares it with the first.
        events(3);
        // A token deleted is not handed out again.
        assertEquals(true, AppDriver.eval("events[2].indexOf('token ') == 0 && events[2] != events[0]"));
    }

    @Test
    public void aMessageGoesToTheCallbackThatTheAppsStatePicks() throws Exception {
        // The service is built and created by Robolectric, and onMessageReceived is called
        // directly, as Firebase would call it.
        KonyFCMService service = Robolectric.buildService(KonyFCMService.class).create().get();
        // The activity is resumed, so the payload goes to onlinenotification and nothing is
        // posted.
        service.onMessageReceived(message("title", "Hello", "content", "in front"));
        assertEquals("online Hello: in front", events(1));

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        // With the activity paused, the message is posted with title and content as the
        // notification's title and text, on the channel push_ plus the package name.
        service.onMessageReceived(message("title", "Later", "content", "behind", "category", "none"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        AppDriver.idleUntil(() -> notifications.size() == 1);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Later", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("behind", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("push_" + activity.getPackageName(), shown.getChannelId());
        // Replaying the content intent and resuming hands the payload to offlinenotification.
        instrumentation.callActivityOnNewIntent(activity, shadowOf(shown.contentIntent).getSavedIntent());
        instrumentation.callActivityOnResume(activity);
        assertEquals("online Hello: in front, offline Later: behind", events(2));

        // A background message goes straight to the script, with no notification.
        instrumentation.callActivityOnPause(activity);
        // content-available "1" sends the payload to offlinenotification at once, and the
        // notification count stays at 1.
        service.onMessageReceived(message("title", "Quiet", "content", "data", "content-available", "1"));
        assertEquals("online Hello: in front, offline Later: behind, offline Quiet: data", events(3));
        assertEquals(1, notifications.size());
    }

    @Test
    public void theNotificationTakesItsTextByTheConfiguredPayloadKeys() throws Exception {
        // Paused for the whole test, so every message is posted and none reaches the script, as
        // the final events.length of 0 shows.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        KonyFCMService service = Robolectric.buildService(KonyFCMService.class).create().get();
        // No title key: the default title, which stays unset; the second description key.
        service.onMessageReceived(message("message", "Only a message"));
        // No configured key at all: the first value of the payload.
        service.onMessageReceived(message("alert", "Just this"));
        // Only "1" marks a background message.
        service.onMessageReceived(message("title", "Shown", "content", "anyway", "content-available", "true"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notifications are numbered from 1 in posting order, which the loop relies on to read
        // them by id.
        AppDriver.idleUntil(() -> notifications.size() == 3);
        StringBuilder shown = new StringBuilder();
        for (int id = 1; id <= 3; id++) {
            Bundle extras = notifications.getNotification(id).extras;
            shown.append(extras.getString(Notification.EXTRA_TITLE)).append(": ").append(extras.getString(Notification.EXTRA_TEXT)).append("; ");
        }
        assertEquals("null: Only a message; null: Just this; Shown: anyway; ", shown.toString());
        assertEquals(0.0, AppDriver.eval("events.length"));
    }

    @Test
    public void wrongArgumentsThrowTheirCodes() throws Exception {
        assertTrue(AppDriver.run("function code(f) { try { f(); return 'none'; } catch (e) { return e.code; } }"));
        // In order: register with no argument 1400, with a string or without senderid 1401;
        // deRegister with no argument 1400 and with a string 1401; setCallbacks with no argument
        // 1400 and with a string as callback 1401.
        assertEquals("1400 1401 1401 1400 1401 1400 1401", AppDriver.eval("[code(function () { voltmx.push.register(); }),"
                + " code(function () { voltmx.push.register('1234'); }),"
                + " code(function () { voltmx.push.register({sender: '1234'}); }),"
                + " code(function () { voltmx.push.deRegister(); }),"
                + " code(function () { voltmx.push.deRegister('all'); }),"
                + " code(function () { voltmx.push.setCallbacks(); }),"
                + " code(function () { voltmx.push.setCallbacks({onlinenotification: 'show'}); })].join(' ')"));
    }
}
