/*
 * Stand-in for Google Play services' geofencing client (the library's interface of this name binds
 * to the Play services app, which is not on this device), with the members the app calls. It
 * keeps the fences that the app adds, as Play services keeps them until they are removed or the
 * device restarts, and watches the locations that the device's providers report (through the
 * passive provider): a location that crosses into or out of a fence sends the fence's
 * PendingIntent with the extras GeofencingEvent reads, as Play services does. Adding needs the
 * fine location permission (else GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION) and location on
 * (else GEOFENCE_NOT_AVAILABLE).
 */
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    private static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";
    private static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        /** Whether the device's last location was inside; null before the first location. */
        Boolean inside;

        Fence(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }

    /** The fences that the app has added, by request id, as Play services keeps them. */
    private static final Map<String, Fence> fences = new LinkedHashMap<String, Fence>();
    private static LocationListener watcher;

    private final Context context;
    private final LocationManager manager;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Unlike Play services, no limit of 100 fences per app is checked, and a fence's expiration
     * duration is never applied, so fences stay until they are removed.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION)));
        }
        if (!manager.isLocationEnabled()) {
            return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)));
        }
        Location here = FusedLocationProviderClient.lastKnown(manager);
        List<Fence> added = new ArrayList<Fence>();
        synchronized (fences) {
            for (Geofence geofence : request.getGeofences()) {
                Fence fence = new Fence(geofence, pendingIntent);
                fences.put(geofence.getRequestId(), fence);
                added.add(fence);
            }
            if (watcher == null) {
                watcher = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        moved(location, fencesNow(), 0);
                    }
                };
                // The passive provider only relays locations that other requests make the device
                // find, so transitions come only while something else asks for locations, unlike
                // Play services, which tracks the device itself for its fences.
                manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, watcher, Looper.getMainLooper());
            }
        }
        if (here != null) {
            moved(here, added, request.getInitialTrigger());
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (fences) {
            for (String id : requestIds) {
                fences.remove(id);
            }
            if (fences.isEmpty() && watcher != null) {
                manager.removeUpdates(watcher);
                watcher = null;
            }
        }
        return Tasks.forResult(null);
    }

    private static List<Fence> fencesNow() {
        synchronized (fences) {
            return new ArrayList<Fence>(fences.values());
        }
    }

    /**
     * Sends the transitions of the fences that the location crosses; a fence's first location
     * sends only the initial triggers asked for (GeofencingRequest.INITIAL_TRIGGER_*).
     */
    private void moved(Location location, List<Fence> candidates, int initialTrigger) {
        for (Fence fence : candidates) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    fence.geofence.getLatitude(), fence.geofence.getLongitude(), distance);
            boolean inside = distance[0] <= fence.geofence.getRadius();
            // Only enter and exit are worked out: dwell transitions, their loitering delay and the
            // dwell initial trigger never send anything here, unlike Play services.
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            boolean send;
            if (fence.inside == null) {
                int trigger = inside ? GeofencingRequest.INITIAL_TRIGGER_ENTER : GeofencingRequest.INITIAL_TRIGGER_EXIT;
                send = (initialTrigger & trigger) != 0;
            } else {
                send = fence.inside.booleanValue() != inside;
            }
            fence.inside = inside;
            if (send && (fence.geofence.getTransitionTypes() & transition) != 0) {
                sendTransition(fence, transition, location);
            }
        }
    }

    private void sendTransition(Fence fence, int transition, Location location) {
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence.geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        list.add(parcel.marshall());
        parcel.recycle();
        Intent fillIn = new Intent();
        fillIn.putExtra(EXTRA_TRANSITION, transition);
        fillIn.putExtra(EXTRA_GEOFENCE_LIST, list);
        fillIn.putExtra(EXTRA_TRIGGERING_LOCATION, location);
        try {
            fence.pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            synchronized (fences) {
                fences.remove(fence.geofence.getRequestId());
            }
        }
    }
}
