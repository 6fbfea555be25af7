/*
 * Receives the SMS Retriever broadcast and hands its outcome to one pending request held in
 * SMSManager's static lists. A successful delivery with a consent intent goes to the oldest
 * user-consent request, which then gets a consent dialog. A delivery without one goes to the
 * oldest retriever request, with the message text. Timeouts, errors and unknown codes are reported
 * as failure statuses to a request chosen by listener type. Broadcasts with another action, no
 * extras or no status are ignored.
 */
package com.solvavo.api.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.solvavo.android.KonyApplication;

public class SMSBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }

            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (status == null) {
                return;
            }

            Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);

            int statusCode = status.getStatusCode();

            KonyApplication.getLogger().log(0, "SMSBroadcastReceiver",
                    "SMS Receiver onReceive() called with StatusCode = " + statusCode
                            + " User Consent Intent present : " + (consentIntent != null));

            SMSManager.SmsRequest req = null;

            switch (statusCode) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    if (consentIntent != null && !SMSManager.consentRequests.isEmpty()) {
                        // The emptiness check above runs without the lock, so it is repeated here,
                        // because another thread may have taken the last request in between.
                        synchronized (SMSManager.consentRequests) {
                            // Take the oldest pending consent request
                            if(!SMSManager.consentRequests.isEmpty()){
                                req = SMSManager.consentRequests.remove(0);
                            }
                        }
                        if (req == null) {
                            return;
                        }
                        // remove this request from the registered requests
                        synchronized (SMSManager.registeredRequests) {
                            SMSManager.registeredRequests.remove(req);
                        }
                        // The consent intent travels with the request so showUserConsentDialog can
                        // launch it now, or later if the app is in the background and the request
                        // is queued.
                        req.consentIntent = consentIntent;

                        SMSManager.getInstance().showUserConsentDialog(req);
                    } else {
                        // A consent intent with no waiting consent request also lands here and is
                        // dropped, as is a plain message when no retriever request waits.
                        if (consentIntent == null && !SMSManager.retrieverRequests.isEmpty()) {
                            String msg = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            // The status here is the Play services SUCCESS code, 0, which equals
                            // STATUS_SMS_RETRIEVED_SUCCESSFULLY, so the callback extracts the OTP
                            // from msg.
                            SMSManager.getInstance().invokeSMSCallbackByType(msg, statusCode,
                                    SMSManager.LISTENER_SMS_RETRIEVER_API, null);
                        }
                    }

                    break;
                // Type 24 selects the registered list in invokeSMSCallbackByType and, not being
                // LISTENER_ALL, removes its first, oldest entry.
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for SMS timed out, notify the oldest registered request
                    SMSManager.getInstance().invokeSMSCallbackByType(null,
                            SMSManager.STATUS_SMS_TIMEOUT, 24, null);
                    break;
                case CommonStatusCodes.DEVELOPER_ERROR:
                    SMSManager.getInstance().invokeSMSCallbackByType(null,
                            SMSManager.STATUS_SMS_DEVELOPER_ERROR, SMSManager.LISTENER_SMS_RETRIEVER_API, null);
                    break;
                case CommonStatusCodes.ERROR:
                    SMSManager.getInstance().invokeSMSCallbackByType(null,
                            SMSManager.STATUS_SMS_ERROR, SMSManager.LISTENER_SMS_RETRIEVER_API, null);
                    break;
                // LISTENER_ALL makes invokeSMSCallbackByType take the last, most recently
                // registered request instead.
                default:
                    SMSManager.getInstance().invokeSMSCallbackByType(null,
                            SMSManager.STATUS_SMS_UNKNOWN_ERROR, SMSManager.LISTENER_ALL, null);
                    break;
            }
        }
    }
}
