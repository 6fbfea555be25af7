/*
 * Re-registers every geofence saved under "geoFenceRequestIds" with Play services, rebuilding each
 * from its stored id, center and radius. recreateFences posts it to the main handler, and it
 * passes the whole list to addGeofences, so the outcome is reported through CreateFencesCallback.
 */
package com.solvavo.api.location;

import com.google.android.gms.location.Geofence;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import persistence.DataStore;

final class RecreateFencesTask implements Runnable {

    private GooglePlayGeofenceManager thisPointer;

    RecreateFencesTask(GooglePlayGeofenceManager instance) {
        thisPointer = instance;
    }

    @Override
    public final void run() {
        DataStore storage = new DataStore(KonyMain.getAppContext());

        Object value = storage.read("geoFenceRequestIds");
        // A missing or non-table value means nothing was saved, so nothing is re-added.
        if (!(value instanceof Hashtable)) return;

        Hashtable<String, GeofenceRecord> storedRequests = (Hashtable<String, GeofenceRecord>) value;

        //Get the geofence params
        int size = storedRequests.size();
        if (size > 0) {
            Enumeration<String> kEnum = storedRequests.keys();
            ArrayList<Geofence> fences = new ArrayList<>();
            GeofenceRecord fence;

            while (kEnum.hasMoreElements()) {
                fence = storedRequests.get(kEnum.nextElement());
                // Stored records skip the validation and duplicate check in createGeofences and
                // are rebuilt as saved; the table itself is not written back.
                fences.add(GooglePlayGeofenceManager.buildGeofence(fence.getRequestId(), fence.getLatitude(), fence.getLongitude(), fence.getRadius()));
            }

            if (fences.size() > 0) {
                thisPointer.addGeofences(fences);
            }
        }
    }
}
