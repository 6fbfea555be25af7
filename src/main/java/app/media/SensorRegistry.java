/*
 * One process-wide listener registered with the system sensor service. startSensor registers it
 * for a type's default sensor, stopSensor removes it, and each reading goes by its sensor type to
 * the dispatcher set through addListener. Starting, stopping and registering share the instance
 * lock; a reading takes the lock only to look up its dispatcher.
 */
package app.media;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.HashMap;

/**
 * The one listener of the device's sensors: starts and stops a sensor by its type and hands each
 * reading to the dispatcher registered for that type.
 */
public final class SensorRegistry implements SensorEventListener {
    private static final String TAG = "SensorRegistry";
    private static SensorRegistry instance;

    /**
     * One dispatcher per sensor type; readings of a type without a dispatcher are dropped.
     */
    private final HashMap<Integer, SensorDispatcher> dispatchers = new HashMap<Integer, SensorDispatcher>();
    /** The sensor manager that each started type was registered with. */
    private final HashMap<Integer, SensorManager> started = new HashMap<Integer, SensorManager>();

    private SensorRegistry() {
    }

    /**
     * Created lazily under the class lock, so every caller shares one instance.
     */
    public static synchronized SensorRegistry getInstance() {
        if (instance == null) {
            instance = new SensorRegistry();
        }
        return instance;
    }

    /** The dispatcher of a sensor type; a later one takes the place of an earlier one. */
    public final synchronized void addListener(int sensorType, SensorDispatcher dispatcher) {
        dispatchers.put(sensorType, dispatcher);
    }

    /** Starts the device's default sensor of the type; throws when the device has none or it does not start. */
    public final synchronized void startSensor(int sensorType) {
        // Starting a type that is already started does nothing, so repeated calls register only
        // once.
        if (started.containsKey(sensorType)) {
            return;
        }
        SensorManager manager = (SensorManager) KonyMain.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(sensorType);
        if (sensor == null) {
            throw new IllegalStateException("The device has no sensor of type " + sensorType);
        }
        // A failed registration throws before the type is recorded, so a later call can try again.
        if (!manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
            throw new IllegalStateException("The sensor of type " + sensorType + " does not start");
        }
        started.put(sensorType, manager);
        KonyApplication.getLogger().log(0, TAG, "Started sensor " + sensorType);
    }

    public final synchronized void stopSensor(int sensorType) {
        // Stopping a type that was never started finds no manager and does nothing.
        SensorManager manager = started.remove(sensorType);
        if (manager != null) {
            manager.unregisterListener(this, manager.getDefaultSensor(sensorType));
            KonyApplication.getLogger().log(0, TAG, "Stopped sensor " + sensorType);
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        SensorDispatcher dispatcher;
        synchronized (this) {
            dispatcher = dispatchers.get(type);
        }
        if (dispatcher != null) {
            dispatcher.onSensorChanged(type, event);
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
