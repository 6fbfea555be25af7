/*
 * Turns the outcome of an addGeofences request into a result for the script callback held by the
 * manager. A failed task becomes an ERROR with code "102", plus the Play services status string or
 * a fixed fallback. A successful task becomes a SUCCESS with code "103".
 */
package com.solvavo.api.location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class CreateFencesCallback implements OnCompleteListener<Void> {

    private GooglePlayGeofenceManager thisPointer;

    CreateFencesCallback(GooglePlayGeofenceManager object) {
        thisPointer = object;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        String errorMessage;
        if (!task.isSuccessful()) {
            if (task.getException() instanceof ApiException) {
                ApiException apiException = (ApiException) task.getException();
                errorMessage = GeofenceStatusCodes.getStatusCodeString(apiException.getStatusCode());
            } else {
                errorMessage = "unknown_geofence_error";
            }
            //Callbacks
            thisPointer.sendCallback("", 0.0, 0.0, "ERROR", "102", errorMessage);
        } else {
            // One SUCCESS is sent for the whole batch rather than per fence, so the id is null and
            // the coordinates are zero.
            thisPointer.sendCallback(null, 0.0, 0.0, "SUCCESS", "103", "createGeofences() is successful");
        }
    }
}
