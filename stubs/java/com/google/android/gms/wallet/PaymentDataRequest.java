/*
 * Stand-in for Google Pay's PaymentDataRequest (play-services-wallet, not served): a request that
 * the stand-in payments client answers whatever it holds, so the builder keeps nothing.
 */
package com.google.android.gms.wallet;

/**
 * Every builder setter ignores its argument and returns the builder, so build gives an empty
 * request, unlike Google Pay's builder, which keeps each setting.
 */
public final class PaymentDataRequest {
    private PaymentDataRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder addAllowedPaymentMethod(int paymentMethod) {
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            return this;
        }

        public Builder setEmailRequired(boolean required) {
            return this;
        }

        public Builder setPhoneNumberRequired(boolean required) {
            return this;
        }

        public Builder setTransactionInfo(TransactionInfo info) {
            return this;
        }

        public Builder setCardRequirements(CardRequirements requirements) {
            return this;
        }

        public Builder setShippingAddressRequirements(ShippingAddressRequirements requirements) {
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            return this;
        }

        public PaymentDataRequest build() {
            return new PaymentDataRequest();
        }
    }
}
