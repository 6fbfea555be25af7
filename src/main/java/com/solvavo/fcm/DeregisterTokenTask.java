/*
 * Deletes the Firebase installation and the FCM token on a thread started by KonyFCMManager, then
 * reports the result to PushManager. Both deletions run asynchronously, and each listener reports
 * its own failure when its task completes.
 */
package com.solvavo.fcm;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solvavo.android.KonyApplication;

import app.media.PushManager;

final class DeregisterTokenTask implements Runnable {

  private KonyFCMManager manager = null;

  DeregisterTokenTask(KonyFCMManager manager) {
    this.manager = manager;
  }

  @Override
  public final void run() {
    try {
      FirebaseInstallations.getInstance().delete().addOnCompleteListener(task -> {
        if(!task.isSuccessful()){
          KonyApplication.getLogger().log(0, "KonyFCMManager", "" + "Failed to delete Firebase installation ID" +task.getException());
          PushManager.onDeregistrationFailure(task.getException().getLocalizedMessage());
        }
      });
      FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {
        if(!task.isSuccessful()){
          KonyApplication.getLogger().log(0, "KonyFCMManager", "" + "Failed to delete FCM token:" +task.getException());
          PushManager.onDeregistrationFailure(task.getException().getLocalizedMessage());
        }
      });
      // Success is reported as soon as both requests are issued, before either listener runs, so a
      // failure callback can still arrive after it.
      PushManager.onDeregistrationSuccess();
    } catch (Exception uoe) {
      KonyApplication.getLogger().log(0, "KonyFCMManager", "" + uoe.toString());
      PushManager.onDeregistrationFailure(uoe.getLocalizedMessage());
    }
  }

}
