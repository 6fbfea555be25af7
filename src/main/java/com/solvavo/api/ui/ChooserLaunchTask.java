/*
 * Waits for a permission answer, then launches the chooser intent through the client owner's
 * activityResultListener; the capture intent is added as an initial choice only on status 50002.
 */
package com.solvavo.api.ui;

import android.content.Intent;
import android.os.Parcelable;

import com.solvavo.android.KonyMain;

import app.media.RuntimePermissions;

/**
 * Opens the file chooser once the camera permission is answered: with the capture intent among its
 * choices when it was granted (50002), without it otherwise.
 */
final class ChooserLaunchTask implements RuntimePermissions.PermissionListener {
    private final KonyWeb.ChromeClient client;
    private final Intent chooser;
    private final Intent capture;

    ChooserLaunchTask(KonyWeb.ChromeClient client, Intent chooser, Intent capture) {
        this.client = client;
        this.chooser = chooser;
        this.capture = capture;
    }

    @Override
    public final void onPermissionsResult(int status) {
        if (status == 50002) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{capture});
        }
        // The chooser launches whatever the status, so a refused permission still opens it, just
        // without the capture option.
        KonyMain.launchForResult(chooser, client.owner.activityResultListener);
    }
}
