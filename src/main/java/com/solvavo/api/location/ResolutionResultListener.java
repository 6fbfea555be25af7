/*
 * Receives the result of the settings-resolution dialog that LocationSettingsListener started. It
 * unregisters itself for its request code and decrements resolutionRequestCount, so the same code
 * can be handed out again. OK turns into a settings success for settings checks; a cancel turns
 * into status 1113 for a settings check or a failed location request.
 */
package com.solvavo.api.location;

import android.app.Activity;
import android.content.Intent;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.ActivityResultListener;

final class ResolutionResultListener implements ActivityResultListener {
    private LocationSettingsListener settingsListener;

    ResolutionResultListener(LocationSettingsListener settingsListener) {
        this.settingsListener = settingsListener;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The unregistration is skipped when no activity context is available.
        if (KonyMain.getActivityContext() != null)
            KonyMain.getActivityContext().registerActivityResultListener(requestCode, null);

        synchronized (GooglePlayLocationManager.resolutionRequestCount) {
            GooglePlayLocationManager.resolutionRequestCount = GooglePlayLocationManager.resolutionRequestCount - 1;
        }
        // On OK only a settings check is answered; a location request gets no callback from here.
        if (resultCode == Activity.RESULT_OK) {
            KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "OK is selected by the user");
            if (settingsListener.session.settingsFirst) {
                GooglePlayLocationManager.deliverSettingsSuccess(settingsListener.session.successCallback);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (settingsListener.session.errorCallback != null) {
                KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "NO THANKS is selected by the user");
                if (settingsListener.session.settingsFirst) {
                    GooglePlayLocationManager.deliverStatusError(settingsListener.session.errorCallback, 1113);
                } else {
                    settingsListener.session.onRequestFailed();
                }
            }
        }
    }
}
