/*
 * Singleton that reads the accelerometer and passes each reading to a list of observers: one-shot
 * readers, a rate-limited data listener and a shake detector. The instance registers itself with
 * the sensor registry when built. The sensor starts when the first observer is added, and when the
 * last one is removed the sensor stops and the singleton is dropped. onSensorChanged hands each
 * reading to a snapshot of the list. Each observer turns readings into Lua tables and posts them,
 * with the script callback as the message object, to the main handler. The shake detector keeps
 * its counters in fields of the outer class and reads the key table that startShakeMonitor and
 * stopShakeMonitor maintain.
 */
package app.media;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Implementing SensorDispatcher lets the registry deliver readings to onSensorChanged.
 */
public final class Accelerometer implements SensorDispatcher{

    /**
     * Cleared by unregisterObserver when the last observer leaves, so the next getInstance builds
     * a fresh instance and registers it with the registry again.
     */
    private static Accelerometer instance ;
    /**
     * Set by retrieveOnce; a one-shot observer delivers only while this field is non-null.
     */
    private OneShotSensorObserver retrieveObserver = null;
    /**
     * Current data listener, replaced by each startSensorDataListener call and removed by
     * stopSensorDataListener.
     */
    private SensorDataObserver sensorDataObserver = null;
    /**
     * Current shake detector; its readings are ignored while this is null.
     */
    private ShakeMonitorObserver shakeObserver = null;
    /**
     * Its size drives the hardware: going from 0 to 1 starts the sensor and dropping to 0 stops
     * it. add is unconditional, so the same observer can appear twice.
     */
    private ArrayList<SensorObserver> observers = new ArrayList<SensorObserver>();

    /**
     * Because registration happens here, an instance built after the singleton was dropped is
     * hooked into the registry again.
     */
    private Accelerometer() {
        SensorRegistry.getInstance().addListener(1, this);
    }

    public static Accelerometer getInstance() {

        // Lazy creation with no locking.
        if ( instance == null ) {
            instance = new Accelerometer();
        }
        return instance;
    }

    private void registerObserver(SensorObserver obj) {
        observers.add(obj);
        // Only the first observer starts the sensor; later ones share the running stream.
        if(observers.size() == 1) {
            try {
                SensorRegistry.getInstance().startSensor(Sensor.TYPE_ACCELEROMETER);
            } catch(Exception e) {
                // The observer has already been added to the list when this error is thrown to the
                // script.
                throw new LuaError(100, "Error", "Error in starting Accelerometer." + e.getMessage());
            }
        }
    }

    public final void unregisterObserver(SensorObserver obj) {
        // remove drops the first matching entry; an observer that is not present is a no-op, but
        // the size check below still runs.
        observers.remove(obj);
        // Dropping the instance means frequency, onChangeOnly, the shake counters and the monitor
        // table all start fresh on the next getInstance.
        if( observers.size() <= 0 ) {
            SensorRegistry.getInstance().stopSensor(Sensor.TYPE_ACCELEROMETER);
            instance = null;
        }
    }

    @Override
    public final void onSensorChanged(int eventType, SensorEvent event) {
        // Readings for any other sensor type are ignored.
        if ( eventType == Sensor.TYPE_ACCELEROMETER ) {
            try {
                // notify a snapshot, observers may unregister themselves while being notified
                SensorObserver[] current = observers.toArray(new SensorObserver[0]);
                for ( int i = 0; i<current.length ; i++) {
                    // An exception from one observer ends delivery to the rest of the snapshot for
                    // this reading.
                    current[i].onSensorEvent(Sensor.TYPE_ACCELEROMETER, event);
                }

            } catch (Exception e) {
                KonyApplication.getLogger().log(
                        0, "KonyAccelerometerObserver",
                        "Disabling onAccelerometerSensorEvent() because of an error:"
                                + e.getMessage());
                String errorMessage = e.getMessage();
                KonyApplication.getLogger().log(
                        0, "KonyAccelerometerObserver",
                        "Disabling onAccelerometerSensorEvent() because of an error:"
                                + errorMessage);
                // Errors go to the live list, not the snapshot, so observers that removed
                // themselves during delivery do not receive them.
                int size = observers.size();
                for ( int i = 0; i<size ; i++) {
                    observers.get(i).onError(errorMessage);
                }
            }

        }
    }
    
