/*
 * Play services geofence manager: validates script fence definitions, registers them with a
 * GeofencingClient, and keeps each accepted fence as a GeofenceRecord in the DataStore under
 * "geoFenceRequestIds". That stored table is shared with ClearFencesCallback, which empties it
 * after removal, and with RecreateFencesTask, which rebuilds fences from it. Results come back
 * asynchronously through CreateFencesCallback and ClearFencesCallback. Transition intents reach
 * onHandleWork and are sent to the script callback, or are queued until setGeoFenceCallbacks
 * registers one.
 */
package com.solvavo.api.location;

import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import persistence.DataStore;

public final class GooglePlayGeofenceManager extends GeofenceManager {

    private GeofencingClient geofencingClient;
    private static GooglePlayGeofenceManager instance;
    /**
     * Guarded by synchronizing on the list itself, since onHandleWork adds to it and
     * setGeoFenceCallbacks drains it.
     */
    private ArrayList<GeofencingEvent> pendingEvents = new ArrayList<GeofencingEvent>();

    private GooglePlayGeofenceManager() {
        geofencingClient = LocationServices.getGeofencingClient(KonyMain.getAppContext());
    }

    /**
     * Returns the same object that GeofenceManager.getInstance caches, so both static accessors
     * lead to one manager.
     */
    public static GooglePlayGeofenceManager createInstance() {
        if (instance == null) {
            instance  =  new GooglePlayGeofenceManager();
        }
        return instance;
    }

    @Override
    public final void recreateFences() {
        KonyApplication.getLogger().log(0, TAG, "recreateFences");
        LocationManager locationManager = (LocationManager) KonyMain.getAppContext().getSystemService("location");
        // With GPS off nothing is posted and recreatePending is left as it was.
        boolean isGPSEnabled = locationManager.isProviderEnabled("gps");

        if (isGPSEnabled) {
            if (KonyMain.getHandler() != null) {
                // Re-adding runs later on the main handler's thread through RecreateFencesTask,
                // not inside this call.
                KonyMain.getHandler().post(new RecreateFencesTask(this));
                recreatePending = false;
            } else {
                KonyApplication.getLogger().log(0, TAG, "handler is not initialized");
                recreatePending = true;
            }
        }
    }

    @Override
    public final void createGeofences(Object[] args) {
        KonyApplication.getLogger().log(0, TAG, "createGeofences");

        // The table is read fresh from storage on each call, so fences saved by earlier calls take
        // part in the duplicate check.
        DataStore storage = new DataStore(KonyMain.getAppContext());

        Object stored = storage.read("geoFenceRequestIds");
        Hashtable<String, GeofenceRecord> storedRequests;
        if (stored instanceof Hashtable) {
            storedRequests = (Hashtable<String, GeofenceRecord>) stored;
        } else {
            storedRequests = new Hashtable<String, GeofenceRecord>();
        }

        // args[0] must be a LuaTable whose list holds one LuaTable per fence; entries of other
        // types are skipped silently.
        LuaTable requestDetails = (LuaTable) args[0];
        //Get the geofence params
        ArrayList<Geofence> fences = new ArrayList<Geofence>();

        Object value;
        for (Object obj : requestDetails.list) {
            if (obj instanceof LuaTable) {
                LuaTable fence = (LuaTable) obj;

                // Every failed field check sends its own ERROR "101" for that fence and moves on,
                // so one bad entry does not stop the rest of the list.
                value = CommonUtil.convertToType(fence.getTable("geofenceID"), 2);
                if (value == null) {
                    sendCallback(null, 0.0, 0.0, "ERROR", "101", "Invalid Parameter geofenceID");
                    continue;
                }
                String id = (String) value;

                value = CommonUtil.convertToType(fence.getTable("lat"), 1);
                if (value == null) {
                    sendCallback(id, 0.0, 0.0, "ERROR", "101", "Invalid Parameter latitude");
                    continue;
                }
                Double latitude = (Double) value;

                value = CommonUtil.convertToType(fence.getTable("lon"), 1);
                if (value == null) {
                    sendCallback(id, 0.0, 0.0, "ERROR", "101", "Invalid Parameter longitude");
                    continue;
                }
                Double longitude = (Double) value;

                // The radius arrives as a String and is then parsed, so "150" becomes 150.0f,
                // while "abc" throws and is reported with the already parsed coordinates.
                value = CommonUtil.convertToType(fence.getTable("radius"), 2);
                if (value == null) {
                    sendCallback(id, 0.0, 0.0, "ERROR", "101", "Invalid Parameter radius");
                    continue;
                }
                Float radius;
                try {
                    radius = Float.parseFloat((String) value);
                } catch (Exception e) {
                    sendCallback(id, latitude, longitude, "ERROR", "101", "Invalid Parameter radius");
                    continue;
                }

                // An id is put into the table as soon as its fence is built, so a second fence
                // with the same id in the same list is also rejected with "100".
                if (storedRequests.containsKey(id)) {
                    sendCallback(id, latitude, longitude, "ERROR", "100", "Duplicate Geofence");
                    continue;
                }

                // If the builder throws, the fence is neither added to the batch nor stored, and
                // the exception message is appended to the error.
                try {
                    fences.add(buildGeofence(id, latitude, longitude, radius));
                    storedRequests.put(id, new GeofenceRecord(id, latitude, longitude, radius));
                } catch (Exception e) {
                    sendCallback(id, latitude, longitude, "ERROR", "101", "Invalid Parameter " + e.getMessage());
                }
            }
        }

        storage.write("geoFenceRequestIds", storedRequests);

        // Ids are saved before the Play call finishes, so a failed completion still leaves them
        // stored; if the call is refused at once, the ids are removed again.
        if (fences.size() > 0 && !tryAddGeofences(fences)) {
            // Only the ids of this batch are removed; fences stored by earlier calls stay in the
            // table.
            for (Geofence gf : fences) {
                storedRequests.remove(gf.getRequestId());
            }
            storage.write("geoFenceRequestIds", storedRequests);
            sendCallback("", 0.0, 0.0, "ERROR", "102", "GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION");
        }
    }

