/*
 * Stand-in for the SMS Retriever service of Google Play services, which is not on this device
 * (its served client, from play-services-auth-api-phone, answers that the API is not available).
 * It takes the place of the library's entry class: its client accepts every request to listen, as
 * the service does; the SMS itself comes, as on a device, as an SMS_RETRIEVED_ACTION broadcast.
 */
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SmsRetriever {
    public static final String SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context) {
            @Override
            public Task<Void> startSmsRetriever() {
                // The task is already complete and successful, and nothing in this call starts
                // listening or later sends the broadcast.
                return Tasks.forResult(null);
            }

            @Override
            public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
                return Tasks.forResult(null);
            }
        };
    }
}
