/*
 * Queues intents as JobIntentService work and handles them later in the background.
 * startLocationUpdates computes the job id once, then enqueues; onHandleWork passes each non-null
 * intent to LocationUpdatesWorker with a fixed action string.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class KonyLocationUpdatesJobIntentService extends JobIntentService {

    private static int jobId = -1;

    // Enqueue work using a unique jobId
    public static void startLocationUpdates(Context context, Intent serviceIntent) {

        // -1 means the id is not yet computed; String.hashCode is deterministic, so every call in
        // a process reuses the same id for this service.
        if (jobId == -1) {
            jobId = (context.getApplicationContext().getPackageName() + "KonyLocationUpdatesIntentService").hashCode();
        }
        enqueueWork(context, KonyLocationUpdatesJobIntentService.class, jobId, serviceIntent);

    }

    // Handles the dispatching of the intent and method logic of intent
    @Override
    protected void onHandleWork(Intent serviceIntent) {
        if (serviceIntent != null) {
            LocationUpdatesWorker.getInstance().handleLocationIntent(serviceIntent, "com.solvavo.api.location.konylocationupdatespendingintent.action.PROCESS_UPDATES");
        }
    }
}
