/*
 * Checks that a TLS server's certificate chain holds a public key whose SHA-256 hash is among the
 * pins configured for its host. configure reads the NetworkTrustConfig property and, only for
 * ALLOW_PINNED, loads a JSON asset of domain-to-pin lists into static exact and wildcard maps that
 * every instance shares. Each instance builds platform trust-manager extensions in its
 * constructor. handlePinning first has the platform validate the server chain for the host, then
 * hashes each key of the validated chain and compares the hashes with the host's pins, throwing
 * SSLPeerUnverifiedException when none match. Wildcard lookups are memoised per host in a cache
 * that is cleared whenever the pins are reloaded.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.net.http.X509TrustManagerExtensions;
import android.util.Base64;
import android.util.Log;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.Utils.KNYNetworkTrustConfigEnum;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class KNYPublicKeyPinningManager {
    private static String TAG = KNYPublicKeyPinningManager.class.getSimpleName();
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();
    /**
     * Keys are lowercased host names from the non-wildcard JSON entries; values are the sets of
     * Base64 SHA-256 pins for those hosts.
     */
    private static HashMap<String, Set<String>> exactDomainsMap = new HashMap<>();
    /**
     * Keyed by the wildcard entry with its "*." prefix removed, so "*.sample.com" is stored under
     * "sample.com".
     */
    private static HashMap<String, Set<String>> wildcardDomainsMap = new HashMap<>();
    /**
     * Memoises the wildcard pin set found for each host, including an empty set when nothing
     * matched; access is guarded by synchronizing on this map.
     */
    private static HashMap<String, Set<String>> cachedDomainsMap = new HashMap<>();
    private X509TrustManagerExtensions trustManagerExtensions = null;
    /**
     * Only ever set to true, by configure; nothing in this class resets it.
     */
    private static boolean isPinningEnabled = false;

    public KNYPublicKeyPinningManager() {
        initializeTrustManagerExtensions();
    }

    /**
     * Expects a JSON object that maps each domain to an array of pin strings, and tablets read the
     * copy under the "tab/" asset prefix. Any failure, including malformed JSON, is logged and
     * swallowed, so pinning stays enabled with whatever the maps hold.
     */
    private static void loadPinsFromAssets() {
        String filePath;
        if (KNYNetworkHelper.isTablet()) {
            filePath = "tab/certs/public_keys.json";
        } else {
            filePath = "certs/public_keys.json";
        }

        try {
            InputStream stream = KNYNetworkHelper.getApplicationContext().getAssets().open(filePath);
            // The buffer is sized from available() and filled by a single read, so the whole asset
            // is expected to arrive in one call.
            byte[] buffer = new byte[stream.available()];
            int readLength = stream.read(buffer);
            stream.close();
            if (-1 != readLength) {
                // The maps are cleared only after the read succeeds, so a failed open keeps the
                // pins loaded earlier. Clearing also drops cached wildcard results that may no
                // longer hold.
                clearAllDomainMaps();
                String fileContent = new String(buffer, "UTF-8");
                JSONObject jsonObject = new JSONObject(fileContent);
                String domain;
                for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                    domain = iter.next();
                    // An entry whose key fails the helper's host-name check is skipped silently
                    // rather than failing the load.
                    if(!KNYNetworkHelper.isHostNameValidWithRegexPrefix(domain)){
                        continue;
                    }
                    JSONArray certificates = (JSONArray) jsonObject.getJSONArray(domain);
                    Set<String> pins = new HashSet<>();
                    for (int i = 0, length = certificates.length(); i < length; i++) {
                        pins.add(certificates.getString(i));
                    }
                    if (domain.startsWith("*.")) {
                        // Keeps everything after the first dot. For example, "*.api.sample.com"
                        // becomes "api.sample.com", which matches hosts exactly one label deeper.
                        wildcardDomainsMap.put(domain.substring(domain.indexOf(".") + 1).toLowerCase(), pins);
                    } else {
                        exactDomainsMap.put(domain.toLowerCase(), pins);
                    }
                }
            } else {
                loggerUtility.logError(
                        TAG + "Error while reading " + filePath + ". File is empty");
            }
        } catch (Exception e) {
            loggerUtility.logError(TAG + "Error while reading " + filePath + e.getMessage());
        }
    }

    private static void clearAllDomainMaps() {
        exactDomainsMap.clear();
        wildcardDomainsMap.clear();
        cachedDomainsMap.clear();
    }

    /**
     * Only a value that maps to ALLOW_PINNED has any effect; a null or other value leaves the
     * current state, including pins loaded earlier, untouched. Each qualifying call reloads the
     * asset.
     */
    public static void configure(Properties input) {
        String temp = input.getProperty("NetworkTrustConfig");
        if (temp != null && KNYNetworkTrustConfigEnum.get(temp.trim()) == KNYNetworkTrustConfigEnum.ALLOW_PINNED) {
            isPinningEnabled = true;
            loadPinsFromAssets();
        }
    }

    public static boolean isPinningEnabled() {
        return isPinningEnabled;
    }

    /**
     * certChain must be the platform-validated chain. The check succeeds if any key in it hashes
     * to an allowed pin, looking first at the exact entry for the host, then at the wildcard entry
     * for its parent domain.
     */
    private void validatePinning(List<X509Certificate> certChain, String host) throws SSLException {
        boolean contains = false;
        host = host.toLowerCase(Locale.ENGLISH);
        ArrayList<String> pins = getPinsFromCertificateChain(certChain);

        //check exact match in the map
        Set<String> validPins = exactDomainsMap.get(host);
        if (validPins != null) {
            contains = matchPins(pins, validPins);
        }
        // Counts dot-separated labels: "api.sample.com" gives 3 and "localhost" gives 1. A
        // single-label host can only match an exact entry.
        int domainParts = host.split("\\.").length;

        //if exact domain did not match in the map and there are more than 1 parts in domain
        if (!contains && domainParts >= 2) {
            //load pins for domain from caching map
            synchronized (cachedDomainsMap) {
                validPins = cachedDomainsMap.get(host);

                //Caching map does not have value for the given domain
                if (validPins == null) {
                    validPins = new HashSet<>();
                    Set<String> keys = wildcardDomainsMap.keySet();
                    // "api.sample.com" yields "sample.com", which matches a "*.sample.com" entry.
                    // "sample.com" has 2 labels and stays itself, so a wildcard entry also covers
                    // its bare domain. "a.b.sample.com" yields "b.sample.com" and does not match
                    // "*.sample.com".
                    String domainKey = domainParts == 2 ? host //If there are 2 items then host is top level domain i.e., sample.com
                            : host.substring(host.indexOf(".") + 1); //For all others remove first item i.e., xyz.sample.com . will give sample.com
                    for (String key : keys) {
                        //check identified domain is same as key
                        if (domainKey.equals(key)) {
                            validPins.addAll(wildcardDomainsMap.get(key));
                            break;
                        }
                    }
                    //adding input domain to caching map with all the values irrespective its found or not
                    //This will help us by reducing extra iterations
                    cachedDomainsMap.put(host, validPins);
                    //Compare the two sets
                    contains = matchPins(pins, validPins);
                } else {
                    contains = matchPins(pins, validPins);
                }
            }
        }
        if (!contains) {
            // Also reached when no pins were configured for the host at all, so a host with no
            // entry is rejected.
            throw new SSLPeerUnverifiedException("Pin verification failed\n");
        }
    }

    /**
     * Returns true if at least one pin from the chain is in the allowed set; an empty pin list
     * always gives false.
     */
    private boolean matchPins(ArrayList<String> pins, Set<String> validPins) {
        boolean contains = false;
        for (String apin : pins) {
            if (validPins.contains(apin)) {
                contains = true;
            }
        }
        return contains;
    }

    /**
     * Each pin is the Base64 SHA-256, without line breaks, of the certificate's encoded public
     * key. digest() resets the MessageDigest, so reusing it hashes each certificate on its own. If
     * SHA-256 is unavailable the list comes back empty and validatePinning fails.
     */
    private ArrayList<String> getPinsFromCertificateChain(List<X509Certificate> certChain) {
        ArrayList<String> pins = new ArrayList<>();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (final X509Certificate x509certificate : certChain) {
                byte[] pubKey = x509certificate.getPublicKey().getEncoded();
                digest.update(pubKey, 0, pubKey.length);
                pins.add(Base64.encodeToString(digest.digest(), Base64.NO_WRAP));
            }
        } catch (NoSuchAlgorithmException e) {
            loggerUtility.logDebug(TAG + " " + Log.getStackTraceString(e));
        }
        return pins;
    }

    /**
     * Delegates to the platform, which throws CertificateException if the chain is not trusted for
     * this host and otherwise returns the chain as validated; that chain, not the raw server list,
     * is what gets pinned. The auth type is fixed to "RSA".
     */
    private List<X509Certificate> getTrustedChain(X509Certificate[] chain, String host) throws CertificateException {
        return trustManagerExtensions.checkServerTrusted(chain, "RSA", host);
    }

    /**
     * Uses the default TrustManagerFactory with a null KeyStore, which selects the platform's
     * system trust store, and wraps the first X509TrustManager it offers. A failure is logged and
     * leaves trustManagerExtensions null.
     */
    private void initializeTrustManagerExtensions() {
        TrustManagerFactory trustManagerFactory;
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager x509TrustManager = null;
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;

                }
            }
            trustManagerExtensions = new X509TrustManagerExtensions(x509TrustManager);
        } catch (Exception e) {
            loggerUtility.logError(TAG + "Error while configuring KonyPublicKeyPinningManager. " + e.getMessage());
        }
    }

    /**
     * The connection must already have finished its handshake for getServerCertificates to return.
     * Trust validation runs before pin matching, so a pinned key on an untrusted chain is still
     * rejected.
     */
    public void handlePinning(HttpsURLConnection httpsUrlConnection) throws SSLException, CertificateException {
        String host = httpsUrlConnection.getURL().getHost();
        Certificate[] certificates = httpsUrlConnection.getServerCertificates();
        // Copies into an X509Certificate array, which fails if any peer certificate is not an
        // X.509 certificate.
        X509Certificate[] x509certificates = Arrays.copyOf(certificates, certificates.length, X509Certificate[].class);
        Arrays.asList(x509certificates);
        List<X509Certificate> certChain = getTrustedChain(x509certificates, host);
        validatePinning(certChain, host);
    }

    /**
     * Runs the same checks as the connection variant, for callers that hold an SSLSession and the
     * host name separately.
     */
    public void handlePinning(String host, SSLSession session) throws SSLException, CertificateException {
        Certificate[] certificates = session.getPeerCertificates();
        X509Certificate[] x509certificates = Arrays.copyOf(certificates, certificates.length, X509Certificate[].class);
        Arrays.asList(x509certificates);
        List<X509Certificate> certChain = getTrustedChain(x509certificates, host);
        validatePinning(certChain, host);

    }


}
