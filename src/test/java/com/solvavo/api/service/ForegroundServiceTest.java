/*
 * Starts the foreground service from script and plays Android's part by hand. The script's start
 * request is taken from the shadow application and used to build and start KonyForegroundService
 * with Robolectric. The test then reads the posted notification from the shadow
 * NotificationManager and fires its action and content intents. It waits until the script
 * callbacks have set their flags, and checks that the script's stop reaches Android as a stop
 * request.
 */
package com.solvavo.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ApiHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The foreground service that voltmx.application starts: Android gets the start and stop
 * requests, and the service runs them as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    private bocmyagentmobile activity;
    private Application app;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        app = activity.getApplication();
    }

    private void startService() {
        // The script's start is the last request Android got; a manager left registered also asks
        // when the activity starts.
        Intent start = null;
        // Drains every start request Android got and keeps the last, which is the script's;
        // earlier ones may come from the activity starting.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            start = next;
        }
        assertEquals(KonyForegroundService.class.getName(), start.getComponent().getClassName());
        // Creates the service with that intent, then delivers the start with flags 0 and start id
        // 1, in the order Android would.
        Robolectric.buildService(KonyForegroundService.class, start).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void theServiceRunsWithItsNotificationAndStops() throws Exception {
        assertTrue(AppDriver.run("var paused = false, opened = false;\n"
                + "voltmx.application.startForegroundService(1001, {title: 'Syncing', body: '3 left',"
                + " autoHideNotificationInForeground: false, onNotificationClick: function () { opened = true; },"
                + " actions: [{actionText: 'Pause', actionCallback: function () { paused = true; }}]});"));
        startService();
        // With autoHideNotificationInForeground false, the notification is posted even while the
        // activity is in front.
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Syncing", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("3 left", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Pause", shown.actions[0].title.toString());
        // The action's button reaches its callback.
        shown.actions[0].actionIntent.send();
        AppDriver.idleUntil(() -> Boolean.TRUE.equals(AppDriver.eval("paused")));
        assertEquals(Boolean.TRUE, AppDriver.eval("paused"));
        // A tap on the notification brings the activity its intent, and the click callback runs.
        activity.onNewIntent(shadowOf(shown.contentIntent).getSavedIntent());
        AppDriver.idleUntil(() -> Boolean.TRUE.equals(AppDriver.eval("opened")));
        assertEquals(Boolean.TRUE, AppDriver.eval("opened"));

        assertTrue(AppDriver.run("voltmx.application.stopForegroundService(1001);"));
        // The script's stop shows up as a stop request for the same service class.
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(KonyForegroundService.class.getName(), stop.getComponent().getClassName());
    }

    @Test
    public void whileTheAppIsInFrontAnAutoHiddenNotificationWaits() throws Exception {
        assertTrue(AppDriver.run("voltmx.application.startForegroundService(1001, {title: 'Syncing'});"));
        startService();
        // With only a title given, no notification is posted while the activity is in front.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
