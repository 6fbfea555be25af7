/*
 * One eagerly built, shared X509TrustManager whose client and server checks return without
 * throwing for any chain and auth type; the private constructor leaves getInstance as the only way
 * to reach it.
 */
package com.solvavo.api.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every certificate: the trust manager of NetworkTrustConfig "All".
 */
public final class KonyAllowAllTrustManager implements X509TrustManager {
    private static final KonyAllowAllTrustManager instance = new KonyAllowAllTrustManager();

    private KonyAllowAllTrustManager() {
    }

    public static KonyAllowAllTrustManager getInstance() {
        return instance;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // A new empty array on each call: the manager names no issuer.
        return new X509Certificate[0];
    }
}
