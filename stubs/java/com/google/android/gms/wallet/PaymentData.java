/*
 * Stand-in for Google Pay's PaymentData (play-services-wallet, not served): the data of a payment
 * that the sheet returns. The stand-in payments client answers unpaid, so no payment data comes
 * from it.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.identity.intents.model.UserAddress;

public abstract class PaymentData {
    /** The payment data that a result intent carries; the stand-in's results carry none. */
    public static PaymentData getFromIntent(Intent data) {
        return null;
    }

    public abstract String getGoogleTransactionId();

    public abstract PaymentMethodToken getPaymentMethodToken();

    public abstract CardInfo getCardInfo();

    public abstract UserAddress getShippingAddress();
}
