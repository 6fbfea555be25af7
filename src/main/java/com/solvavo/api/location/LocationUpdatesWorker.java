/*
 * Defines an abstract location service with one shared instance, and static helpers that turn
 * outcomes into script tables. The abstract methods cover one-off reads, watches by id, settings
 * checks, pausing and resuming, and incoming location intents. Their results leave through
 * deliverSuccess, deliverError, deliverSettingsSuccess or deliverStatusError. Each of these builds
 * a LuaTable, or none, and hands it to post, which wraps the callback and table in a Message for
 * KonyMain's main handler.
 */
package com.solvavo.api.location;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * The location calls of the voltmx.location namespace, and how their results reach the script's
 * callbacks: a position table on success, an error table with its code otherwise.
 */
public abstract class LocationUpdatesWorker {

    /** A watch's interval and distance when its options give none. */
    public static final long DEFAULT_MIN_TIME_MILLIS = 10000;
    public static final long DEFAULT_MIN_DISTANCE_METERS = 0;

    /**
     * The codes and messages come in pairs that fit deliverError's code and message arguments.
     */
    public static final int PERMISSION_DENIED_ERROR_CODE = 1;
    public static final String PERMISSION_DENIED_ERROR_MESSAGE = "Permission denied";
    public static final int FAILURE_ERROR_CODE = 2;
    public static final String FAILURE_ERROR_MESSAGE = "Position unavailable";
    public static final int TIMEOUT_ERROR_CODE = 3;
    public static final String TIMEOUT_ERROR_MESSAGE = "Timeout";

    /**
     * Made on the first getInstance call and kept from then on.
     */
    private static LocationUpdatesWorker instance;

    /**
     * Being synchronized, concurrent first calls still create only one GooglePlayLocationManager,
     * and every later call returns that same one.
     */
    public static synchronized LocationUpdatesWorker getInstance() {
        if (instance == null) {
            instance = new GooglePlayLocationManager();
        }
        return instance;
    }

    public abstract void getCurrentPosition2(Object successCallback, Object errorCallback, LuaTable options);

    public abstract long watchPosition2(Object successCallback, Object errorCallback, LuaTable options, long watchId);

    public abstract void clearWatch(long watchId);

    public abstract boolean isWatching(long watchId);

    public abstract void checkSettings(Object successCallback, Object errorCallback, LuaTable options);

    public abstract void pauseAll(boolean isStopAll);

    public abstract void resumeAll();

    public abstract void handleLocationIntent(Intent intent, String action);

    /** The position as scripts get it: coords (latitude, longitude, altitude, accuracy, ...) and timestamp. */
    public static void deliverSuccess(Object callback, Location location) {
        // Every number is stored as a double, and float fields such as accuracy are widened first.
        LuaTable coords = new LuaTable();
        coords.setTable("latitude", location.getLatitude());
        coords.setTable("longitude", location.getLongitude());
        coords.setTable("altitude", location.getAltitude());
        coords.setTable("accuracy", (double) location.getAccuracy());
        // getVerticalAccuracyMeters exists from API 26 and is read only when the fix has a
        // vertical accuracy; otherwise altitudeAccuracy is absent from the table.
        if (Build.VERSION.SDK_INT >= 26 && location.hasVerticalAccuracy()) {
            coords.setTable("altitudeAccuracy", (double) location.getVerticalAccuracyMeters());
        }
        // heading and speed are always set, because Location gives 0 for a fix without a bearing
        // or speed.
        coords.setTable("heading", (double) location.getBearing());
        coords.setTable("speed", (double) location.getSpeed());
        LuaTable position = new LuaTable();
        position.setTable("coords", coords);
        // getTime is milliseconds since the epoch, stored as a double.
        position.setTable("timestamp", (double) location.getTime());
        post(callback, position);
    }

    public static void deliverError(Object callback, int code, String message) {
        LuaTable error = new LuaTable();
        // The table holds just code and message, for example code 3 with "Timeout".
        error.setTable("code", (double) code);
        error.setTable("message", message);
        post(callback, error);
    }

    /** The location settings are as the request needs them. */
    public static void deliverSettingsSuccess(Object callback) {
        // A null value makes post send a message whose data holds no key0 entry.
        post(callback, null);
    }

    /** The location settings are not as the request needs them: code 1111, 1112, 1113 or Play services' status code. */
    public static void deliverStatusError(Object callback, int statusCode) {
        // The table carries only the code, with no message.
        LuaTable error = new LuaTable();
        error.setTable("code", (double) statusCode);
        post(callback, error);
    }

    private static void post(Object callback, LuaTable value) {
        // With no callback, nothing is posted at all.
        if (callback == null) {
            return;
        }
        // Message.obtain takes a pooled message. The callback rides as obj with what = 1, and the
        // table goes under key0 in its data. The message is then sent to KonyMain's main handler
        // rather than calling the callback here.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = callback;
        Bundle bundle = new Bundle(1);
        if (value != null) {
            bundle.putSerializable("key0", value);
        }
        message.setData(bundle);
        KonyMain.getMainHandler().sendMessage(message);
    }
}
