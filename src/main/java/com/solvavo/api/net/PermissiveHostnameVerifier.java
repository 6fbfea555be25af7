/*
 * verify answers true for any host name and session, so no connection is refused because of its
 * name.
 */
package com.solvavo.api.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts every host name; used where the app turned hostname verification off or trusts all
 * (NetworkTrustConfig "All").
 */
final class PermissiveHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
