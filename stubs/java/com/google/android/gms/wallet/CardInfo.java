/*
 * Stand-in for Google Pay's CardInfo (play-services-wallet, not served): the card of a payment
 * (see PaymentData).
 */
package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

public abstract class CardInfo {
    public abstract String getCardNetwork();

    public abstract int getCardClass();

    public abstract UserAddress getBillingAddress();
}
