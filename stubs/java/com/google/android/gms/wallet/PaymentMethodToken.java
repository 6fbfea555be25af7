/*
 * Stand-in for Google Pay's PaymentMethodToken (play-services-wallet, not served): the token of a
 * payment (see PaymentData).
 */
package com.google.android.gms.wallet;

public abstract class PaymentMethodToken {
    public abstract String getToken();
}
