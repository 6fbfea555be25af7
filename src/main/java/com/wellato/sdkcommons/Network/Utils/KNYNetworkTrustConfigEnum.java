/*
 * Maps a property's text to one of four trust settings, and each constant keeps the exact text it
 * matches.
 */
package com.wellato.sdkcommons.Network.Utils;

/**
 * The app property NetworkTrustConfig: which server certificates a connection accepts.
 */
public enum KNYNetworkTrustConfigEnum {
    NONE("None"),
    ALLOW_BUNDLED("Allow Bundled"),
    ALL("All"),
    ALLOW_PINNED("Allow Pinned");

    private final String propertyValue;

    KNYNetworkTrustConfigEnum(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    /** The value of a property text; NONE for any other text. */
    public static KNYNetworkTrustConfigEnum get(String value) {
        for (KNYNetworkTrustConfigEnum config : values()) {
            // The match is exact and case-sensitive, so "all" or "All " gives NONE; null also
            // gives NONE, since equals with null is false.
            if (config.propertyValue.equals(value)) {
                return config;
            }
        }
        return NONE;
    }
}