    /**
     * Reset shake monitoring information.
     */
    private void resetShakeState() {
        // start with zero
        shakeStartTime = 0;

        // we haven't counted a shake
        shakeCount = 0;

        // no last shake time
        lastShakeTime = 0;

        // no last location of accel
        // data
        lastX = lastY = lastZ = 0;
    }

    // the current accelerometer values
    private float currentX = 0;
    private float currentY = 0;
    private float currentZ = 0;

    // the last three accelerometer values
    private float lastX = -1;
    /**
     * lastX, lastY and lastZ start at -1, but resetShakeState sets them to 0, so after a reset the
     * first amplitude is measured against a zero baseline.
     */
    private float lastY = -1;
    private float lastZ = -1;

    // the shake detection window in milliseconds
    private final int shakeWindowMillis = (int) 0.3E3;
    
    /**
     * Minimum gap in milliseconds between two readings the data listener sends while onChangeOnly
     * is false.
     */
    private int frequency = 200;
    /**
     * Set from the threshold option of startSensorDataListener.
     */
    private float threshold = 10;
    /**
     * When true, the data listener forwards every reading without the frequency check.
     */
    private boolean onChangeOnly = false;
    /**
     * These two fields hold the time of the latest reading seen by the data listener and of the
     * last one it sent. They are package-visible and written from the inner observer.
     */
    long lastEventTime = 0;
    long lastSentTime = 0;

    private long timestampA = 0;
    private long timestampB = 0;

    // the start of the shake period
    private long shakeStartTime = 0;

    // the number of shakes in the current detection window
    private int shakeCount = 0;

    // the last time we saw a shake
    private long lastShakeTime = 0;
    
    /**
     * Keys in monitorTable that equal this one, ignoring case, trigger detection; the value stored
     * under this exact key is the callback posted on a shake.
     */
    private String monitorKey = "shake";
    /**
     * Monitored sensor event handler.
     *
     * Detects a device shake by counting large amplitude changes within a
     * time window.
     *
     */
    final class ShakeMonitorObserver implements SensorObserver {
        /**
         * The shake counters used below belong to the outer instance, so they are shared by every
         * shake detector that is ever registered.
         */
        private Accelerometer outer = Accelerometer.this;

