/*
 * Stand-in for Google Play services' fused location provider client (the library's interface of
 * this name binds to the Play services app, which is not on this device), with the members the
 * app calls. It answers from the device's own LocationManager: the last location its providers
 * know, and the locations they report (through the passive provider, which sees them all), sent
 * to a LocationCallback on its looper or to a PendingIntent with a LocationResult, as Play
 * services sends them.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String EXTRA_LOCATION_RESULT = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";
    /** The device's listeners of each request, by its callback or PendingIntent. */
    private static final Map<Object, LocationListener> listeners = new HashMap<Object, LocationListener>();

    private final Context context;
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest location that the device's providers know, or null. */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnown(manager));
    }

    static Location lastKnown(LocationManager manager) {
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** The next location that the device reports. */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        final TaskCompletionSource<Location> result = new TaskCompletionSource<Location>(token);
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                manager.removeUpdates(this);
                result.trySetResult(location);
            }
        };
        token.onCanceledRequested(() -> manager.removeUpdates(listener));
        manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        return result.getTask();
    }

    /** A null looper is the calling thread's, as in Play services. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        register(callback, request, looper != null ? looper : Looper.myLooper(), new Receiver() {
            @Override
            public void receive(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent pendingIntent) {
        register(pendingIntent, request, Looper.getMainLooper(), new Receiver() {
            @Override
            public void receive(Location location) {
                Intent fillIn = new Intent();
                fillIn.putExtra(EXTRA_LOCATION_RESULT, LocationResult.create(Collections.singletonList(location)));
                try {
                    pendingIntent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    unregister(pendingIntent);
                }
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        unregister(callback);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        unregister(pendingIntent);
        return Tasks.forResult(null);
    }

    private interface Receiver {
        void receive(Location location);
    }

    /** The request's interval and smallest displacement go to the device; after its number of updates it ends. */
    private void register(final Object key, LocationRequest request, Looper looper, final Receiver receiver) {
        unregister(key);
        // Only the interval, smallest displacement and number of updates reach the device; the
        // request's priority, duration and other settings are ignored, and each result holds one
        // location, where Play services may batch several.
        final int maxUpdates = request.getMaxUpdates();
        LocationListener listener = new LocationListener() {
            private int count;

            @Override
            public void onLocationChanged(Location location) {
                if (++count >= maxUpdates) {
                    unregister(key);
                }
                receiver.receive(location);
            }
        };
        synchronized (listeners) {
            listeners.put(key, listener);
        }
        manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.getIntervalMillis(),
                request.getMinUpdateDistanceMeters(), listener, looper);
    }

    private void unregister(Object key) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(key);
        }
        if (listener != null) {
            manager.removeUpdates(listener);
        }
    }
}
