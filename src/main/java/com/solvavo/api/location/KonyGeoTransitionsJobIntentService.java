package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class KonyGeoTransitionsJobIntentService extends JobIntentService {
    private static int jobId = -1;

    // Enqueue work using a unique jobId
    public static void startGeoTransitions(Context context, Intent serviceIntent) {

        // The first call derives the id from the package name, and every later call reuses that
        // cached id.
        if (jobId == -1) {
            jobId = (context.getApplicationContext().getPackageName() + "KonyGeoTxIntentService").hashCode();
        }
        enqueueWork(context, KonyGeoTransitionsJobIntentService.class, jobId, serviceIntent);
    }

    // Handles the dispatching of the intent and method logic of intent
    @Override
    protected void onHandleWork(Intent serviceIntent) {
        // Null intents are skipped, so GeofenceManager only ever receives non-null work.
        if (serviceIntent != null) {
            GeofenceManager.getInstance().onHandleWork(serviceIntent);
        }
    }
}
