/*
 * Enforces public-key pinning on HTTPS connections when the app properties enable it.
 * loadPinConfig reads a JSON pin file, mapping hosts to one or more pins, into static maps for
 * exact hosts and for wildcard domains. verifyPins runs the platform trust check on a connection's
 * server chain, hashes each certificate's public key with SHA-256 in Base64, and throws unless
 * some hash is pinned for the host. Pin state is static and shared by all instances, and a
 * per-host cache of wildcard-resolved pins is cleared on each reload of the file.
 */
package com.solvavo.api.net;

import android.net.http.X509TrustManagerExtensions;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.AppEnvironment;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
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
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PublicKeyPinningManager {
	
    private static String TAG = "KonyPublicKeyPinningManager";
    /**
     * Turned on by loadPinConfig; while it is false, verifyPins returns without any checks.
     */
    private static boolean pinningEnabled = false;
    /**
     * Maps lower-case exact host names to their Base64 SHA-256 key pins.
     */
    private static HashMap<String, Set<String>> pinsByHost = new HashMap();
    /**
     * Keys are the part after "*." in lower case, so "*.Example.com" is stored as "example.com".
     */
    private static HashMap<String, Set<String>> wildcardPinsByDomain = new HashMap();
    /**
     * Maps a host to the wildcard pins found for it; verifyPins fills it lazily while holding its
     * lock.
     */
    private static HashMap<String, Set<String>> resolvedPinCache = new HashMap();
    private X509TrustManagerExtensions trustExtensions = null;
	
    /**
     * Wraps the first X509TrustManager from the default TrustManagerFactory, initialised with a
     * null KeyStore so the system's default trust store is used. This happens only on API level 17
     * and above; on failure the error is logged and trustExtensions stays null.
     */
    PublicKeyPinningManager() {
        if (KonyMain.apiLevel >= 17) {
            try {
                X509TrustManager trustManager = null;
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                for (TrustManager trustManager2 : trustManagers) {
                    if (trustManager2 instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) trustManager2;
                        break;
                    }
                }
                trustExtensions = new X509TrustManagerExtensions(trustManager);
            } catch (Exception ex) {
                KonyApplication.getLogger().log(2, TAG, "Error while configuring KonyPublicKeyPinningManager. " + ex.getMessage());
            }
        }
    }

    /**
     * True when any chain hash appears in pins, so pinning the key of the leaf, of an intermediate
     * or of the root all pass.
     */
    private static boolean containsAnyPin(ArrayList<String> certHashes, Set<String> pins) {
        boolean pinExists = false;
        for (String hash : certHashes) {
            if (pins.contains(hash)) {
                pinExists = true;
            }
        }
        return pinExists;
    }

    /**
     * Hashes each certificate's encoded public key with SHA-256 and Base64-encodes it with flag 2
     * (NO_WRAP), the same form as the pin file values. digest() resets the MessageDigest, so one
     * instance serves every certificate. If SHA-256 is unavailable the list comes back empty.
     */
    private static ArrayList<String> computePublicKeyHashes(List<X509Certificate> certList) {
        ArrayList<String> certHashes = new ArrayList();
        try {
            MessageDigest digestGen = MessageDigest.getInstance("SHA-256");
            for (X509Certificate certificate : certList) {
                byte[] bs = certificate.getPublicKey().getEncoded();
                digestGen.update(bs, 0, bs.length);
                certHashes.add(Base64.encodeToString(digestGen.digest(), 2));
            }
        } catch (NoSuchAlgorithmException ex) {
            KonyApplication.getLogger().log(0, TAG, Log.getStackTraceString(ex));
        }
        return certHashes;
    }

    /**
     * Reads application.properties from AppEnvironment for app type 3, or else from assets, using
     * the tab/ variant on universal apps running on tablets. Only when NetworkTrustConfig trims to
     * "Allow Pinned" does it load certs/public_keys.json from the matching asset folder. Errors
     * reading or parsing the pin file are logged, not thrown, while a missing properties asset
     * throws IOException. The properties stream is closed in every case.
     */
    public static void loadPinConfig() throws IOException {
        String filePath;
        InputStream appPropInputStream = null;
        Properties appProperties = new Properties();
        try {
            if (KonyMain.getAppType() == 3) {
                appPropInputStream = AppEnvironment.getAppPropertiesStream();
            }
            if (appPropInputStream == null) {
                if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
                    appPropInputStream = KonyApplication.getAppContext().getAssets().open("tab/application.properties");
                } else {
                    appPropInputStream = KonyApplication.getAppContext().getAssets().open("application.properties");
                }
            }
            appProperties.load(appPropInputStream);
            String networkTrustConfig = appProperties.getProperty("NetworkTrustConfig");
            if (networkTrustConfig != null && networkTrustConfig.trim().equals("Allow Pinned")) {
                // Pinning is switched on before the pin file is read, so verifyPins enforces pins
                // even if reading the file below fails.
                pinningEnabled = true;
                if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
                    filePath = "tab/certs/public_keys.json";
                } else {
                    filePath = "certs/public_keys.json";
                }
                try {
                    InputStream fileInputStream = KonyMain.getAppContext().getAssets().open(filePath);
                    byte[] fileBytes = new byte[fileInputStream.available()];
                    int numRead = fileInputStream.read(fileBytes);
                    fileInputStream.close();
                    // The maps are cleared only after a read returns data, so a failed open or an
                    // empty read leaves the earlier pins in place.
                    if (numRead != -1) {
                        pinsByHost.clear();
                        wildcardPinsByDomain.clear();
                        resolvedPinCache.clear();
                        String pinJson = new String(fileBytes, "UTF-8");
                        JSONObject config = new JSONObject(pinJson);
                        Iterator<String> keys = config.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Keys that are neither valid host names nor "*." wildcards are
                            // skipped without a log entry.
                            if (HttpIntegrityUtil.isValidHost(key)) {
                                Set<String> config_vals = new HashSet();
                                Object entry = config.get(key);
                                // An array value contributes each string element. Other element
                                // types are logged and skipped, and elements that throw when read
                                // are ignored.
                                if (entry instanceof JSONArray) {
                                    JSONArray val = config.getJSONArray(key);
                                    int arraySize = val.length();
                                    for (int i = 0; i < arraySize; i++) {
                                        Object obj = null;
                                        try {
                                            obj = val.get(i);
                                        } catch (Exception e) {
                                            // unreadable entries are skipped
                                        }
                                        if (obj instanceof String) {
                                            config_vals.add(obj.toString());
                                        } else if (obj != null) {
                                            KonyApplication.getLogger().log(0, TAG, "Provided Pin value = " + obj.toString() + " should be of type string for domain :: " + key);
                                        }
                                    }
                                } else {
                                    // A single string counts as one pin. Any other non-null value
                                    // is logged and the whole key is skipped.
                                    if (!(entry instanceof String)) {
                                        if (entry != null) {
                                            KonyApplication.getLogger().log(0, TAG, "Provided Pin/Pins set = " + entry.toString() + " should be of type array or string for domain :: " + key);
                                        }
                                        continue;
                                    } else {
                                        config_vals.add(entry.toString());
                                    }
                                }
                                // Wildcard keys lose their "*." and go into wildcardPinsByDomain.
                                // Two keys that become equal after lower-casing leave only the
                                // later set.
                                if (key.startsWith("*.")) {
                                    wildcardPinsByDomain.put(key.substring(key.indexOf(".") + 1).toLowerCase(Locale.ENGLISH), config_vals);
                                } else {
                                    pinsByHost.put(key.toLowerCase(Locale.ENGLISH), config_vals);
                                }
                            }
                        }
                    } else {
                        KonyApplication.getLogger().log(2, TAG, "Error while reading " + filePath + ". File is empty");
                    }
                } catch (Exception io_ex) {
                    KonyApplication.getLogger().log(2, TAG, "Error while reading " + filePath + " , " + io_ex.getMessage());
                }
            }
        } finally {
            CommonUtil.closeQuietly(appPropInputStream);
        }
    }

    /**
     * Does nothing unless pinning is enabled. On API level 17 and above, the platform trust
     * manager first validates the chain for this host; it throws when the chain is not trusted and
     * otherwise returns the chain it verified, whose keys are then hashed. Exact-host pins are
     * tried first, then wildcard pins. If neither matches, including when the host has no pins at
     * all, SSLPeerUnverifiedException is thrown.
     */
    final void verifyPins(HttpsURLConnection conn) throws Exception {
        if (pinningEnabled) {
            String hostName = conn.getURL().getHost();
            Certificate[] certsFromConnection = conn.getServerCertificates();
            // Arrays.copyOf with X509Certificate[].class gives the typed array that the trust
            // check and the hashing need.
            X509Certificate[] certificates = Arrays.copyOf(certsFromConnection, certsFromConnection.length, X509Certificate[].class);
            List<X509Certificate> certChain = Arrays.asList(certificates);
            if (KonyMain.apiLevel >= 17) {
                certChain = trustExtensions.checkServerTrusted(certificates, "RSA", hostName);
            }
            String host = hostName.toLowerCase(Locale.ENGLISH);
            ArrayList<String> certHashes = computePublicKeyHashes(certChain);
            boolean hasValidPin = false;
            Set<String> pins = pinsByHost.get(host);
            if (pins != null) {
                hasValidPin = containsAnyPin(certHashes, pins);
            }
            int len = host.split("\\.").length;
            // Wildcards are consulted only when no exact pin matched and the host has at least two
            // labels.
            if (!hasValidPin && len >= 2) {
                synchronized (resolvedPinCache) {
                    Set<String> resolvedPinnedCerts = resolvedPinCache.get(host);
                    if (resolvedPinnedCerts == null) {
                        resolvedPinnedCerts = new HashSet();
                        Set<String> wildcardHostNames = wildcardPinsByDomain.keySet();
                        // A wildcard covers one label: "api.example.com" looks up "example.com",
                        // but "a.b.example.com" looks up "b.example.com". A two-label host looks
                        // up itself, so "*.example.com" also pins "example.com".
                        String effectiveHost = len == 2 ? host : host.substring(host.indexOf(".") + 1);
                        Iterator hostNames = wildcardHostNames.iterator();
                        while (true) {
                            if (!hostNames.hasNext()) {
                                break;
                            }
                            String hostName2 = (String) hostNames.next();
                            if (effectiveHost.equals(hostName2)) {
                                resolvedPinnedCerts.addAll(wildcardPinsByDomain.get(hostName2));
                                break;
                            }
                        }
                        // Only non-empty results are cached, so hosts without wildcard pins repeat
                        // the lookup on every call.
                        if (resolvedPinnedCerts.size() != 0) {
                            resolvedPinCache.put(host, resolvedPinnedCerts);
                            hasValidPin = containsAnyPin(certHashes, resolvedPinnedCerts);
                        }
                    } else {
                        hasValidPin = containsAnyPin(certHashes, resolvedPinnedCerts);
                    }
                }
            }
            if (!hasValidPin) {
                throw new SSLPeerUnverifiedException("Pin verification failed\n");
            }
        }
    }

    static boolean isPinningEnabled() { return pinningEnabled; }
}
