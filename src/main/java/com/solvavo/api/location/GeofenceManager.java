/*
 * Base for the geofence API. It holds the script callback, builds the broadcast PendingIntent that
 * Play services fires on transitions, and turns each result into a message for the app's main
 * handler. getInstance lazily creates the single GooglePlayGeofenceManager, which implements
 * creating, clearing, callback registration, re-creation and handling of delivered intents. The
 * subclass and its completion callbacks send their results through sendCallback.
 */
package com.solvavo.api.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public abstract class GeofenceManager {

    public static String TAG = "KonyGeoFenceManager";
    /**
     * Set by setGeoFenceCallbacks; while it is null, sendCallback drops every result.
     */
    public Function geofenceCallback;
    private static GeofenceManager instance;
    private String defaultCode = "103";
    private PendingIntent pendingIntent = null;
    /**
     * Set by onHandleWork when a transition arrives before a callback exists, and reset once
     * setGeoFenceCallbacks replays the queued events.
     */
    public boolean hasPendingEvents = false;
    /**
     * True when recreateFences found GPS enabled but the main handler was not yet created, so the
     * re-creation task was not posted.
     */
    public static boolean recreatePending;

    /**
     * The Play services check runs only on first use; after that the cached instance is returned
     * without checking again.
     */
    public static GeofenceManager getInstance() {
        if (instance == null) {
            if (!GooglePlayLocationManager.isPlayServicesAvailable()) {
                throw new LuaError(101, "Missing Library", "GooglePlayLocationServices are not bundled");
            } else {
                instance = GooglePlayGeofenceManager.createInstance();
            }
        }
        return instance;
    }

    public abstract void createGeofences(Object[] args);

    public abstract void clearAllGeofences(Object[] args);

    public abstract void setGeoFenceCallbacks(Object[] args);

    public abstract void recreateFences();

    public abstract void onHandleWork(Intent intent);

    /**
     * The intent is cached so that adding fences and later calls all target the same broadcast to
     * KonyGeofenceBroadcastReceiver, restricted to this app's package.
     */
    public final PendingIntent getGeofencePendingIntent() {
        if (pendingIntent != null)
            return pendingIntent;
        Intent intent = new Intent(KonyMain.getAppContext(), KonyGeofenceBroadcastReceiver.class);
        intent.setPackage(KonyMain.getAppContext().getPackageName());
        // From Android 12 (S) a mutability flag is required; Play services fills the transition
        // into the intent, so FLAG_MUTABLE is added there. Earlier versions get only
        // FLAG_UPDATE_CURRENT.
        return pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(),
                0,
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_MUTABLE |  PendingIntent.FLAG_UPDATE_CURRENT :
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Arguments map as res1 id, res2 latitude, res3 longitude, res4 state, res5 code, res6
     * message. For example ("", 0.0, 0.0, "ERROR", "102", "x") yields a table with geofenceID "",
     * state ERROR, lat and lon 0.0, and errorInfo holding errorCode "102" and errorMessage "x".
     */
    public final void sendCallback(String res1, double res2, double res3, String res4, String res5, String res6) {
        if(geofenceCallback !=null) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = geofenceCallback;

            Bundle data = new Bundle();
            LuaTable resTable = new LuaTable();
            resTable.setTable("geofenceID", res1);
            resTable.setTable("state", res4);
            resTable.setTable("lat", res2);
            resTable.setTable("lon", res3);

            LuaTable luaTable = new LuaTable();
            // States other than ERROR and SUCCESS, such as the transition names, get no info
            // table, so those results carry only id, state and coordinates.
            if (res4.equals("ERROR")) {
                luaTable.setTable("errorCode", res5);
                luaTable.setTable("errorMessage", res6);
                resTable.setTable("errorInfo", luaTable);

            } else if (res4.equals("SUCCESS")) {
                luaTable.setTable("successCode", res5);
                luaTable.setTable("successMessage", res6);
                resTable.setTable("successInfo", luaTable);
            }

            // The result table goes into the bundle under "key0", and the callback function rides
            // in msg.obj, so the handler has both the function and its argument.
            data.putSerializable("key0", resTable);
            msg.setData(data);

            KonyMain.getHandler().sendMessage(msg);
        }
    }
}
