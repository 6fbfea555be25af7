/*
 * Stand-in for Google Pay's ShippingAddressRequirements (play-services-wallet, not served): part
 * of a payment data request, which the stand-in payments client answers whatever it holds, so the
 * builder keeps nothing.
 */
package com.google.android.gms.wallet;

public final class ShippingAddressRequirements {
    private ShippingAddressRequirements() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder addAllowedCountryCode(String countryCode) {
            return this;
        }

        public ShippingAddressRequirements build() {
            return new ShippingAddressRequirements();
        }
    }
}
