package com.solvavo.api.sms;

import com.google.android.gms.tasks.OnSuccessListener;
import com.solvavo.android.KonyApplication;

/**
 * Called on success of the SmsRetriever and SmsUserConsent listener registration
 */
final class RegistrationSuccessListener implements OnSuccessListener<Void> {

    private SMSManager manager;
    private SMSManager.SmsRequest request;

    RegistrationSuccessListener(SMSManager mgr, SMSManager.SmsRequest req) {
        manager = mgr;
        request = req; // Kony SMSRequest instance
    }

    @Override
    public final void onSuccess(Void aVoid) {

        KonyApplication.getLogger().log(0, "SMSManager", "SMS Listener registration success...");

        // The success status is reported first and the request is cached afterwards, so it cannot
        // be taken by a broadcast before this callback is sent.
        request.statusCode = SMSManager.STATUS_SMS_LISTENER_REGISTER_SUCCESS;
        // first invoke register success to notify registration success
        manager.invokeSMSCallback(request);

        // add this to the respective cached-list
        if(request.listenerType == SMSManager.LISTENER_SMS_USER_CONSENT_API) {
            synchronized (SMSManager.consentRequests) {
                SMSManager.consentRequests.add(request);
            }
        } else {
            synchronized (SMSManager.retrieverRequests) {
                SMSManager.retrieverRequests.add(request);
            }
        }
        // Every registered request is also kept here so that timeouts and unknown errors can reach
        // it.
        synchronized (SMSManager.registeredRequests) {
            SMSManager.registeredRequests.add(request);
        }


    }
}
