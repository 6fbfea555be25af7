/*
 * Stand-in for Google Pay's client (play-services-wallet, not served). Google Pay is a billing
 * service that is not here, and it answers unpaid: not ready to pay, and no payment data (the
 * payment sheet's request fails as for a buyer whose account cannot pay, status 409). Only a
 * test's own call to setReadyToPay makes it ready.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    private static boolean readyToPay;

    PaymentsClient() {
    }

    /** For tests: whether the device's Google Pay holds a way to pay. */
    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(readyToPay);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Tasks.forException(new ApiException(new Status(409, "The buyer's account cannot pay")));
    }
}
