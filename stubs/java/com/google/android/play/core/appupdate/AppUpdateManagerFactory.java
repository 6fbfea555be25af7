/*
 * Stand-in for the Play Store's in-app update service, which is not on this device (the library's
 * own manager binds to the Play Store app). It takes the place of the library's factory: the
 * manager it makes is the library's own FakeAppUpdateManager, which keeps the update's state as
 * the Play Store would; one manager serves the whole process, so a test reaches the same one.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

public final class AppUpdateManagerFactory {
    private static FakeAppUpdateManager manager;

    private AppUpdateManagerFactory() {
    }

    public static synchronized AppUpdateManager create(Context context) {
        if (manager == null) {
            manager = new FakeAppUpdateManager(context.getApplicationContext());
        }
        return manager;
    }
}
