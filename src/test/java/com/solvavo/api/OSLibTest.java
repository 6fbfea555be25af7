/*
 * Drives the script namespace voltmx.os through AppDriver and checks each answer against what
 * Robolectric's device reports, or is told to report. AppDriver starts the app and evaluates
 * script text. Each test starts the app afresh after the key store provider is added. It then
 * mixes script calls with direct changes to the device: system features on the shadow
 * PackageManager, sticky battery broadcasts, and reads of the app's shared preferences. Script
 * numbers come back as Java doubles, so numeric expectations are written as 40.0, 360.0 and so on.
 */
package com.solvavo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.OsNamespaceLib;
import com.solvavo.stubs.AndroidKeyStoreProvider;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.Security;

/** voltmx.os as a script calls it, answered from the device that Robolectric reports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class OSLibTest {
    /**
     * Lower-case hexadecimal groups of 8, 4, 4, 4 and 12 joined by dashes. String.matches must
     * match the whole string, so an upper-case or braced id fails.
     */
    private static final String UUID = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";

    @Before
    public void start() throws Exception {
        // Added before startApp so the AndroidKeyStoreProvider stub is already in the
        // java.security provider list when the app starts. addProvider ignores a second provider
        // of the same name, so running this before every test does no harm.
        Security.addProvider(new AndroidKeyStoreProvider());
        AppDriver.startApp();
    }

    @Test
    public void answersFromTheDevice() throws Exception {
        // deviceInfo returns a script object, seen from Java as a LuaTable and read key by key
        // with getTable.
        LuaTable info = (LuaTable) AppDriver.eval("voltmx.os.deviceInfo()");
        assertEquals("android", info.getTable("name"));
        assertEquals(Build.MODEL, info.getTable("model"));
        assertEquals(Build.VERSION.RELEASE, info.getTable("version"));
        // The 360 by 640 size comes from the @Config qualifiers. At mdpi one dp is one pixel, so
        // the numbers are the same in dp or pixels.
        assertEquals(360.0, info.getTable("deviceWidth"));
        assertEquals(640.0, info.getTable("deviceHeight"));
        assertEquals(12.5, AppDriver.eval("voltmx.os.toNumber('12.5')"));
        // A string that is not a number gives undefined, not NaN. The comparison runs in script,
        // so only a boolean crosses into Java.
        assertEquals(true, AppDriver.eval("voltmx.os.toNumber('twelve') === undefined"));
        // 1234.5 is grouped in thousands and padded to two decimals, giving $1,234.50.
        assertEquals("$1,234.50", AppDriver.eval("voltmx.os.toCurrency(1234.5)"));
        // Portrait follows from the qualifiers: a height of 640 against a width of 360.
        assertEquals("portrait", AppDriver.eval("voltmx.os.getDeviceCurrentOrientation()"));
        String uuid = (String) AppDriver.eval("voltmx.os.createUUID()");
        assertTrue(uuid.matches(UUID));
        // A second call must give a different value, so createUUID makes a new id each time.
        assertNotEquals(uuid, AppDriver.eval("voltmx.os.createUUID()"));
    }

    @Test
    public void supportChecksFollowTheDeviceFeatures() throws Exception {
        // Features are set on the shadow of the app context's own PackageManager, the one the
        // support checks see, before any script asks.
        PackageManager pm = KonyMain.getAppContext().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, false);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE, false);
        // With portrait set but landscape off, orientation support reads false, so it needs both
        // screen features.
        assertEquals("true,true,false,false,false",
                AppDriver.eval("[voltmx.os.hasNFCSupport(), voltmx.os.hasGPSSupport(), voltmx.os.hasCameraSupport(),"
                        + " voltmx.os.hasAccelerometerSupport(), voltmx.os.hasOrientationSupport()].join()"));
        // Adding landscape turns orientation support on; touch support follows
        // FEATURE_TOUCHSCREEN.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        assertEquals(true, AppDriver.eval("voltmx.os.hasOrientationSupport() && voltmx.os.hasTouchSupport()"));
    }

    @Test
    public void deviceIdIsKeptEncrypted() throws Exception {
        String id = (String) AppDriver.eval("voltmx.os.getDeviceId()");
        assertTrue(id.matches(UUID));
        // The second call returns the same id, so it is stored after the first call rather than
        // made anew.
        assertEquals(id, AppDriver.eval("voltmx.os.getDeviceId()"));
        Context context = KonyMain.getAppContext();
        // The keychain preferences file is named by the decimal hashCode of the package name
        // joined with KonyKeychain, so the test builds the same name to open it.
        SharedPreferences prefs = context.getSharedPreferences("" + (context.getPackageName() + "KonyKeychain").hashCode(), 0);
        // Once the id has been made, the integer under voltavid is expected to be 3.
        assertEquals(3, prefs.getInt("voltavid", 0));
        assertFalse(prefs.getString("voltmxOSLibSecureDeviceId", "").isEmpty());
        // The whole map, printed with toString, must not contain the plain id, so the id is stored
        // only in an encoded form.
        assertFalse(prefs.getAll().toString().contains(id));
    }

    @Test
    public void batteryStateAndChanges() throws Exception {
        Context context = KonyMain.getAppContext();
        // A sticky broadcast stays as the current battery state for later readers. Level 40 of
        // scale 100 reads as 40 whether or not the level is scaled.
        context.sendStickyBroadcast(battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals(40.0, AppDriver.eval("voltmx.os.getBatteryLevel()"));
        assertEquals("discharging", AppDriver.eval("voltmx.os.getBatteryState()"));

        // Registering reports the current state at once, which is why 40 discharging, sent before,
        // is the first entry in seen.
        assertTrue(AppDriver.run("var seen = [];\n"
                + "voltmx.os.registerBatteryService(function (b) { seen.push(b.batteryLevel + ' ' + b.batteryState); });"));
        context.sendStickyBroadcast(battery(100, BatteryManager.BATTERY_STATUS_FULL));
        // Callbacks arrive later, so the test idles until both entries are present before
        // comparing.
        AppDriver.idleUntil(() -> "40 discharging,100 full".equals(AppDriver.eval("seen.join()")));
        assertEquals("40 discharging,100 full", AppDriver.eval("seen.join()"));
        assertTrue(AppDriver.run("voltmx.os.unregisterBatteryService();"));
        context.sendStickyBroadcast(battery(90, BatteryManager.BATTERY_STATUS_CHARGING));
        // After unregistering, the 90 charging broadcast adds nothing to seen, yet getBatteryState
        // still reads the newest sticky state.
        assertEquals(2.0, AppDriver.eval("seen.length"));
        assertEquals("charging", AppDriver.eval("voltmx.os.getBatteryState()"));
    }

    @Test
    public void wrongCallsThrowCode100() throws Exception {
        // attempt records 'none' when a call returns and the error's code when it throws, so each
        // wrong call must throw rather than return quietly.
        assertTrue(AppDriver.run("var codes = [];\n"
                + "function attempt(f) { try { f(); codes.push('none'); } catch (e) { codes.push(e.code); } }\n"
                + "attempt(function () { voltmx.os.toCurrency('much'); });\n"
                + "attempt(function () { voltmx.os.toNumber(); });\n"
                + "attempt(function () { voltmx.os.registerBatteryService('not a function'); });\n"
                + "attempt(function () { voltmx.os.loadLibrary(5); });\n"
                + "attempt(function () { voltmx.os.loadLibrary('nosuchlibrary'); });"));
        // A wrong type, a missing argument, a non-function callback and a library name that does
        // not load all give code 100.
        assertEquals("100,100,100,100,100", AppDriver.eval("codes.join()"));
    }

    /**
     * Fixes the scale at 100, so the level given is already a percentage.
     */
    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }
}
