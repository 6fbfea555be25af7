/*
 * Sends C2DM registration and unregistration requests as service intents through the activity
 * context from KonyMain. Each method records its action in the static pendingAction, attaches a
 * broadcast PendingIntent as "app", may target the Google Play services package, then starts the
 * service. Registration also passes the sender id.
 */
package com.solvavo.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import app.media.PushManager;

public final class GcmRegistrar extends PushManager {

    // Last requested action: 1 = register, 2 = unregister.
    public static int pendingAction = 0;

    @Override
    public void registerForRemoteNotifications(String senderId) {
        KonyApplication.I().c(0, "KonyGCMManager", "KonyGCMManager.registerForRemoteNotifications() called");
        Context context = KonyMain.getActContext();
        // Without an activity context nothing is sent and pendingAction keeps its previous value.
        if (context == null) {
            return;
        }

        pendingAction = 1;

        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");

        final int flags;
        // From API 31 a PendingIntent needs an explicit mutability flag or creation throws; older
        // versions get 0.
        if (Build.VERSION.SDK_INT >= 31) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = 0;
        }
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), flags));

        // sender id
        intent.putExtra("sender", senderId);

        // Otherwise the intent stays implicit, with no package set.
        if (KonyMain.cY >= 21 && KonyMain.cX >= 21) {
            intent.setPackage("com.google.android.gms");
        }
        context.startService(intent);
    }

    @Override
    public void deregisterRemoteNotifications() {
        KonyApplication.I().c(0, "KonyGCMManager", "KonyGCMManager.deregisterRemoteNotifications() called");
        Context context = KonyMain.getActContext();
        if (context == null) {
            return;
        }

        pendingAction = 2;

        Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");

        final int flags;
        if (Build.VERSION.SDK_INT >= 31) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = 0;
        }
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), flags));

        if (KonyMain.cY >= 21 && KonyMain.cX >= 21) {
            intent.setPackage("com.google.android.gms");
        }
        context.startService(intent);
    }

}