    /**
     * Every fence is circular, never expires and reports both entry and exit.
     */
    public static Geofence buildGeofence (String id, Double lat, Double lon, Float radius) {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(
                        lat,
                        lon,
                        radius
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    /**
     * Public entry used by RecreateFencesTask; the immediate result is ignored there, and later
     * failures still arrive through CreateFencesCallback.
     */
    public final void addGeofences(ArrayList<Geofence> list) {
        tryAddGeofences(list);
    }

    /**
     * Returns false only when the client throws SecurityException synchronously. Any other thrown
     * exception is logged and the method still returns true, and failures reported later through
     * the Task go to CreateFencesCallback.
     */
    private boolean tryAddGeofences(ArrayList<Geofence> list) {
        try {
            geofencingClient.addGeofences(buildRequest(list), getGeofencePendingIntent())
                    .addOnCompleteListener(new CreateFencesCallback(this));
        } catch (SecurityException e) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            return false;
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
        }
        return true;
    }

    private static GeofencingRequest buildRequest(ArrayList<Geofence> fences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a device already inside a new fence gets an ENTER transition
        // right after registration.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(fences);
        return builder.build();
    }

    @Override
    public final void clearAllGeofences(Object[] args) {
        KonyApplication.getLogger().log(0, TAG, "clearAllGeofences");

        DataStore storage = new DataStore(KonyMain.getAppContext());

        Object value = storage.read("geoFenceRequestIds");
        // With no stored table, or an empty one, no removal is requested and no callback is sent.
        if (!(value instanceof Hashtable)) return;

        Hashtable<String, GeofenceRecord> storedRequests = (Hashtable<String, GeofenceRecord>) value;

        int size = storedRequests.size();
        if (size > 0) {
            // removeGeofences takes a list of request ids, so the table keys are copied into one.
            ArrayList<String> fences = new ArrayList<>(Collections.list(storedRequests.keys()));
            try {
                geofencingClient.removeGeofences(fences)
                        .addOnCompleteListener(new ClearFencesCallback(this, storedRequests, storage, args));
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public final void setGeoFenceCallbacks(Object[] args) {
        KonyApplication.getLogger().log(0, TAG, "setGeoFenceCallbacks");

        if (args != null && args.length > 0) {
            if (args[0] != null && args[0] instanceof Function) {
                geofenceCallback = (Function) args[0];
            }

            if (hasPendingEvents) {
                // Events are sent in arrival order and the queue is then cleared; if no callback
                // is set, sendCallback drops them and they are not kept.
                synchronized (pendingEvents) {
                    for (GeofencingEvent event : pendingEvents) {
                        for (Geofence gf : event.getTriggeringGeofences()) {
                            sendCallback(
                                    gf.getRequestId(),
                                    event.getTriggeringLocation().getLatitude(),
                                    event.getTriggeringLocation().getLongitude(),
                                    transitionName(event.getGeofenceTransition()),
                                    null,
                                    null
                            );
                        }
                    }
                    pendingEvents.clear();
                }
                hasPendingEvents = false;
            }
        }
    }

    @Override
    public final void onHandleWork(Intent intent) {
        GeofencingEvent geofenceEvent;
        geofenceEvent = GeofencingEvent.fromIntent(intent);

        if (geofenceEvent.hasError()) {
            Log.e(TAG, "geofencingEvent_Error");
        } else {
            // getInstance() and createInstance() refer to the same singleton here, so the flag and
            // the queue sit on the object that setGeoFenceCallbacks later reads.
            if (getInstance().geofenceCallback != null) {
                for (Geofence gf : geofenceEvent.getTriggeringGeofences()) {
                    getInstance().sendCallback(
                            gf.getRequestId(),
                            geofenceEvent.getTriggeringLocation().getLatitude(),
                            geofenceEvent.getTriggeringLocation().getLongitude(),
                            transitionName(geofenceEvent.getGeofenceTransition()),
                            null,
                            null
                    );
                }
            } else if (KonyMain.appState != 1) {
                // No callback registered yet: queue the event until one is set
                getInstance().hasPendingEvents = true;
                synchronized (GooglePlayGeofenceManager.createInstance().pendingEvents) {
                    GooglePlayGeofenceManager.createInstance().pendingEvents.add(geofenceEvent);
                }
            }
        }
    }

    /**
     * Any transition value other than enter or exit maps to null.
     */
    private static String transitionName(int transitionType) {
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "ENTER";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "EXIT";
            default:
                return null;
        }
    }
}
