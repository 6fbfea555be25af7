/*
 * Runs the script location API inside a running app under Robolectric and checks what reaches the
 * script. Each test grants or refuses location permission on the shadow application. It feeds GPS
 * fixes into the shadowed LocationManager and reads back what the script's onPosition and onError
 * callbacks pushed into the global positions and errors arrays. startApp defines those arrays and
 * callbacks before every test, so list() can turn either one into a single space-separated string.
 * settle() and AppDriver.idleUntil pump the main looper until the script thread has caught up, so
 * every assertion follows one of them.
 */
package com.solvavo.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.common.ConnectionResult;
import com.solvavo.android.AppDriver;
import com.solvavo.android.Device;
import com.solvavo.android.KonyBootCompletedReceiver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.LocationLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * voltmx.location's positions as a script asks for them: the device's locations (set on
 * Robolectric's LocationManager) reach the success callbacks through the fused location provider's
 * stand-in, and in the background only to the watches that ask for background access; a refused
 * permission, a timeout and location turned off reach the error callback with their codes.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private bocmyagentmobile activity;
    private LocationManager manager;
    /**
     * Starts at wall-clock time and only grows in fix(), so every fix is stamped a minute after
     * the one before it and runs ahead of the real clock.
     */
    private long clock = System.currentTimeMillis();

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        manager = (LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Location is on for every test; only the settings test turns it off.
        shadowOf(manager).setLocationEnabled(true);
        // The callbacks record each position as a "latitude,longitude" string and each error as
        // its code, and run() returning true shows the script ran without throwing.
        assertTrue(AppDriver.run("var positions = [], errors = [];"
                + "function onPosition(p) { positions.push(p.coords.latitude + ',' + p.coords.longitude); }"
                + "function onError(e) { errors.push(e.code); }"));
    }

    /**
     * Grants both permissions up front so requests go ahead without a prompt; the refusal test
     * leaves this out and answers the prompt itself.
     */
    private void grant() {
        shadowOf((Application) KonyMain.getAppContext()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's GPS reports a fix, a minute after the last one. */
    private void fix(double latitude, double longitude) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        // The first fix gets a time of start + 60000 ms, the second start + 120000 ms, and so on.
        clock += 60000;
        location.setTime(clock);
        // Elapsed realtime in nanoseconds is the same millisecond value times 1000000, so both
        // timestamps on the fix agree.
        location.setElapsedRealtimeNanos(clock * 1000000L);
        shadowOf(manager).simulateLocation(location);
        settle();
    }

    /** Lets the main and VM threads finish what they were given. */
    static void settle() throws Exception {
        // Twenty rounds of idling the main looper with a 10 ms sleep give at least 200 ms for work
        // posted from other threads to arrive and be run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private String list(String name) throws Exception {
        // An empty array joins to "", and ["1,2", "3,4"] joins to "1,2 3,4".
        return (String) AppDriver.eval(name + ".join(' ')");
    }

    @Test
    public void getCurrentPositionReportsTheDevicesLocation() throws Exception {
        grant();
        fix(12.5, 77.1);
        // A maximumAge of 60000 lets the fix just given, at most a minute old, answer the request.
        assertTrue(AppDriver.run("voltmx.location.getCurrentPosition(onPosition, onError, {timeout: 5000, maximumAge: 60000});"));
        AppDriver.idleUntil(() -> !list("positions").isEmpty());
        assertEquals("12.5,77.1", list("positions"));
        // The answered request ends with the next fix, and its timeout reports nothing.
        fix(13, 78);
        // Goes 70 seconds forward, well past the 5000 ms timeout, so a timeout still pending would
        // have pushed an error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        settle();
        assertEquals("12.5,77.1", list("positions"));
        assertEquals("", list("errors"));
    }

    @Test
    public void watchPositionReportsEachFixUntilCleared() throws Exception {
        grant();
        // Keeps the watch id in the script as id so it can be cleared and compared later.
        assertTrue(AppDriver.run("var id = voltmx.location.watchPosition(onPosition, onError, {minimumTime: 1000});"));
        fix(1, 2);
        fix(3, 4);
        AppDriver.idleUntil(() -> list("positions").equals("1,2 3,4"));
        // After the watch is cleared, the fix at 5,6 must not reach onPosition.
        assertTrue(AppDriver.run("voltmx.location.clearWatch(id);"));
        fix(5, 6);
        assertEquals("1,2 3,4", list("positions"));
        // Watch ids count up by one, so a new watch gets id + 1; script numbers come back as
        // doubles.
        assertEquals(1.0, AppDriver.eval("voltmx.location.watchPosition(onPosition) - id"));
    }

    @Test
    public void inTheBackgroundOnlyTheWatchesThatAskForItGoOn() throws Exception {
        grant();
        assertTrue(AppDriver.run("var behind = [];"
                + "voltmx.location.watchPosition(onPosition, onError, {minimumTime: 1000});"
                + "voltmx.location.watchPosition(function (p) { behind.push(p.coords.latitude); }, onError,"
                + " {minimumTime: 1000, requireBackgroundAccess: true});"));
        fix(1, 2);
        AppDriver.idleUntil(() -> list("positions").equals("1,2") && list("behind").equals("1"));
        // While paused, only the watch with requireBackgroundAccess keeps getting fixes: 3 reaches
        // behind, and positions stays at "1,2".
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        fix(3, 4);
        AppDriver.idleUntil(() -> list("behind").equals("1 3"));
        assertEquals("1,2", list("positions"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        fix(5, 6);
        // Back in front, the watch registers again and gets the last known location first (the
        // fixes here are stamped ahead of the clock, so it is fresh enough).
        AppDriver.idleUntil(() -> list("positions").endsWith("5,6"));
        assertEquals("1,2 3,4 5,6", list("positions"));
        assertEquals("1 3 5", list("behind"));
    }

    @Test
    public void aRefusedPermissionAndATimeoutReachTheErrorCallback() throws Exception {
        // Permission is not granted here, so the call asks for it, and the test answers the last
        // request with both permissions denied.
        assertTrue(AppDriver.run("voltmx.location.getCurrentPosition(onPosition, onError);"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppDriver.idleUntil(() -> !list("errors").isEmpty());
        // A refused permission gives the code 1.
        assertEquals("1", list("errors"));

        grant();
        assertTrue(AppDriver.run("voltmx.location.getCurrentPosition(onPosition, onError, {timeout: 2000});"));
        // Lets the request register first, so the 2100 ms that follow run past its 2000 ms timeout
        // and add the code 3.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        AppDriver.idleUntil(() -> list("errors").equals("1 3"));
        assertEquals("1 3", list("errors"));
        assertEquals("", list("positions"));
    }

    @Test
    public void settingsChecksAnswerWhetherLocationIsOn() throws Exception {
        assertTrue(AppDriver.run("var settings = [];"
                + "voltmx.location.checkLocationSettings(function () { settings.push('on'); }, function (e) { settings.push(e.code); });"));
        // With location on, the first check pushes 'on'.
        AppDriver.idleUntil(() -> !list("settings").isEmpty());
        shadowOf(manager).setLocationEnabled(false);
        assertTrue(AppDriver.run("voltmx.location.checkLocationSettings(function () { settings.push('on'); }, function (e) { settings.push(e.code); });"));
        // A space appears only once the second check has pushed its entry.
        AppDriver.idleUntil(() -> list("settings").contains(" "));
        assertEquals("on 1111", list("settings"));
        // A position with location off fails (2) at once.
        grant();
        assertTrue(AppDriver.run("voltmx.location.getCurrentPosition(onPosition, onError, {timeout: 60000});"));
        AppDriver.idleUntil(() -> !list("errors").isEmpty());
        assertEquals("2", list("errors"));
    }

    /** Without Google Play services on the device there are no fences to recreate, and a boot goes by quietly. */
    @Test
    public void aBootWithoutPlayServicesPassesQuietly() {
        // The status is set before the receiver runs, so the boot takes the path without Play
        // services.
        Device.PlayServices.status = ConnectionResult.SERVICE_MISSING;
        new KonyBootCompletedReceiver().onReceive(activity, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(KonyBootCompletedReceiver.isBootCompleted);
    }

    @Test
    public void wrongArgumentsThrowTheirCodes() throws Exception {
        String[] calls = {"voltmx.location.getCurrentPosition()", "voltmx.location.watchPosition(onPosition, 'x')",
                "voltmx.location.getCurrentPosition(onPosition, onError, 5)", "voltmx.location.clearWatch('x')",
                "voltmx.location.createGeofences('x')",
                // Without Google Play services on the device there are no geofences.
                "voltmx.location.createGeofences([])"};
        // Expected codes in the same order as the calls, as doubles because script numbers come
        // back that way.
        double[] codes = {100, 100, 101, 101, 100, 101};
        Device.PlayServices.status = ConnectionResult.SERVICE_MISSING;
        for (int i = 0; i < calls.length; i++) {
            // Each call runs inside a function that returns the thrown error's code; the call text
            // is the assertion message, so a failure names the call.
            assertEquals(calls[i], codes[i], AppDriver.eval("(function () { try { " + calls[i] + "; } catch (e) { return e.code; } })()"));
        }
    }
}
