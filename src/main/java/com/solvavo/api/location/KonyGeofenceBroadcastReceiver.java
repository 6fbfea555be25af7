/*
 * Forwards each received broadcast intent, unchanged, to KonyGeoTransitionsJobIntentService, which
 * queues it as background work.
 */
package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KonyGeofenceBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
        KonyGeoTransitionsJobIntentService.startGeoTransitions(context, intent);
    }
}
