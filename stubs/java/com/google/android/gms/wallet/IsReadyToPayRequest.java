/*
 * Stand-in for Google Pay's IsReadyToPayRequest (play-services-wallet, not served): a request that
 * the stand-in payments client answers whatever it holds, so the builder keeps nothing.
 */
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {
    private IsReadyToPayRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setExistingPaymentMethodRequired(boolean required) {
            return this;
        }

        public Builder addAllowedPaymentMethod(int paymentMethod) {
            return this;
        }

        public Builder addAllowedCardNetwork(int cardNetwork) {
            return this;
        }

        public IsReadyToPayRequest build() {
            return new IsReadyToPayRequest();
        }
    }
}
