/*
 * Runs on the main looper after the native libraries load and gates startup on the root check. On
 * an uncompromised device it clears the pending flag and starts the app. If an activity is waiting
 * for startup, it also builds that activity's content, shows the splash and starts the
 * application. A compromised device only gets the rooted-device alert, and only when an activity
 * exists.
 */
package com.solvavo.android;

final class RootCheckTask implements Runnable {
    private NativeLibLoader loader;

    RootCheckTask(NativeLibLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        if (!KonyApplication.isDeviceCompromised()) {
            KonyApplication.isRootDetectionPending = false;
            loader.startup.startApp();
            if (KonyMain.getActContext() != null) {
                KonyMain startMain = KonyMain.getActContext();
                if (startMain.awaitingStartup) {
                    startMain.setupContentView();
                    startMain.showSplash();
                    startMain.startApplication();
                }
            }
        }
        // On a compromised device with no activity nothing happens, and isRootDetectionPending
        // stays true.
        if (KonyApplication.isDeviceCompromised() && KonyMain.getActContext() != null) {
            KonyMain.getActContext().showRootedDeviceAlert(KonyMain.getActContext());
        }
    }
}
