package app.media;

import android.hardware.SensorEvent;

/**
 * Receives sensor events and sensor errors.
 *
 *
 */
public interface SensorObserver {
    /**
     * @param eventType - Event Type for which the callback is called.
     * @param event - SensorEvent associated with the callback.
     */
    public void onSensorEvent(int eventType, SensorEvent event);
    /**
     * Receives a message describing a failure while handling an event.
     */
    public void onError(String error);  
    
}
