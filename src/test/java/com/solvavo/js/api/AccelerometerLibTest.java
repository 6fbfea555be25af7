/*
 * Drives the script accelerometer API with Robolectric's shadow sensor manager. Each test that
 * needs a device adds the sensor first, starts listeners from script, pushes synthetic readings to
 * every registered listener, and waits for the script callbacks to see them. Stopping from script
 * is then checked by the manager's listener list being empty. The error test never adds the
 * sensor, so the device has no accelerometer there.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** voltmx.accelerometer: readings from Robolectric's sensor reach the script's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AccelerometerLibTest {
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void start() throws Exception {
        AppDriver.startApp();
        // The shadow of the app context's sensor service, whose sendSensorEventToListeners reaches
        // whatever listeners the library registered there.
        sensors = shadowOf((SensorManager) KonyMain.getAppContext().getSystemService(Context.SENSOR_SERVICE));
        // A new sensor the manager doesn't know yet; only addSensor inside a test makes the device
        // report it.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    }

    private void read(float x, float y, float z) {
        // Every reading carries timestamp 7, which the data callback passes on unchanged as
        // r.timestamp.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, z}).setTimestamp(7).build());
    }

    @Test
    public void readingsReachTheCallbacks() throws Exception {
        sensors.addSensor(accelerometer);
        assertTrue(AppDriver.run("var readings = [];\n"
                + "voltmx.accelerometer.startSensorDataListener(function (r) {"
                + " readings.push('data ' + [r.x, r.y, r.z, r.timestamp]); }, null, {frequency: 0});\n"
                + "voltmx.accelerometer.retrieveOnce(function (r) { readings.push('once ' + r.x); });"));
        read(1.5f, -2, 9.75f);
        // One reading feeds both callbacks, so two entries arrive; they come asynchronously, hence
        // the wait.
        AppDriver.idleUntil(() -> AppDriver.eval("readings.length").equals(2.0));
        // The data entry joins the array with commas, so -2 prints as -2 and the timestamp follows
        // as 7.
        assertEquals("data 1.5,-2,9.75,7,once 1.5", AppDriver.eval("readings.join()"));

        assertTrue(AppDriver.run("voltmx.accelerometer.stopSensorDataListener();"));
        // Only the data listener is stopped, yet the list is empty, so retrieveOnce has already
        // unregistered itself after its single reading.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void twoQuickSwingsAreAShake() throws Exception {
        sensors.addSensor(accelerometer);
        assertTrue(AppDriver.run("var shakes = 0;\n"
                + "voltmx.accelerometer.startShakeMonitor({shake: function () { shakes++; }});"));
        // A swing of 20 along x followed at once by -20 counts as exactly one shake.
        read(20, 0, 0);
        read(-20, 0, 0);
        AppDriver.idleUntil(() -> AppDriver.eval("shakes").equals(1.0));
        assertEquals(1.0, AppDriver.eval("shakes"));
        // The monitor is stopped by naming the event it was started with.
        assertTrue(AppDriver.run("voltmx.accelerometer.stopShakeMonitor(['shake']);"));
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void wrongCallsThrowCode100() throws Exception {
        // attempt records 'none' when a call returns quietly, so four 100s mean every one of the
        // four wrong calls threw.
        assertTrue(AppDriver.run("var codes = [];\n"
                + "function attempt(f) { try { f(); codes.push('none'); } catch (e) { codes.push(e.code); } }\n"
                + "attempt(function () { voltmx.accelerometer.retrieveOnce('not a function'); });\n"
                + "attempt(function () { voltmx.accelerometer.startSensorDataListener(function () {}, null, 'fast'); });\n"
                + "attempt(function () { voltmx.accelerometer.startShakeMonitor(); });\n"
                // This device has no accelerometer.
                + "attempt(function () { voltmx.accelerometer.startSensorDataListener(function () {}); });\n"
                + "voltmx.accelerometer.stopSensorDataListener();"));
        assertEquals("100,100,100,100", AppDriver.eval("codes.join()"));
    }
}