        @Override
        public final void onSensorEvent(int sensorType,
                final SensorEvent event) {
            try {
                // Returns early when no detector is active or no keys are monitored, for example
                // after stopShakeMonitor has removed every key.
                if (outer.shakeObserver == null || outer.monitorTable == null || outer.monitorTable.size() <= 0) return;
                
                Set eventSet = outer.monitorTable.keySet();
                int currentLocaleStrSize = eventSet.size();
                // Keys are copied into an array so the loop does not walk the live key set.
                String[] eventArray = (String[])eventSet.toArray(new String[currentLocaleStrSize]);
                for(int i = 0 ; i < currentLocaleStrSize; i++ ) {
                    // Each matching key runs one detection pass on this same reading.
                    if(!(eventArray[i].equalsIgnoreCase(monitorKey))) continue;
                    {
                        // read the raw accelerometer values
                        currentX = event.values[0];
                        currentY = event.values[1];
                        currentZ = event.values[2];

                        // consider the amplitude of movement, this
                        // will prevent small movements from being detected
                        float amplitude =
                                (currentX + currentY + currentZ) -
                                        (lastX + lastY + lastZ);

                        // Worked example from a zero baseline: a reading of 0, 0, 9.8 gives an
                        // amplitude of 9.8 and is ignored, while 4, 0, 9.8 gives 13.8 and counts.
                        // The baseline only moves when a shake is counted.
                        if (Math.abs(amplitude) > 10) {
                            // get the current time
                            long now = System.currentTimeMillis();

                            // first shake detected, start the window
                            if (shakeStartTime == 0) {
                                // On the first shake both times equal now, so the window test
                                // below passes and shakeCount becomes 1.
                                shakeStartTime = now;
                                lastShakeTime = now;
                            }

                            // otherwise if we're still within the window, then
                            // continue counting
                            // shakes...
                            if (now - lastShakeTime < shakeWindowMillis) {
                                lastShakeTime = now;
                                shakeCount++;
                            } else {
                                // outside the window, start over
                                resetShakeState();
                                // A gap of 300 ms or more since the last counted shake resets all
                                // counters and skips this reading, leaving the baseline at zero.
                                continue;
                            }

                            lastX = currentX;
                            lastY = currentY;
                            lastZ = currentZ;

                            // if enough shakes happened quickly enough,
                            // fire the shake event
                            if (shakeCount >= 2
                                    && now - shakeStartTime < (shakeWindowMillis * 2 /3)) {
                                // Fires when two shakes fall within 200 ms (300 * 2 / 3 in integer
                                // arithmetic) of the first. Example: shakes at t=0 and t=150 give
                                // a count of 2, and 150 < 200, so the callback is posted and the
                                // counters reset.
                                Message msg = Message.obtain();
                                msg.what = 1;
                                // Only the callback is sent, with what set to 1 and no data
                                // bundle.
                                msg.obj = outer.monitorTable.get(monitorKey);
                                KonyMain.getMainHandler().sendMessage(msg);
                                resetShakeState();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are only logged; this detector's onError does nothing.
                KonyApplication.getLogger().log(
                        0, "KonyAccelerometerObserver",
                        "MonitorSensorEventType error:" + e.getMessage());

            }
        }

        @Override
        public final void onError(final String e) {
        }
    }

    /**
     * Monitored sensor event handler.
     *
     *
     */
    final class SensorDataObserver implements SensorObserver {
        private Accelerometer outer = Accelerometer.this;
        private Object callback;
        private Object errorCallback;

        /**
         * Both callbacks are opaque script objects, posted as the message object rather than
         * invoked here.
         */
        public SensorDataObserver(Object callback, Object errorCallback) {
            this.callback = callback;
            this.errorCallback = errorCallback;
        }

        @Override
        public final void onSensorEvent(int sensorType,
                final SensorEvent event) {
            try {
                // Written for every reading, including readings that are not sent.
                outer.lastEventTime = System.currentTimeMillis();
                // Rate-limited branch, taken while onChangeOnly is false. Example with frequency
                // 200 and a last send at t=1000: a reading at t=1150 is dropped and one at t=1201
                // is sent.
                if(this.callback == null || !outer.onChangeOnly) {                            
                    if (this.callback != null 
                            && (outer.lastEventTime > (outer.lastSentTime + outer.frequency))) {

                        if (this.callback != null) {

                            // Values are boxed as Double for the Lua table; timestamp is the
                            // sensor event's own nanosecond value, not lastEventTime.
                            LuaTable accelerometerData = new LuaTable();
                            accelerometerData.setTable("x",
                                    new Double(event.values[0]));
                            accelerometerData.setTable("y",
                                    new Double(event.values[1]));
                            accelerometerData.setTable("z",
                                    new Double(event.values[2]));
                            
                            accelerometerData.setTable("timestamp",
                                    new Double(event.timestamp));

                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = this.callback;
                            Bundle msgData = new Bundle();
                            // The serialized table travels in the bundle under "key0", next to the
                            // callback in msg.obj.
                            msgData.putSerializable("key" + 0, accelerometerData);
                            msg.setData(msgData);
                            KonyMain.getMainHandler().sendMessage(msg);
                        }
                        // The next rate-limit window is measured from this send.
                        outer.lastSentTime = outer.lastEventTime;
                    }
                    
                    return;
                } else {
                    //read the threshold hold ignored for time being
                    if (this.callback != null) {

                        // With onChangeOnly true, every reading is forwarded with no frequency
                        // check.
                        LuaTable accelerometerData = new LuaTable();
                        accelerometerData.setTable("x",
                                new Double(event.values[0]));
                        accelerometerData.setTable("y",
                                new Double(event.values[1]));
                        accelerometerData.setTable("z",
                                new Double(event.values[2]));
                        
                        accelerometerData.setTable("timestamp",
                                new Double(event.timestamp));

                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = this.callback;
                        Bundle msgData = new Bundle();
                        msgData.putSerializable("key" + 0, accelerometerData);
                        msg.setData(msgData);
                        KonyMain.getMainHandler().sendMessage(msg);
                    }
                }
            } catch (Exception e) {
                KonyApplication.getLogger().log(
                        0, "KonyAccelerometerObserver",
                        "MonitorSensorEvent error:" + e.getMessage());
                // Any failure is logged and then reported through the error callback, including a
                // reading with fewer than three values, which throws an index exception.
                onError(e.getMessage());
            }
        }

        @Override
        public final void onError(final String errorMessage) {
            // Without an error callback the error is dropped; otherwise a table with a message
            // field is posted the same way as data.
            if (this.errorCallback != null) {
                LuaTable err = new LuaTable();
                err.setTable("message", errorMessage);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = errorCallback;
                Bundle msgData = new Bundle();
                msgData.putSerializable("key" + 0, err);
                msg.setData(msgData);
                KonyMain.getMainHandler().sendMessage(msg);
            }

        }
    }

    /**
     * One shot sensor event handler.
     *
     *
     */
    final class OneShotSensorObserver implements SensorObserver {

        private Accelerometer outer = Accelerometer.this;
        private Object callback;
        private Object errorCallback;

        public OneShotSensorObserver(Object callback, Object errorCallback) {
            this.callback = callback;
            this.errorCallback = errorCallback;
        }

        @Override
        public final void onSensorEvent(int sensorType,
                final SensorEvent event) {
            try {
                // Delivers only while the outer retrieveObserver field is set.
                if (outer.retrieveObserver != null ) {
                    if (this.callback != null) {
                        LuaTable accelerometerData = new LuaTable();
                        accelerometerData.setTable("x",
                                new Double(event.values[0]));
                        accelerometerData.setTable("y",
                                new Double(event.values[1]));
                        accelerometerData.setTable("z",
                                new Double(event.values[2]));
                        
                        accelerometerData.setTable("timestamp",
                                new Double(event.timestamp));
                        
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = this.callback;
                        Bundle msgData = new Bundle();
                        msgData.putSerializable("key" + 0, accelerometerData);
                        msg.setData(msgData);
                        KonyMain.getMainHandler().sendMessage(msg);
                    }
                    // After the first reading both callbacks are cleared and the observer removes
                    // itself, which stops the sensor if it was the last one. Removing itself
                    // during dispatch works because onSensorChanged walks a snapshot.
                    this.callback = this.errorCallback = null;
                    outer.unregisterObserver(this);
                }
            }  catch (Exception e) {
                KonyApplication.getLogger().log(
                        0, "KonyAccelerometerObserver",
                        "RetriveSensorEvent error:" + e.getMessage());
                // The error callback is still set if the exception came before the clearing above.
                onError(e.getMessage());
            }
        }
        
        @Override
        public final void onError(final String errorMessage) {
            if (this.errorCallback != null) {
                LuaTable err = new LuaTable();
                err.setTable("message", errorMessage);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = this.errorCallback;
                Bundle msgData = new Bundle();
                msgData.putSerializable("key" + 0, err);
                msg.setData(msgData);
                KonyMain.getMainHandler().sendMessage(msg);
            }
            
        }
    }

    /**
     * Each call registers a new one-shot observer; one from an earlier call that has not yet fired
     * stays registered and still delivers.
     */
    public final void retrieveOnce(Object callback,Object errorCallback) {
        retrieveObserver = new OneShotSensorObserver(callback, errorCallback);
        registerObserver(retrieveObserver);
    }

    /**
     * Maps each monitored key to its callback. It is merged across startShakeMonitor calls, shrunk
     * by stopShakeMonitor, and stays null until the first non-empty start.
     */
    HashMap<String, Object> monitorTable = null;

    @SuppressWarnings("unchecked")
    public final void startShakeMonitor(Object args ) {
        // An argument that is not a Lua table throws ClassCastException here.
        LuaTable inputTable = (LuaTable) args;
        if (inputTable != null) {

            Map<? extends String, ? extends Object> objMap = null;
            // Reads the table's hash part directly; an empty hash part leaves monitorTable
            // unchanged.
            Hashtable table = inputTable.map;
            if (table != null && table.size() > 0) {
                objMap = table;
            }

            if (objMap != null) {
                if (monitorTable == null) {
                    monitorTable = new HashMap<String, Object>();
                }
                Object tableKey;
                Object tableValue;
                Iterator keyIter = objMap.keySet().iterator();
                while (keyIter.hasNext()) {
                    tableKey = keyIter.next();
                    tableValue = objMap.get(tableKey);
                    // Keys are cast to String, and an existing key is overwritten with the new
                    // callback.
                    monitorTable.put((String) tableKey, tableValue);

                }
            }
        }

        // Registering the new detector before removing the old one keeps the observer count above
        // zero, so the sensor is not stopped and the singleton is not dropped in between.
        ShakeMonitorObserver previousShake = shakeObserver;
        shakeObserver = new ShakeMonitorObserver();
        // Every call registers a new ShakeMonitorObserver and removes the previous one, so only
        // the one stored in the field stays registered for stopShakeMonitor to remove.
        registerObserver(shakeObserver);
        if (previousShake != null)
            unregisterObserver(previousShake);
    }

    public final void stopShakeMonitor(Object args ) {
        LuaTable inputTable = (LuaTable) args;
        Vector vec = null;
        if (inputTable != null) {
            // Keys to stop come from the array part of the Lua table; a table with only hash keys
            // removes nothing.
            vec = inputTable.list;
            if ( monitorTable != null && vec != null) {
                int vecLen = vec.size();
                for(int i=0;i<vecLen;i++){ 
                    monitorTable.remove(vec.get(i));
                }
                vecLen = monitorTable.size();
                // The detector is unregistered only once every monitored key has been removed.
                if(vecLen <= 0) {
                    if(shakeObserver != null)
                        unregisterObserver(shakeObserver);
                }
            }
        }
        
        
    }

    /**
     * Reads three options: frequency in ms, where a negative value keeps the current one; onchange
     * as a Boolean; and threshold as a Number. Missing or nil entries leave the fields unchanged,
     * and the values persist on the singleton between calls.
     */
    public final void startSensorDataListener(Object callback,Object errorCallback , Object args) {
        LuaTable inputTable = (LuaTable) args;
        if (inputTable != null) {
            Object value = inputTable.getTable("frequency");
            if ( value != null && value != LuaNil.nil) {
                // frequency must arrive as a Double and is truncated, so 250.7 becomes 250.
                int freq = ((Double) value).intValue();
                frequency = (freq<0)?frequency:freq;
            }
            
            value = inputTable.getTable("onchange");
            if ( value != null && value != LuaNil.nil) {
                onChangeOnly = ((Boolean) value).booleanValue(); 
            }
            
            value = inputTable.getTable("threshold");
            if ( value != null && value != LuaNil.nil) {
                threshold = ((Number) value).floatValue();
            }
            
        }
        // Uses the same register-then-unregister order as startShakeMonitor, so replacing the
        // listener neither stops the sensor nor drops the singleton.
        SensorDataObserver previousData = sensorDataObserver;
        sensorDataObserver = new SensorDataObserver(callback, errorCallback);
        registerObserver(sensorDataObserver);
        if (previousData != null)
            unregisterObserver(previousData);
    }

    public final void stopSensorDataListener() {
        // sensorDataObserver is not cleared, so a repeat call removes nothing but still reruns the
        // stop check in unregisterObserver.
        if(sensorDataObserver != null)
            unregisterObserver(sensorDataObserver);
    }
}
