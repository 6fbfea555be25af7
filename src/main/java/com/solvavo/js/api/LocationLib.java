/*
 * Turns voltmx.location script calls into calls on the LocationUpdatesWorker and GeofenceManager
 * singletons, after checking each argument and throwing LuaError 100 or 101 on a bad one. execute
 * dispatches on the interned method name. Position requests go through withPermission, which runs
 * them at once or after the permission dialog. This object hands out the watch ids and tracks them
 * in watchIds, so a watch cleared while its permission is still being asked never starts.
 */
package com.solvavo.js.api;

import app.media.RuntimePermissions;

import com.solvavo.android.ActivityLifeCycleDispatcher;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.location.GeofenceManager;
import com.solvavo.api.location.LocationUpdatesWorker;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashSet;
import java.util.Set;

/**
 * The voltmx.location namespace over LocationUpdatesWorker and GeofenceManager:
 * getCurrentPosition(success, error, options), watchPosition(success, error, options) (the watch
 * id), clearWatch(id), checkLocationSettings(success, error, options), and the geofences:
 * createGeofences([{geofenceID, lat, lon, radius}]), clearGeofences([fences to create after]),
 * setGeofencesCallback(callback). Positions need the location permission (RuntimePermissions
 * 1001), asked for first; refused, the error callback gets code 1. While the app is in the
 * background, the requests that do not need background access pause.
 */
public final class LocationLib extends JSLibrary {
    private static final String TAG = "JSLocationLib";
    private static final String[] methods = new String[] {
            "getCurrentPosition", "watchPosition", "clearWatch", "checkLocationSettings",
            "createGeofences", "clearGeofences", "setGeofencesCallback"
    };

    /** The watches that the script has not cleared; one whose permission comes later starts only if it is here. */
    private final Set<Long> watchIds = new HashSet<Long>();
    /**
     * Starts at 0 and is pre-incremented, so the first watch gets id 1 and this object never
     * reuses an id.
     */
    private long lastWatchId = 0;

    public LocationLib() {
        ActivityLifeCycleDispatcher.addActivityLifeCycleListener(new KonyActivityLifeCycleListener() {
            @Override
            public void onPause() {
                LocationUpdatesWorker.getInstance().pauseAll(false);
            }

            @Override
            public void onResume() {
                LocationUpdatesWorker.getInstance().resumeAll();
            }
        });
    }

    @Override
    public final String getNameSpace() {
        return "voltmx.location";
    }

    @Override
    public final String[] getMethods() {
        return methods;
    }

    @Override
    public final Object[] execute(String method, Object[] args) {
        // Interning lets the branches below compare with ==, because string literals are interned
        // too; a name not listed falls through and returns null.
        String name = method.intern();
        KonyApplication.getLogger().log(1, TAG, " ENTER voltmx.location." + name);
        Object[] result = null;
        if (name == "getCurrentPosition" || name == "watchPosition" || name == "checkLocationSettings") {
            final Object success = function(args, 0, true, name);
            final Object error = function(args, 1, false, name);
            Object options = arg(args, 2);
            // Options may be left out (nil) or be a table; a left-out table reaches the worker as
            // null.
            if (options != LuaNil.nil && !(options instanceof LuaTable)) {
                throw new LuaError(101, "Error", "Invalid options to voltmx.location." + name);
            }
            final LuaTable table = options instanceof LuaTable ? (LuaTable) options : null;
            final LocationUpdatesWorker worker = LocationUpdatesWorker.getInstance();
            // The settings check skips the permission step and runs at once.
            if (name == "checkLocationSettings") {
                worker.checkSettings(success, error, table);
            } else if (name == "getCurrentPosition") {
                withPermission(error, () -> worker.getCurrentPosition2(success, error, table));
            } else {
                // The id is taken and recorded before the permission is asked, so it can be
                // returned now even when the watch starts later; with the permission already held,
                // the watch starts inline, before the id is returned.
                final long watchId = ++lastWatchId;
                watchIds.add(watchId);
                withPermission(error, () -> {
                    // This is checked when the request runs, not when it was queued: watchPosition
                    // gives 1, clearWatch(1) before the user answers removes 1, and the granted
                    // request then does nothing.
                    if (watchIds.contains(watchId)) {
                        worker.watchPosition2(success, error, table, watchId);
                    }
                });
                // Returned as a Double, like the other numbers handed to scripts here, e.g. 1.0
                // for the first watch.
                result = new Object[] { Double.valueOf(watchId) };
            }
        } else if (name == "clearWatch") {
            // A value that convertToType cannot turn into a number gives null and is refused;
            // longValue truncates a fractional id, so 2.7 clears watch 2.
            Object id = CommonUtil.convertToType(arg(args, 0), 1);
            if (id == null) {
                throw new LuaError(101, "Error", "Invalid watch id to voltmx.location.clearWatch");
            }
            long watchId = ((Double) id).longValue();
            // Removing the id first stops a watch whose permission is still pending; the worker is
            // told as well, for one that already runs.
            watchIds.remove(watchId);
            LocationUpdatesWorker.getInstance().clearWatch(watchId);
        } else if (name == "createGeofences") {
            if (!(arg(args, 0) instanceof LuaTable)) {
                throw new LuaError(100, "Error", "Invalid geofences to voltmx.location.createGeofences");
            }
            GeofenceManager.getInstance().createGeofences(args);
        } else if (name == "clearGeofences") {
            Object fences = arg(args, 0);
            if (fences != LuaNil.nil && !(fences instanceof LuaTable)) {
                throw new LuaError(100, "Error", "Invalid geofences to voltmx.location.clearGeofences");
            }
            GeofenceManager.getInstance().clearAllGeofences(fences instanceof LuaTable ? args : null);
        } else if (name == "setGeofencesCallback") {
            // Called only to validate: a missing or non-function callback throws 100 before the
            // manager sees args.
            function(args, 0, true, name);
            GeofenceManager.getInstance().setGeoFenceCallbacks(args);
        }
        KonyApplication.getLogger().log(1, TAG, " EXIT voltmx.location." + name);
        return result;
    }

    private static Object arg(Object[] args, int index) {
        // A null args array, a short one or a null entry all read as LuaNil.nil, so callers test
        // one sentinel.
        return args != null && args.length > index && args[index] != null ? args[index] : LuaNil.nil;
    }

    /** The callback at index: a Function, or null where it may be left out. */
    private static Function function(Object[] args, int index, boolean required, String name) {
        Object value = arg(args, index);
        if (value instanceof Function) {
            return (Function) value;
        }
        if (value == LuaNil.nil && !required) {
            return null;
        }
        throw new LuaError(100, "Error", "Invalid callback to voltmx.location." + name);
    }

    /** Runs the request once the location permission is granted, on the VM thread; refused, the error callback gets code 1. */
    private static void withPermission(final Object errorCallback, final Runnable request) {
        // When the status is already 50002, the request runs inline on the calling thread and no
        // dialog is shown.
        if (RuntimePermissions.checkPermissionStatus(1001) == 50002) {
            request.run();
            return;
        }
        RuntimePermissions.requestPermissionWithListener(1001, status -> {
            if (status == 50002) {
                // Posted, so the request runs on the VM handler's thread rather than on whichever
                // thread delivers the listener's status.
                KonyMain.getVmHandler().postRunnable(request);
            } else {
                LocationUpdatesWorker.deliverError(errorCallback, LocationUpdatesWorker.PERMISSION_DENIED_ERROR_CODE,
                        LocationUpdatesWorker.PERMISSION_DENIED_ERROR_MESSAGE);
            }
        });
    }
}
