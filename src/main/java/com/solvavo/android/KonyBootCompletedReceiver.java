package com.solvavo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvavo.api.location.GeofenceManager;

public class KonyBootCompletedReceiver extends BroadcastReceiver {
    public static boolean isBootCompleted = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Throws NullPointerException if the broadcast carries no action.
        if (intent.getAction().matches(Intent.ACTION_BOOT_COMPLETED)) {
            KonyApplication.getInstance().log(4, "KonyBootCompletedReceiver", "Boot Completed");
            // Static flag, so it is visible to other code in this process without a receiver
            // instance.
            isBootCompleted = true;
            /* Re-create fences if Boot is completed   */
            try {
            	// The geofence classes may be absent from the build; their absence is ignored so
            	// boot handling still succeeds.
            	GeofenceManager.getInstance().recreateFences();
    		} catch(NoClassDefFoundError e) {
    			/* if class not found then simply ignore */
    		} catch (com.solvavo.vm.LuaError e) { /* if class not found then simply ignore */
			}
        }
    }
}
