package com.solvavo.api.location;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;
import com.solvavo.android.KonyApplication;

/**
 * Handles the cached location fetched at registration: with no cached location it asks for the
 * current one, otherwise it delivers the cached location if it is no older than maximumAgeMillis.
 */
final class LastLocationSuccessListener implements OnSuccessListener {
    private GooglePlayLocationManager.LocationRequestSession session;

    LastLocationSuccessListener(GooglePlayLocationManager.LocationRequestSession session) {
        this.session = session;
    }

    @Override
    public final void onSuccess(Object o) {
        final Location location = (Location) o;
        KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "onConnected(): last known location = " + location);

        if (location == null) {
            session.requestCurrentLocation();
        } else {

            // check whether the location is recent enough according to the maximumAge requirement
            if (location != null && location.getTime() >= System.currentTimeMillis() - session.maximumAgeMillis) {

                KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "onConnected(): last known location found within maximumAge limit. Executing success callback with location=" + location);
                // deliver successfull callback
                GooglePlayLocationManager.deliverSuccess(session.successCallback, location);

                if (session.singleShot) {
                    // Watch sessions keep callbackDelivered false, so later updates are still
                    // delivered.
                    session.callbackDelivered = true;

                    //set a new timeout to raise the timeout error in case no position is found later on.
                    session.timeoutMillis = 60000;
                    session.restartTimer2();
                }
            }
        }
    }
}
