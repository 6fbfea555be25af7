/*
 * Stand-in for Google Pay's constants (play-services-wallet, not served), with the library's
 * values.
 */
package com.google.android.gms.wallet;

/**
 * Only some of the library's constants are here; CARD_NETWORK_JCB, for one, is not.
 */
public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;
    public static final int PAYMENT_METHOD_CARD = 1;
    public static final int PAYMENT_METHOD_TOKENIZED_CARD = 2;
    public static final int CARD_NETWORK_AMEX = 1;
    public static final int CARD_NETWORK_DISCOVER = 2;
    public static final int CARD_NETWORK_MASTERCARD = 4;
    public static final int CARD_NETWORK_VISA = 5;
    public static final int CARD_NETWORK_INTERAC = 6;
    public static final int CARD_CLASS_UNKNOWN = 0;
    public static final int CARD_CLASS_CREDIT = 1;
    public static final int CARD_CLASS_DEBIT = 2;
    public static final int CARD_CLASS_PREPAID = 3;

    private WalletConstants() {
    }
}
