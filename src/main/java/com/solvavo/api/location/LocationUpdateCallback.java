/*
 * Forwards each update batch from the fused provider to its session, passing only the batch's most
 * recent fix to onLocationReceived, which applies the stopped, single-shot and timeout rules.
 */
package com.solvavo.api.location;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

final class LocationUpdateCallback extends LocationCallback {
    private GooglePlayLocationManager.LocationRequestSession session;

    LocationUpdateCallback(GooglePlayLocationManager.LocationRequestSession session) {
        this.session = session;
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        Location location = locationResult.getLastLocation();
        session.onLocationReceived(location);
    }
}
