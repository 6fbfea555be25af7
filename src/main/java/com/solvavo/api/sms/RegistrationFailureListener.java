/*
 * Reports a failed SMS listener registration back to the script by stamping the request with the
 * registration-failure status and passing it to the manager's callback path.
 */
package com.solvavo.api.sms;

import com.google.android.gms.tasks.OnFailureListener;
import com.solvavo.android.KonyApplication;

/**
 * Called on failure of the SmsRetriever and SmsUserConsent listener registration
 */
final class RegistrationFailureListener implements OnFailureListener {

    private SMSManager manager;
    private SMSManager.SmsRequest request;

    RegistrationFailureListener(SMSManager mgr, SMSManager.SmsRequest req) {
        manager = mgr;
        request = req;
    }

    @Override
    public final void onFailure(Exception e) {

        KonyApplication.getLogger().log(0, "SMSManager", "SMS listener registration failed...");

        // The status must be set first, since invokeSMSCallback builds the result's code and
        // message from it.
        request.statusCode = SMSManager.STATUS_SMS_LISTENER_REGISTER_FAILURE;

        manager.invokeSMSCallback(request);

    }

}
