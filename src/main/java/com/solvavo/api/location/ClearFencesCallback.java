/*
 * Handles completion of the Play services request that removes all stored geofences. On success it
 * empties the id table that clearAllGeofences read from the store, writes it back under
 * "geoFenceRequestIds", and, if that call passed arguments along, hands them to createGeofences. A
 * create request that comes in this way therefore runs only after the old fences are gone. On
 * failure it logs and sends an ERROR result with code "102" through the manager's callback.
 */
package com.solvavo.api.location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;

import java.util.Hashtable;

import persistence.DataStore;

final class ClearFencesCallback implements OnCompleteListener {

    /**
     * The same Hashtable object that clearAllGeofences read from the DataStore, so clearing it
     * here also clears what gets persisted below.
     */
    private Hashtable requestIds;
    private DataStore store;
    private GooglePlayGeofenceManager thisPointer;
    /**
     * Null when no creation should follow the clear; otherwise the arguments given to
     * clearAllGeofences.
     */
    private Object[] args;

    ClearFencesCallback(GooglePlayGeofenceManager object, Hashtable mRequestIds, DataStore mStore, Object[] mArgs) {
        thisPointer = object;
        args = mArgs;
        requestIds = mRequestIds;
        store = mStore;
    }

    @Override
    public final void onComplete(Task task) {
        String errorMessage;
        if (task.isSuccessful()) {
            //remove from store
            requestIds.clear();
            // Persisting the emptied table keeps the duplicate check in createGeofences from
            // rejecting ids that were just removed.
            store.write("geoFenceRequestIds", requestIds);
            if (args != null) {
                thisPointer.createGeofences(args);
            }
        } else {
            KonyApplication.getLogger().log(0, GeofenceManager.TAG, "Error while removing geofence");
            // Only an ApiException carries a Play services status code; any other failure gets the
            // fixed fallback text.
            if (task.getException() instanceof ApiException) {
                ApiException apiException = (ApiException) task.getException();
                errorMessage = GeofenceStatusCodes.getStatusCodeString(apiException.getStatusCode());
            } else {
                errorMessage = "unknown_geofence_error";
            }

            //Callbacks
            thisPointer.sendCallback("", 0.0, 0.0, "ERROR", "102", "Error while removing geofence " + errorMessage);
        }
    }
}
