/*
 * Turns the result of a location-settings check into the next step for one session. On success, a
 * location request starts its timeout, while a settings check reports success. On failure, the
 * status code decides between a resolution dialog, a status error for a settings check, or failing
 * the request. A resolvable problem is shown to the user only when the session asked to modify
 * settings. The dialog result then goes to ResolutionResultListener under a request code derived
 * from resolutionRequestCount.
 */
package com.solvavo.api.location;

import android.content.IntentSender;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

final class LocationSettingsListener implements OnCompleteListener<LocationSettingsResponse> {
    final GooglePlayLocationManager.LocationRequestSession session;

    LocationSettingsListener(GooglePlayLocationManager.LocationRequestSession session) {
        this.session = session;
    }

    @Override
    public final void onComplete(Task<LocationSettingsResponse> task) {
        try {
            // getResult rethrows the task's failure as ApiException, so any unsatisfied settings
            // land in the catch below.
            LocationSettingsResponse response = task.getResult(ApiException.class);
//              Location Settings is satisfied. No need to show the dialog
            KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "Status code :" + LocationSettingsStatusCodes.SUCCESS);
            if (!session.settingsFirst) {
                session.startTimer2();
            } else {
                GooglePlayLocationManager.deliverSettingsSuccess(session.successCallback);
            }
        } catch (ApiException ex) {
            int statusCode;
            KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "Status code :" + ex.getStatusCode());

            switch (ex.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Without permission to change settings, a settings check gets status 1111 and
                    // a location request fails.
                    if (!session.requestModifyLocationSettings) {
                        if (session.settingsFirst) {
                            GooglePlayLocationManager.deliverStatusError(session.errorCallback, 1111);
                        } else {
                            session.onRequestFailed();
                        }
                        break;
                    }
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the
                        // result in onActivityResult().
                        ResolvableApiException rae = (ResolvableApiException) ex;

                        // Allocate a request code for the resolution and register the result listener with it
                        int locationrequestCode = 0;

                        synchronized (GooglePlayLocationManager.resolutionRequestCount) {
                            GooglePlayLocationManager.resolutionRequestCount = GooglePlayLocationManager.resolutionRequestCount + 1;
                            // Example: with no dialog open, the counter goes from 0 to 1 and the
                            // code is 5110 + 1 + 1 = 5112; a second concurrent dialog gets 5113.
                            locationrequestCode = 5110 + GooglePlayLocationManager.resolutionRequestCount + 1;
                        }
                        //Create the ActivityResultListener
                        ResolutionResultListener resolResultListener = new ResolutionResultListener(LocationSettingsListener.this);

                        //Register listener
                        KonyMain.getActContext().registerActivityResultListener(locationrequestCode, resolResultListener);

                        // throws IntentSender.SendIntentException
                        rae.startResolutionForResult(KonyMain.getActivityContext(), locationrequestCode);

                        break;
                    } catch (IntentSender.SendIntentException ignored2) {
                        KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "Error in creating settings dialog");
                        // If the dialog cannot be launched the session fails, and a settings check
                        // then gets the generic failure error instead of a status code.
                        session.onRequestFailed();
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // 1112 reports settings that the user cannot fix through a dialog.
                    statusCode = 1112;
                    if (session.settingsFirst) {
                        GooglePlayLocationManager.deliverStatusError(session.errorCallback, statusCode);
                    } else {
                        session.onRequestFailed();
                    }
                    break;
                default:
                    // Any other status reaches a settings check as the raw provider code.
                    statusCode = ex.getStatusCode();
                    KonyApplication.getLogger().log(0, GooglePlayLocationManager.TAG, "Usually exception should not come here. This is an exceptional case with status code is " + statusCode);
                    if (session.settingsFirst) {
                        GooglePlayLocationManager.deliverStatusError(session.errorCallback, statusCode);
                    } else {
                        session.onRequestFailed();
                    }
            }
        }
    }
}
