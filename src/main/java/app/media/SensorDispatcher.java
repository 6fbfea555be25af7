package app.media;

import android.hardware.SensorEvent;

/**
 * Takes the events of one sensor type from SensorRegistry.
 */
public interface SensorDispatcher {
    /**
     * @param eventType - the Sensor.TYPE_* of the sensor that changed.
     * @param event - the reading.
     */
    public void onSensorChanged(int eventType, SensorEvent event);
}
