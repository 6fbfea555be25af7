/*
 * Vibrates for 500 ms, and can also play the default notification sound, on the app context or,
 * when that is null, the activity context. Both static methods pick the context the same way; only
 * beepWithVibration catches exceptions, printing their stack trace instead of passing them to the
 * caller.
 */
package com.ixtebex.bocmyagentmobile.WSPBeepAndVibration;

import android.content.Context;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.solvavo.android.KonyMain;

public class WSPBeepAndVibration {


    public static void vibration() {
        Context objcontext = null;
        if (KonyMain.getAppContext() != null) {
            objcontext = KonyMain.getAppContext();
        } else {
            objcontext = KonyMain.getActivityContext();
        }
        // Get instance of Vibrator from current Context
        Vibrator v = (Vibrator) objcontext.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        v.vibrate(500);
    }

    public static void beepWithVibration(boolean isVibRequire) {

        Context objcontext = null;
        if (KonyMain.getAppContext() != null) {
            objcontext = KonyMain.getAppContext();
        } else {
            objcontext = KonyMain.getActivityContext();
        }
        try {
           // When false, only the notification sound plays.
           if(isVibRequire){
               Vibrator v = (Vibrator) objcontext.getSystemService(Context.VIBRATOR_SERVICE);
               v.vibrate(500);
           }
            // Any failure in the vibrator or ringtone lookup or playback falls to the catch below,
            // so the caller never sees it.
            android.net.Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            android.media.Ringtone r = RingtoneManager.getRingtone(objcontext, notification);
            r.play();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
