/*
 * Runs one long scenario of voltmx.location geofences on a Robolectric device. Fences are made
 * from script, the test moves the device with simulated GPS fixes, and the script's callback keeps
 * each result as text in events. After each fix, runTransitionJobs passes every new broadcast for
 * KonyGeofenceBroadcastReceiver to KonyGeoTransitionsJobIntentService.onHandleWork, which delivers
 * the transitions to the script. broadcastsSeen marks the next unhandled broadcast, so each is
 * handled once across the test.
 */
package com.solvavo.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.LocationServices;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyBootCompletedReceiver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.LocationLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Geofences as a script makes them, on a device with Google Play services (whose geofencing is the
 * stand-in): the device's locations (set on Robolectric's LocationManager) cross the fences, the
 * transitions go out as the fences' broadcasts, and the test, as the device's job scheduler, runs
 * the transitions' job (Robolectric keeps no enqueued work). One test: GeofenceManager is a
 * process-wide singleton.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    private Application app;
    private LocationManager manager;
    /**
     * Index of the next broadcast to handle. It only grows, so no broadcast is handled twice.
     */
    private int broadcastsSeen;

    private void fix(double latitude, double longitude) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time so the fix is fresh when simulated on the shadow manager.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        // Pending work is settled before broadcasts are collected, so transitions caused by this
        // fix are already sent.
        LocationTest.settle();
        runTransitionJobs();
    }

    /** The work of each geofence broadcast sent since the last call, as the job scheduler runs it. */
    private void runTransitionJobs() throws Exception {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (; broadcastsSeen < sent.size(); broadcastsSeen++) {
            Intent intent = sent.get(broadcastsSeen);
            // Only broadcasts sent explicitly to the geofence receiver are handled; those without
            // a component are skipped.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(KonyGeofenceBroadcastReceiver.class.getName())) {
                // A new service is built for each broadcast, and its onHandleWork is called
                // directly.
                Robolectric.buildService(KonyGeoTransitionsJobIntentService.class).create().get().onHandleWork(intent);
            }
        }
        // Settled again so the transitions reach the script callback before the caller reads
        // events.
        LocationTest.settle();
    }

    private String events() throws Exception {
        return (String) AppDriver.eval("events.join(', ')");
    }

    @Test
    public void fencesReportTheirTransitionsAndComeBackAfterABoot() throws Exception {
        AppDriver.startApp();
        app = (Application) KonyMain.getAppContext();
        manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Each result becomes the id, the state, then the error code and message or the success
        // code. A result without geofenceID starts with a space.
        assertTrue(AppDriver.run("var events = [];"
                + "voltmx.location.setGeofencesCallback(function (r) { events.push((r.geofenceID || '') + ' ' + r.state"
                + " + (r.errorInfo ? ' ' + r.errorInfo.errorCode + ' ' + r.errorInfo.errorMessage : '')"
                + " + (r.successInfo ? ' ' + r.successInfo.successCode : '')); });"));

        // Without the location permission Play services refuses the fences.
        assertTrue(AppDriver.run("voltmx.location.createGeofences([{geofenceID: 'early', lat: 1, lon: 1, radius: 10}]);"));
        AppDriver.idleUntil(() -> !events().isEmpty());
        // The leading space marks a result that names no single fence.
        assertEquals(" ERROR 102 GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION", events());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permission is granted, then the device is placed far from every fence about to be made.
        fix(10, 10);
        // The second 'home' repeats an id, 'bad' has a non-numeric latitude and 'far' a
        // non-numeric radius, while the first home's radius '150', a string, is accepted.
        assertTrue(AppDriver.run("events = []; voltmx.location.createGeofences([{geofenceID: 'home', lat: 12.5, lon: 77.1, radius: '150'},"
                + " {geofenceID: 'home', lat: 0, lon: 0, radius: 5}, {geofenceID: 'bad', lat: 'north', lon: 1, radius: 5},"
                + " {geofenceID: 'far', lat: 12.5, lon: 77.1, radius: 'wide'}]);"));
        AppDriver.idleUntil(() -> events().contains("SUCCESS"));
        // Errors come one per rejected fence, then a single SUCCESS 103 with no id.
        assertEquals("home ERROR 100 Duplicate Geofence, bad ERROR 101 Invalid Parameter latitude,"
                + " far ERROR 101 Invalid Parameter radius,  SUCCESS 103", events());

        // 0.001 degree of latitude is about 111 m: inside the 150 m fence, then out of it.
        assertTrue(AppDriver.run("events = [];"));
        fix(12.501, 77.1);
        fix(12.502, 77.1);
        fix(12.5, 77.1);
        AppDriver.idleUntil(() -> events().split(", ").length == 3);
        // 12.501 is about 111 m from the centre, inside 150 m, so ENTER. 12.502 is about 222 m, so
        // EXIT. Back at the centre gives ENTER again.
        assertEquals("home ENTER, home EXIT, home ENTER", events());

        // A boot: Play services has forgotten the fences, the receiver adds them again from the
        // store, and the device, still inside, gets the fence's entry again.
        LocationServices.getGeofencingClient(app).removeGeofences(Arrays.asList("home", "early"));
        assertTrue(AppDriver.run("events = [];"));
        // The boot receiver is called directly with the boot intent, as the system would call it.
        new KonyBootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.idleUntil(() -> events().contains("SUCCESS"));
        // The re-added fence's entry goes out as a broadcast, so its job is run here by hand.
        runTransitionJobs();
        AppDriver.idleUntil(() -> events().contains("home ENTER"));
        // SUCCESS, with no id, comes before the entry; the last fix left the device at the centre.
        assertEquals(" SUCCESS 103, home ENTER", events());

        // Cleared, the fences stay away after the next boot.
        assertTrue(AppDriver.run("voltmx.location.clearGeofences(); events = [];"));
        LocationTest.settle();
        // 12.51 is about 1.1 km north, well outside, so a fence still in place would report EXIT.
        fix(12.51, 77.1);
        new KonyBootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        fix(12.5, 77.1);
        // Neither the exit, the boot nor the return to the centre produced any event.
        assertEquals("", events());
    }
}
