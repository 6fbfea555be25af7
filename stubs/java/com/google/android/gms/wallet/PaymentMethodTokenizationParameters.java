/*
 * Stand-in for Google Pay's PaymentMethodTokenizationParameters (play-services-wallet, not
 * served): part of a payment data request, which the stand-in payments client answers whatever it
 * holds, so the builder keeps nothing.
 */
package com.google.android.gms.wallet;

public final class PaymentMethodTokenizationParameters {
    private PaymentMethodTokenizationParameters() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder addParameter(String name, String value) {
            return this;
        }

        public Builder setPaymentMethodTokenizationType(int type) {
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return new PaymentMethodTokenizationParameters();
        }
    }
}
