/*
 * Supplies SSL sockets whose trust and client-key setup follow the static NetworkTrustConfig mode
 * set by configure. Every createSocket call builds a fresh TLS SSLContext from the current static
 * key managers and trust managers, so loading or removing a client certificate affects only
 * sockets created afterwards. For ALLOW_BUNDLED the trust managers come from bundled certificate
 * assets, and for ALL from KonyAllowAllTrustManager. For NONE and ALLOW_PINNED they are left null,
 * which makes SSLContext fall back to the platform defaults. The nested CustomTrustManager checks
 * a server chain against a given key store and retries with a reordered chain when that check
 * fails.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Log;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.Utils.KNYNetworkTrustConfigEnum;
import com.solvavo.api.net.KonyAllowAllTrustManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class KNYSSLSocketFactory extends SSLSocketFactory {
    private static String TAG = KNYSSLSocketFactory.class.getSimpleName();
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();
    /**
     * Stays NONE until configure sees a recognised value.
     */
    private static KNYNetworkTrustConfigEnum mNetworkTrustConfig = KNYNetworkTrustConfigEnum.NONE;

    /**
     * Set by loadClientCertificate and cleared by removeClientCertificate; null lets
     * SSLContext.init fall back to its default key managers.
     */
    private static KeyManager[] keyManagers = null;
    /**
     * Caches the result of loadTrustManagers after the first non-null load; configure does not
     * reset it when the mode changes, so a later mode other than ALLOW_PINNED still gets the
     * cached managers.
     */
    private static TrustManager[] trustManagers = null;

    /**
     * Called for every socket and every cipher-suite query, so a new context is made each time.
     * Any failure is rethrown as an IOException that carries only the original message.
     */
    private static SSLContext createSSLContext() throws IOException {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, getTrustManagers(), null);
            return sslContext;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private static TrustManager[] getTrustManagers() {
        // Returning null makes SSLContext.init use the platform's default trust managers, and this
        // check comes before the cache so the cached managers are bypassed.
        if (mNetworkTrustConfig.equals(KNYNetworkTrustConfigEnum.ALLOW_PINNED)) {
            return null;
        }
        // A null result, from NONE or a failed bundled load, is not cached, so the load is tried
        // again for the next context.
        if (trustManagers == null) {
            trustManagers = loadTrustManagers();
        }
        return trustManagers;
    }

    public static void configure(Properties input) {
        String temp;
        temp = input.getProperty("NetworkTrustConfig");
        if (temp != null) {
            temp = temp.trim();
            // A result that matches none of the four cases leaves the mode unchanged.
            switch (KNYNetworkTrustConfigEnum.get(temp)) {
                case NONE:
                    mNetworkTrustConfig = KNYNetworkTrustConfigEnum.NONE;
                    break;

                case ALLOW_BUNDLED:
                    mNetworkTrustConfig = KNYNetworkTrustConfigEnum.ALLOW_BUNDLED;
                    break;

                case ALL:
                    mNetworkTrustConfig = KNYNetworkTrustConfigEnum.ALL;
                    break;
                case ALLOW_PINNED:
                    mNetworkTrustConfig = KNYNetworkTrustConfigEnum.ALLOW_PINNED;
                    break;
            }

        }
    }

    /**
     * Each call returns a new instance, but all instances share the static mode, trust-manager
     * cache and client key managers.
     */
    public static SSLSocketFactory getSocketFactory() {
        return new KNYSSLSocketFactory();
    }

    /**
     * For ALLOW_BUNDLED, builds trust managers from a key store that holds only the bundled
     * certificate assets; a factory error is logged and null is returned, which falls back to
     * platform defaults. ALL returns the single instance from
     * KonyAllowAllTrustManager.getInstance(), and any other mode returns null.
     */
    private static TrustManager[] loadTrustManagers() {

        if (mNetworkTrustConfig.equals(KNYNetworkTrustConfigEnum.ALLOW_BUNDLED)) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // If getBundledCertsKeyStore returned null, init with a null store uses the system
                // default trust store instead.
                tmf.init(getBundledCertsKeyStore());
                return tmf.getTrustManagers();

            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                loggerUtility.logError(TAG + " Exception : " + e.getMessage());
            }
            return null;
        } else if (mNetworkTrustConfig.equals(KNYNetworkTrustConfigEnum.ALL)) {
            return new TrustManager[]{KonyAllowAllTrustManager.getInstance()};
        }
        return null;
    }

    /**
     * Loads every non-JSON file in the certs asset folder, under "tab/" on tablets, as an X.509
     * certificate into an empty key store of the default type. An error stops the loop and is
     * logged, and the method returns the store with the certificates added so far.
     */
    private static KeyStore getBundledCertsKeyStore() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput;
            Certificate ca;
            AssetManager assestManager;
            String certificatesDirectory = "";

            if(KNYNetworkHelper.isTablet()) {
                certificatesDirectory = "tab/";
            }
            assestManager =  KNYNetworkHelper.getApplicationContext().getAssets();
            String[] assesFiles = assestManager.list(certificatesDirectory.concat("certs"));
            for (int i = 0; i < assesFiles.length; i++) {
                // The asset listing holds bare file names, so the "certs/" prefix, and on tablets
                // the "tab/" directory, are added back before opening.
                String filename = "certs/" + assesFiles[i];
                // Skips JSON files, such as the pin list the pinning manager reads from the same
                // folder.
                if (filename.endsWith(".json")){
                    continue;
                }

                caInput = new BufferedInputStream(assestManager.open(certificatesDirectory + filename));
                try {
                    ca = cf.generateCertificate(caInput);
                } finally {
                    caInput.close();
                }
                // Aliases use the listing index, so skipped JSON files leave gaps: files [a.cer,
                // public_keys.json, b.cer] give the aliases "ca0" and "ca2".
                keyStore.setCertificateEntry("ca" + i, ca);
            }
        } catch (CertificateException | IOException | NoSuchAlgorithmException
                | KeyStoreException e) {
            loggerUtility.logError(
                    TAG + " Exception : " + e.getMessage());
        }
        return keyStore;
    }

    /**
     * Only logs the protocols and cipher suites already enabled on an SSLSocket and returns the
     * same socket unchanged; any other socket is returned without logging.
     */
    private static Socket enableSSLProtocolsAndCipherSuites(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            //Log the enabled SSLProtocols and CipherSuites
            String[] availableSSLProtocols = sslSocket.getEnabledProtocols();
            String[] availableCipherSuites = sslSocket.getEnabledCipherSuites();

            loggerUtility.logDebug(
                    TAG + " Supported Protocols");
            for (String sslProtocol : availableSSLProtocols) {
                loggerUtility.logDebug(TAG + " " + sslProtocol);
            }
            loggerUtility.logDebug(
                    TAG + " Supported CipherSuites");
            for (String cipherSuite : availableCipherSuites) {
                loggerUtility.logDebug(TAG + " " + cipherSuite);
            }
        }
        return socket;
    }

    static void removeClientCertificate() {
        // Locks the class, the same monitor as the static synchronized loadClientCertificate, so a
        // removal cannot interleave with a load.
        synchronized (KNYSSLSocketFactory.class) {
            loggerUtility.logDebug(TAG + " kony.sdk.removeClientCertificate() called.");
            keyManagers = null;
        }
    }

    /**
     * param must be a HashMap with "cert" holding a Base64 PKCS#12 bundle and "pass" holding its
     * password, both as Strings. Returns true only when key managers were built. On a missing key,
     * a wrong type or any exception, including a failed cast, it returns false and keeps the
     * previous keyManagers.
     */
    static synchronized boolean loadClientCertificate(Object param) {
        loggerUtility.logDebug(TAG + " kony.sdk.loadClientCertificate(): Start.");
        InputStream file = null;
        boolean result = false;
        try {

            HashMap<String, Object> certificateMap = (HashMap<String, Object>) param;
            if ((null != certificateMap) && certificateMap.containsKey("cert") && certificateMap
                    .containsKey("pass")) {
                Object certificateObject = certificateMap.get("cert");
                Object passwordObject = certificateMap.get("pass");
                if (!(certificateObject instanceof String)) {
                    loggerUtility.logWarning(
                            TAG + " kony.sdk.loadClientCertificate(): Invalid argument type sent for key /'cert/' in the input params.");
                    return result;
                }
                String certificateString = String.valueOf(certificateObject);
                // The certificate is decoded before the password type is checked; an early return
                // after this point still closes the stream in finally.
                byte[] certbyte = Base64.decode(certificateString, Base64.DEFAULT);
                file = new ByteArrayInputStream(certbyte);
                if (!(passwordObject instanceof String)) {
                    loggerUtility.logWarning(
                            TAG + " kony.sdk.loadClientCertificate(): Invalid argument type sent for key /'pass/' in "
                                    + "the input params.");
                    return false;
                }
                String password = String.valueOf(passwordObject);
                KeyStore clientStore = KeyStore.getInstance("pkcs12");
                clientStore.load(file, password.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(clientStore, null);
                // Affects only sockets created from now on, since each context is built when a
                // socket is created.
                keyManagers = keyManagerFactory.getKeyManagers();
                result = true;
                loggerUtility.logDebug(
                        TAG + " kony.sdk.loadClientCertificate(): Successfully loaded the certificate.");
            }
        } catch (Exception e) {
            loggerUtility.logWarning(
                    TAG + " kony.sdk.loadClientCertificate(): " + e.getMessage());
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception e) {
                loggerUtility.logError(
                        TAG + Log.getStackTraceString(e));
            }
        }
        return result;
    }

    private SSLContext getSSLContext() throws IOException {
        return KNYSSLSocketFactory.createSSLContext();
    }

    @Override
    public Socket createSocket() throws IOException {
        // Every createSocket variant follows the same pattern: create a fresh context, delegate to
        // its socket factory, then pass the socket through the logging step.
        return enableSSLProtocolsAndCipherSuites(getSSLContext().getSocketFactory().createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return enableSSLProtocolsAndCipherSuites(
                getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableSSLProtocolsAndCipherSuites(
                getSSLContext().getSocketFactory().createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return enableSSLProtocolsAndCipherSuites(getSSLContext().getSocketFactory()
                .createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableSSLProtocolsAndCipherSuites(
                getSSLContext().getSocketFactory().createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return enableSSLProtocolsAndCipherSuites(getSSLContext().getSocketFactory()
                .createSocket(host, port, localHost, localPort));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Starts as an empty array so that a failed context creation returns no suites instead of
        // null.
        String[] mCipherSuites = new String[]{};
        try {
            mCipherSuites = getSSLContext().getSocketFactory().getDefaultCipherSuites();
        } catch (IOException e) {
            loggerUtility.logError(
                    TAG + Log.getStackTraceString(e));
        }
        loggerUtility.logDebug(
                TAG + " Default CipherSuites : ");
        for (String cipherSuite : mCipherSuites) {
            loggerUtility.logDebug(TAG + cipherSuite);
        }
        return mCipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        // Same empty-array fallback as getDefaultCipherSuites, again using a context built just
        // for this query.
        String[] mCipherSuites = new String[]{};
        try {
            mCipherSuites = getSSLContext().getSocketFactory().getSupportedCipherSuites();
        } catch (IOException e) {
            loggerUtility.logError(
                    TAG + Log.getStackTraceString(e));
        }
        loggerUtility.logDebug(
                TAG + " Default Supported CipherSuites : ");
        for (String cipherSuite : mCipherSuites) {
            loggerUtility.logDebug(TAG + cipherSuite);
        }
        return mCipherSuites;
    }


    /**
     * Trusts a server chain if the trust managers built from the given key store accept it. After
     * a rejection, it also trusts the chain if a reordered version is accepted or if one of its
     * certificates is itself an entry in that store.
     */
    private static class CustomTrustManager implements X509TrustManager {

        private final TrustManager[] originalTrustManagers;
        private final KeyStore trustStore;

        public CustomTrustManager(KeyStore trustStore)
                throws NoSuchAlgorithmException, KeyStoreException {
            this.trustStore = trustStore;
            // Asks for the "X509" factory algorithm by name rather than the platform default.
            TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
            factory.init(trustStore);
            originalTrustManagers = factory.getTrustManagers();
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            // Client certificates are not checked
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // Every trust manager from the factory must accept the chain; the first rejection
                // jumps to the recovery path.
                for (TrustManager tm : originalTrustManagers) {
                    ((X509TrustManager) tm).checkServerTrusted(chain, authType);
                }
            } catch (CertificateException ce) {
                //In case certificate chain is not arranged in proper order then the validation would fail on device and emits the below error.
                // [java.security.cert.CertPathValidatorException: Trusted anchor for certification path not found.]
                //Though validation fails, chain is usable below code will reshuffle the chain and do internal validation before
                // throwing exception
                try {
                    X509Certificate[] orderedChain = reorderCertificateChain(chain);
                    // When reordering changed the chain, the whole check runs again on the
                    // reordered chain. An exception in that retry or in the reordering itself is
                    // logged, and the original exception is rethrown.
                    if (!Arrays.equals(chain, orderedChain)) {
                        checkServerTrusted(orderedChain, authType);
                    } else {
                        boolean result = false;
                        // Reached when the chain is already in order. The chain is accepted if any
                        // of its certificates is itself an entry in trustStore, such as a
                        // self-signed server certificate stored directly.
                        for (int i = 0; i < chain.length; i++) {
                            X509Certificate certificate = orderedChain[i];
                            result = validateCert(certificate);
                            if (result) {
                                return;
                            }
                        }
                        throw ce;
                    }
                } catch (Exception e) {
                    loggerUtility.logError(
                            TAG + Log.getStackTraceString(e));
                    // Rethrows the original failure, not the exception from the retry.
                    throw ce;

                }
            }
        }

        /**
         * getCertificateAlias returns the alias of a matching entry, or null when the store holds
         * no such certificate.
         */
        private boolean validateCert(X509Certificate certificate) throws KeyStoreException {
            return trustStore.getCertificateAlias(certificate) != null;
        }

        /**
         * Places the root in the last slot, then walks down through the certificate each one
         * issued, filling slots toward index 0. For example, [intermediate, leaf, root] becomes
         * [leaf, intermediate, root]. Slots for which no certificate is found stay null.
         */
        private X509Certificate[] reorderCertificateChain(X509Certificate[] chain) {
            X509Certificate[] orderedChain = new X509Certificate[chain.length];
            List<X509Certificate> certificates = Arrays.asList(chain);

            int position = chain.length - 1;

            X509Certificate rootCert = findRootCert(certificates);
            X509Certificate nextCertInChain = rootCert;

            orderedChain[position] = nextCertInChain;

            do {
                nextCertInChain = findSignedCert(nextCertInChain, certificates);
                if (null != nextCertInChain && position > 0) orderedChain[--position] = nextCertInChain;
            } while (null != nextCertInChain && position > 0);

            return orderedChain;
        }

        /**
         * The root is the first certificate whose issuer is not in the list, or that is its own
         * issuer. It is null when every certificate's signer is another entry of the list.
         */
        private X509Certificate findRootCert(List<X509Certificate> certificates) {
            X509Certificate rootCert = null;

            for (X509Certificate cert : certificates) {
                X509Certificate signer = findSigner(cert, certificates);
                if (signer == null || signer.equals(cert)) {
                    rootCert = cert;
                    break;
                }
            }
            return rootCert;
        }

        /**
         * Matches by distinguished names only, not by signatures. It skips the signing certificate
         * itself, so a self-signed root does not find itself as its own child.
         */
        private X509Certificate findSignedCert(X509Certificate signingCert,
                                               List<X509Certificate> certificates) {
            X509Certificate signed = null;

            for (X509Certificate cert : certificates) {
                Principal signingCertSubjectDN = signingCert.getSubjectDN();
                Principal certIssuerDN = cert.getIssuerDN();
                if (certIssuerDN.equals(signingCertSubjectDN) && !cert.equals(signingCert)) {
                    signed = cert;
                    break;
                }
            }
            return signed;
        }

        /**
         * Returns the first certificate whose subject equals the given certificate's issuer, which
         * is the certificate itself when it is self-signed.
         */
        private X509Certificate findSigner(X509Certificate signedCert,
                                           List<X509Certificate> certificates) {
            X509Certificate signer = null;
            for (X509Certificate cert : certificates) {
                Principal certSubjectDN = cert.getSubjectDN();
                Principal issuerDN = signedCert.getIssuerDN();
                if (certSubjectDN.equals(issuerDN)) {
                    signer = cert;
                    break;
                }
            }
            return signer;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array rather than the certificates held in trustStore.
            return new X509Certificate[0];
        }
    }
}
