/*
 * Receives FCM registration and deregistration requests, logs each one, and hands it to a new
 * background thread running RegisterTokenTask or DeregisterTokenTask, so the caller does not wait
 * on Firebase.
 */
package com.solvavo.fcm;

import com.solvavo.android.KonyApplication;

import app.media.PushManager;

public final class KonyFCMManager extends PushManager {

  @Override
  public final void registerForRemoteNotifications(String projectID) {
    KonyApplication.getLogger().log(0, "KonyFCMManager", "KonyFCMManager.registerForRemoteNotifications() called");
    Runnable r = new RegisterTokenTask(this);
    new Thread(r).start();
  }

  @Override
  public final void deregisterRemoteNotifications() {
    KonyApplication.getLogger().log(0, "KonyFCMManager", "KonyFCMManager.deregisterRemoteNotifications() called");
    Runnable r = new DeregisterTokenTask(this);
    new Thread(r).start();
  }

}
