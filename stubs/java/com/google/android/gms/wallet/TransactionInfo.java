/*
 * Stand-in for Google Pay's TransactionInfo (play-services-wallet, not served): part of a payment
 * data request, which the stand-in payments client answers whatever it holds, so the builder keeps
 * nothing.
 */
package com.google.android.gms.wallet;

public final class TransactionInfo {
    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setCurrencyCode(String currencyCode) {
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            return this;
        }

        public Builder setTotalPriceStatus(int status) {
            return this;
        }

        public TransactionInfo build() {
            return new TransactionInfo();
        }
    }
}
