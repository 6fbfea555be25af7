/*
 * Forwards each received broadcast intent to KonyLocationUpdatesJobIntentService, which queues it
 * under a per-package job id for background handling.
 */
package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KonyLocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        KonyLocationUpdatesJobIntentService.startLocationUpdates(context, intent);
    }
}
