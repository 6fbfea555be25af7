/*
 * Stand-in for Google Pay's entry class (play-services-wallet, not served). Google Pay is a
 * billing service of Google Play services, which is not here: the client made here answers unpaid
 * (see PaymentsClient).
 */
package com.google.android.gms.wallet;

import android.content.Context;

public final class Wallet {
    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Context context, WalletOptions options) {
        return new PaymentsClient();
    }

    public static final class WalletOptions {
        private WalletOptions() {
        }

        public static final class Builder {
            /**
             * The environment is dropped, so test and production clients answer the same here.
             */
            public Builder setEnvironment(int environment) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
