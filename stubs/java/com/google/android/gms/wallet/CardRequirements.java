/*
 * Stand-in for Google Pay's CardRequirements (play-services-wallet, not served): part of a payment
 * data request, which the stand-in payments client answers whatever it holds, so the builder keeps
 * nothing.
 */
package com.google.android.gms.wallet;

public final class CardRequirements {
    private CardRequirements() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder addAllowedCardNetwork(int cardNetwork) {
            return this;
        }

        public Builder setAllowPrepaidCards(boolean allow) {
            return this;
        }

        public Builder setBillingAddressFormat(int format) {
            return this;
        }

        public Builder setBillingAddressRequired(boolean required) {
            return this;
        }

        public CardRequirements build() {
            return new CardRequirements();
        }
    }
}
