/*
 * Supplies TLS sockets whose trust, client-key and protocol behaviour follow process-wide static
 * settings. loadConfig reads the trust mode and protocol flags from the application properties,
 * and loadClientCertificate and resetKeyManagers set or clear the client key managers. Every
 * socket and every cipher query builds a fresh SSLContext from those key managers plus trust
 * managers that are created once and cached. Each socket then passes through enableProtocols,
 * which may widen its enabled protocols and cipher suites. Instances hold no state, so all of them
 * behave alike and setting changes reach only sockets created afterwards; applyHostnameVerifier
 * works separately on HttpsURLConnection objects.
 */
package com.solvavo.api.net;

import android.util.Log;

import com.solvavo.android.AppEnvironment;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.Base64Coder;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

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
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.media.SecurityProviderInstaller;

public final class KonySslSocketFactory extends SSLSocketFactory {
    /** Log tag */
    private static String TAG = "KonySSLSktFactURLConn";
    /**
     * Values of trustMode. NONE and PINNED both pass null trust managers to SSLContext.init, so
     * those contexts use the platform's default trust managers. BUNDLED trusts the certificates
     * under the certs assets, and ALL uses the single manager obtained from getInstance.
     */
    private static final int TRUST_NONE = 0;
    private static final int TRUST_BUNDLED = 1;
    private static final int TRUST_ALL = 2;
    private static final int TRUST_PINNED = 3;
    /**
     * Stays NONE until loadConfig reads a recognised NetworkTrustConfig value; an unrecognised
     * value leaves the current mode.
     */
    private static int trustMode = TRUST_NONE;
    /**
     * Defaults to true, so on API level 21 and above a detected security provider enables all
     * supported protocols unless the config turns this off.
     */
    private static boolean enableAllProtocolsAfterUpdate = true;
    /**
     * Filled lazily by createSslContext and never cleared, so a trust mode change after the first
     * socket does not rebuild it. When createTrustManagers returns null (NONE mode, or a failed
     * bundled build) it stays null and is built again for every context.
     */
    private static TrustManager[] trustManagers;
    private static boolean hostnameVerificationEnabled = true;
    /**
     * Installed on a connection only when applyHostnameVerifier's condition holds; otherwise the
     * connection keeps its own verifier.
     */
    private static HostnameVerifier hostnameVerifier = new PermissiveHostnameVerifier();
    /**
     * Null means no client certificate is offered. Because a new context is built per socket,
     * loading or resetting affects only later sockets.
     */
    private static KeyManager[] keyManagers = null;
    /**
     * Defaults to false; when true, every TLS socket gets all supported protocols regardless of
     * the security provider check.
     */
    private static boolean enableAllProtocols;

    // Load application config.
    public static void loadConfig() throws IOException {
        // Must run before the first socket for its trust mode to matter, because the trust
        // managers are cached on first use. Read or parse failures propagate as IOException after
        // the stream is closed.
        InputStream fis = null;
        Properties properties = new Properties();
        try {
            // For app type 3 the properties come from the environment stream first. Any other
            // type, or a null stream, falls back to the packaged asset, under tab/ for a universal
            // app on a tablet.
            if (KonyMain.getAppType() == 3) {
                fis = AppEnvironment.getAppPropertiesStream();
            }
            if (fis == null) {
                if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
                    fis = KonyApplication.getAppContext().getAssets().open("tab/application.properties");
                } else {
                    fis = KonyApplication.getAppContext().getAssets().open("application.properties");
                }
            }
            properties.load(fis);
            // Matching is exact after trimming, so " All " selects ALL, while "all" hits the
            // default branch and keeps the current mode.
            String networkTrustConfig = properties.getProperty("NetworkTrustConfig");
            if (networkTrustConfig != null) {
                networkTrustConfig = networkTrustConfig.trim();
                switch (networkTrustConfig) {
                    case "None":
                        trustMode = TRUST_NONE;
                        break;
                    case "Allow Bundled":
                        trustMode = TRUST_BUNDLED;
                        break;
                    case "All":
                        trustMode = TRUST_ALL;
                        break;
                    case "Allow Pinned":
                        trustMode = TRUST_PINNED;
                        break;
                    default:
                        break;
                }
            }
            // A null result leaves the field's current value; each key is read on its own, so
            // either flag may be set alone.
            final Object objEnabledAllProtocolsAndCipherSuites = CommonUtil.toBoolean(properties.getProperty("enableAllSupportedProtocolsAndCiphers"));
            if (objEnabledAllProtocolsAndCipherSuites != null) {
                enableAllProtocols = (boolean) objEnabledAllProtocolsAndCipherSuites;
            }
            final Object objEnabledAllProtocolsAndCypherSuitesAfterUpdate = CommonUtil.toBoolean(properties.getProperty("enableAllSupportedProtocolsAndCiphersAfterProviderUpdate"));
            if (objEnabledAllProtocolsAndCypherSuitesAfterUpdate != null) {
                enableAllProtocolsAfterUpdate = (boolean) objEnabledAllProtocolsAndCypherSuitesAfterUpdate;
            }
        } finally {
            CommonUtil.closeQuietly(fis);
        }
    }

    /**
     * Builds a new context on every call, so key managers loaded or reset in between take effect
     * on the next socket. Any failure is rethrown as an IOException carrying only the original
     * message.
     */
    private static SSLContext createSslContext() throws IOException {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // In PINNED mode null is passed and the cache is never touched; in other modes the
            // cached array is reused, or built on first use.
            sslContext.init(keyManagers,
                    (trustMode == TRUST_PINNED ? null : (trustManagers == null ? (trustManagers = createTrustManagers()) : trustManagers)),
                    null);
            return sslContext;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns null for NONE and PINNED, and for BUNDLED on API level 11 or above when the factory
     * cannot be created or initialised; SSLContext then falls back to the platform defaults.
     */
    private static TrustManager[] createTrustManagers() {
        if (trustMode == TRUST_BUNDLED) {
            // From apiLevel 11 the bundled key store goes straight into the default-algorithm
            // factory. Below that it is wrapped in PinnedTrustManager, which adds chain reordering
            // and acceptance through key-store certificates.
            if (KonyMain.apiLevel >= 11) {
                String algorithm = TrustManagerFactory.getDefaultAlgorithm();
                try {
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
                    // Initialise the trust manager with the built-in certificates.
                    trustManagerFactory.init(loadKeyStore());
                    return trustManagerFactory.getTrustManagers();
                } catch (NoSuchAlgorithmException e) {
                    KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
                } catch (KeyStoreException e) {
                    KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
                }
            } else {
                TrustManager trustManager = null;
                try {
                    trustManager = new PinnedTrustManager(loadKeyStore());
                } catch (NoSuchAlgorithmException e) {
                    KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
                } catch (KeyStoreException e) {
                    KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
                }
                return new TrustManager[]{trustManager};
            }
        } else if (trustMode == TRUST_ALL) {
            return new TrustManager[]{KonyAllowAllTrustManager.getInstance()};
        }
        return null;
    }

    /**
     * Synchronized with loadClientCertificate so that a reset and a load cannot interleave;
     * sockets created afterwards present no client certificate.
     */
    public static synchronized void resetKeyManagers() {
        keyManagers = null;
    }

    public static SSLSocketFactory createDefault() {
        return new KonySslSocketFactory();
    }

    /**
     * Every overload follows the same path: a new context is built from the current settings, its
     * factory creates the socket, and enableProtocols adjusts it before return. This overload
     * layers TLS over an existing socket.
     */
    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return KonySslSocketFactory.enableProtocols(createSslContext().getSocketFactory().createSocket(socket, host, port, autoClose));
    }

    @Override
    public final Socket createSocket() throws IOException {
        return KonySslSocketFactory.enableProtocols(createSslContext().getSocketFactory().createSocket());
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return KonySslSocketFactory.enableProtocols(createSslContext().getSocketFactory().createSocket(host, port));
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return KonySslSocketFactory.enableProtocols(createSslContext().getSocketFactory().createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        return KonySslSocketFactory.enableProtocols(createSslContext().getSocketFactory().createSocket(host, port));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return KonySslSocketFactory.enableProtocols(createSslContext().getSocketFactory().createSocket(address, port, localAddress, localPort));
    }

    /**
     * @param args [enabled: boolean]
     * Sets whether hostname verification is enabled.
     * When it is disabled, or the NetworkTrustConfig is "All", connections get the permissive hostname verifier.
     */
    public static void setHostnameVerificationEnabled(Object[] args) {
        // Null arrays, empty arrays and non-Boolean first elements are ignored, leaving the
        // previous setting.
        if (args != null && args.length > 0) {
            Object enabled = args[0];
            if (enabled instanceof Boolean) {
                hostnameVerificationEnabled = (Boolean) enabled;
                return;
            }
        }
    }

    /**
     * Only ever installs the shared verifier and never restores the default, so it has to be
     * applied to each new connection before that connection connects.
     */
    public static void applyHostnameVerifier(HttpsURLConnection connection) {
        if ((trustMode == TRUST_ALL) || !hostnameVerificationEnabled) {
            connection.setHostnameVerifier(hostnameVerifier);
        }
    }

    /**
     * Trusts a server chain if the trust managers built from the bundled key store accept it.
     * Failing that, it rebuilds the chain in leaf-to-root order and accepts it when walking up
     * from the leaf reaches a certificate held in the key store, with each certificate verified
     * against the next one's public key.
     */
    private static final class PinnedTrustManager implements X509TrustManager {
        private final KeyStore keyStore;
        private final TrustManager[] trustManagers;

        public PinnedTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
            this.keyStore = keyStore;
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            trustManagerFactory.init(keyStore);
            this.trustManagers = trustManagerFactory.getTrustManagers();
        }

        @Override
        public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // Every delegate must accept the chain; the first CertificateException skips the
                // rest and enters the fallback.
                for (TrustManager trustManager : trustManagers) {
                    ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                }
            } catch (CertificateException certificateException) {
                // The chain may be out of order: rebuild it from the top certificate down
                // and check again, or accept it if it is signed up to a certificate in the key store.
                try {
                    // Slots are filled from the end, so the top of the chain lands at the last
                    // index and the certificates it issued move toward index 0.
                    X509Certificate[] fixedCertificateChain = new X509Certificate[chain.length];
                    List<X509Certificate> givenChain = Arrays.asList(chain);
                    X509Certificate cert = null;
                    int position = chain.length - 1;
                    X509Certificate next;

                    // search for top level
                    for (X509Certificate x509Certificate : givenChain) {
                        // A candidate is the top if no certificate in the chain issued it, or if
                        // it issued itself. Example: given [intermediate, leaf, root] with a
                        // self-signed root, intermediate and leaf both find an issuer elsewhere,
                        // so root is chosen.
                        X509Certificate serverCert = x509Certificate;
                        X509Certificate issuer = null;
                        for (X509Certificate x509Certificate2 : givenChain) {
                            if (x509Certificate2.getSubjectDN().equals(serverCert.getIssuerDN())) {
                                issuer = x509Certificate2;// find one to issue sCert
                                break;
                            }
                        }
                        // No other certificate in the chain issued this one
                        if ((issuer == null || issuer.equals(serverCert))) {
                            cert = x509Certificate;
                            break;
                        }
                    }
                    // If no certificate qualifies, cert stays null and the loop below throws,
                    // which the outer catch turns into the original exception.
                    fixedCertificateChain[position] = cert;
                    Principal principal;
                    // search for the certificate issued by the current one, down the chain
                    while (true) {
                        next = null;
                        // Finds a certificate, other than the current one, that names the current
                        // one as its issuer. Continuing the example, this runs from root to
                        // intermediate and then to leaf, giving [leaf, intermediate, root].
                        for (X509Certificate x509Certificate : givenChain) {
                            X509Certificate issuer = x509Certificate;
                            principal = cert.getSubjectDN();
                            if (issuer.getIssuerDN().equals(principal) && (!issuer.equals(cert))) {
                                next = issuer;
                                break;
                            }
                        }
                        // Stops at the front of the array, or when nothing in the chain was issued
                        // by the current certificate; in the second case any leading slots stay
                        // null.
                        if ((next == null) || (position <= 0)) {
                            break;
                        }
                        cert = next;
                        fixedCertificateChain[--position] = cert;// front
                    }
                    // A reordered chain goes through the whole check again. For a chain that is
                    // already in order the rebuild matches it, so the key-store walk below runs
                    // instead.
                    if (!Arrays.equals(chain, fixedCertificateChain)) {
                        checkServerTrusted(fixedCertificateChain, authType);
                    } else {
                        // Walking from the leaf, the chain is accepted at the first certificate
                        // found in the key store, and before moving on each certificate must
                        // verify against the next one's key. Example: [leaf, intermediate, root]
                        // with only intermediate bundled: leaf is not stored and verifies under
                        // intermediate's key, then intermediate is found and the chain is
                        // accepted.
                        for (int i = 0; i < chain.length; i++) {
                            X509Certificate certificate = fixedCertificateChain[i];
                            if (keyStore.getCertificateAlias(certificate) != null) {
                                return;
                            }
                            if (i + 1 < chain.length) {
                                certificate.verify(fixedCertificateChain[i + 1].getPublicKey());
                            }
                        }
                        // No certificate in the chain is held in the key store.
                        throw certificateException;
                    }
                } catch (Exception e) {
                    // Any failure here, including a failed signature check or a failed recheck of
                    // the reordered chain, is logged and replaced by the first delegate's
                    // exception.
                    KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
                    throw certificateException;
                }
            }
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * True when the installer class reports its provider, or when that class is absent or reports
     * false and StartupInitializer reports the security patch.
     */
    private static boolean isSecurityProviderInstalled() {
        boolean r = false;
        try{
            r = SecurityProviderInstaller.isProviderInstalled();
        }catch (NoClassDefFoundError e){
            // SecurityProviderInstaller may be absent
        }
        if(!r){
            r = StartupInitializer.isSecurityPatched();
        }
        return r;
    }

    /**
     * Null and non-TLS sockets pass through unchanged. TLS sockets may have every supported
     * protocol and cipher suite enabled; otherwise only their current lists are logged.
     */
    private static Socket enableProtocols(Socket socket) {
        if (null != socket && socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Below apiLevel 21 all protocols are always enabled. From 21 the config flag is
            // checked first, and otherwise an installed provider enables them only while
            // enableAllProtocolsAfterUpdate is true. Example: flag false, provider installed and
            // the after-update flag left at its default true, so enableAll becomes true.
            if (KonyMain.apiLevel < 21) {
                enableAllProtocolsAndCiphers(sslSocket);
            } else {
                boolean enableAll = false;
                if (KonySslSocketFactory.enableAllProtocols) {
                    KonyApplication.getLogger().log(0, TAG, "All Protocols Enabled");
                    enableAll = true;
                } else if (isSecurityProviderInstalled()) {
                    KonyApplication.getLogger().log(0, TAG, "Security Provider Installed");
                    if (enableAllProtocolsAfterUpdate) {
                        KonyApplication.getLogger().log(0, TAG, "All Protocols Enabled After Update");
                        enableAll = true;
                    }
                }
                if (enableAll) {
                    enableAllProtocolsAndCiphers(sslSocket);
                } else {
                    logProtocolsAndCiphers(sslSocket.getEnabledProtocols(), sslSocket.getEnabledCipherSuites());
                }
            }
        }
        return socket;
    }

    private static void logProtocolsAndCiphers(String[] enabledProtocols, String[] enabledCipherSuites) {
        KonyApplication.getLogger().log(0, TAG, "Supported Protocols: ");
        for (String protocol : enabledProtocols) {
            KonyApplication.getLogger().log(0, TAG, protocol + "");
        }
        KonyApplication.getLogger().log(0, TAG, "Supported CipherSuites:");
        for (String cipher : enabledCipherSuites) {
            KonyApplication.getLogger().log(0, TAG, cipher + "");
        }
    }

    /**
     * Sets the enabled lists to the full supported lists, skipping either one when the socket
     * reports null, then logs what was set.
     */
    private static void enableAllProtocolsAndCiphers(SSLSocket sslSocket) {
        KonyApplication.getLogger().log(0, TAG, "enabling all supported protocol and cipherSuites");
        String[] enabledProtocols = sslSocket.getSupportedProtocols();
        String[] enabledCipherSuites = sslSocket.getSupportedCipherSuites();
        if (enabledProtocols != null) {
            sslSocket.setEnabledProtocols(enabledProtocols);
        }
        if (enabledCipherSuites != null) {
            // The Fallback Signaling Cipher Suite Value (SCSV) is not a real cipher suite.
            ArrayList<String> enabledCipherSuitesList = new ArrayList<>(Arrays.asList(enabledCipherSuites));
            // ArrayList.remove drops only the first occurrence of the name.
            if(enabledCipherSuitesList.contains("TLS_FALLBACK_SCSV")){
                enabledCipherSuitesList.remove("TLS_FALLBACK_SCSV");
            }
            enabledCipherSuites = enabledCipherSuitesList.toArray(new String[enabledCipherSuitesList.size()]);
            sslSocket.setEnabledCipherSuites(enabledCipherSuites);
        }
        logProtocolsAndCiphers(enabledProtocols, enabledCipherSuites);
    }

    /**
     * Builds a throwaway context only to query its factory. On failure it logs and returns an
     * empty array instead of throwing; each suite is logged on its own line.
     */
    @Override
    public final String[] getDefaultCipherSuites() {
        String[] cipherSuites = new String[0];
        try {
            cipherSuites = createSslContext().getSocketFactory().getDefaultCipherSuites();
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
        }
        KonyApplication.getLogger().log(0, TAG, "Default CipherSuites:");
        int length = cipherSuites.length;
        for (int i = 0; i < length; i++) {
            String cipherSuite = cipherSuites[i];
            KonyApplication.getLogger().log(0, TAG, cipherSuite + "");
        }
        return cipherSuites;
    }

    /**
     * Same approach as getDefaultCipherSuites, but asks for the supported list rather than the
     * default one.
     */
    @Override
    public final String[] getSupportedCipherSuites() {
        String[] cipherSuites = new String[0];
        try {
        	cipherSuites = createSslContext().getSocketFactory().getSupportedCipherSuites();
        } catch (IOException e) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
        }
        KonyApplication.getLogger().log(0, TAG, "Default Supported CipherSuites: ");
        int length = cipherSuites.length;
        for (int i = 0; i < length; i++) {
            String cipherSuite = cipherSuites[i];
            KonyApplication.getLogger().log(0, TAG, cipherSuite + "");
        }
        return cipherSuites;
    }

    /**
     * Loads up the BuiltIn certificates from the certs folder to the keystore
     *
     * @return Keystore with the built-in certificates.
     */
    private static KeyStore loadKeyStore() {
        KeyStore builtInCertsStore = null;
        try {
            // Loading with a null stream and password gives an empty store for the entries below.
            builtInCertsStore = KeyStore.getInstance(KeyStore.getDefaultType());
            builtInCertsStore.load(null, null);
            String certPath = "";
            String certFileName;
            InputStream certInputStream;
            Certificate certificate;
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
                certPath = "tab/";
            }
            // The listed names are relative to the certs folder, so the open below rebuilds the
            // full path with the same tab/ prefix.
            String[] allCerts = KonyMain.getAppContext().getAssets().list(certPath + "certs");
            for (int counter = 0; counter < allCerts.length; counter++) {
                certFileName = "certs/" + allCerts[counter];
                // Files ending in .json are skipped; every other file must parse as an X.509
                // certificate.
                if (!certFileName.endsWith(".json")) {
                    certInputStream = new BufferedInputStream(KonyMain.getAppContext().getAssets().open(certPath+certFileName));
                    try {
                        certificate = certificateFactory.generateCertificate(certInputStream);
                    } finally {
                        if (certInputStream != null) {
                            certInputStream.close();
                        }
                    }
                    // Aliases use the index in the full listing, so they stay unique and skipped
                    // .json entries leave gaps, for example ca0 and then ca2.
                    builtInCertsStore.setCertificateEntry("ca" + counter, certificate);
                }
            }
        } catch (CertificateException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        } catch (IOException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        } catch (NoSuchAlgorithmException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        } catch (KeyStoreException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        }
        // The first failure stops loading and is only logged. The store then holds the
        // certificates added so far, or is null if it could not be created.
        return builtInCertsStore;
    }

    /**
     * Method to provide a client certificate for a two way handshake.
     *
     * @param arg table with the PKCS12 certificate under "cert" and its password under "pass"
     * @return true if the client key managers were loaded
     */
    public static synchronized boolean loadClientCertificate(Object arg) {
        // Returns false on any logged failure, leaving the previous key managers in place.
        boolean status = false;
        String password;
        InputStream certificateStream = null;
        try {
            // A non-LuaTable argument throws ClassCastException. A pass that is not a String, or a
            // cert that is neither RawBytes nor a String, throws LuaError.
            LuaTable t = (LuaTable) arg;
            Object certificateData = t.map.get("cert");
            Object passwordObj = t.map.get("pass");
            if (passwordObj instanceof String) {
                password = String.valueOf(passwordObj);
            } else {
                KonyApplication.getLogger().log(0, TAG, "Invalid argument type pass for kony.net.loadClientCertificate()");
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.net.loadClientCertificate() method");
            }
            // Raw bytes are read as they are, while a String cert is Base64-decoded first.
            if (certificateData instanceof RawBytes) {
                KonyApplication.getLogger().log(0, TAG, "loadClientCertificate cert is of type rawbytes:");
                RawBytes certificateBytes = (RawBytes) certificateData;
                certificateStream = certificateBytes.openInputStream2();
            } else if (certificateData instanceof String) {
                KonyApplication.getLogger().log(0, TAG, "loadClientCertificate cert is of type string:");
                String certificateText = (String) certificateData;
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64Coder.decode(certificateText));
                certificateStream = byteArrayInputStream;
            } else {
                KonyApplication.getLogger().log(0, TAG, "Invalid argument type cert for kony.net.loadClientCertificate()");
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.net.loadClientCertificate() method");
            }
            // A null stream leaves the current key managers and returns false.
            if (certificateStream != null) {
                // The same password opens the PKCS12 store and recovers its private key, so the
                // two must match.
                KeyStore keyStore = KeyStore.getInstance("pkcs12");
                keyStore.load(certificateStream, password.toCharArray());
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keyStore, password.toCharArray());
                // Replaced only after every earlier step has succeeded, so a failed load never
                // clears a working client certificate.
                keyManagers = keyManagerFactory.getKeyManagers();
                status = true;
            }
        } catch (IOException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        } catch (KeyStoreException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        } catch (NoSuchAlgorithmException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        } catch (CertificateException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        } catch (UnrecoverableKeyException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        } finally {
            CommonUtil.closeQuietly(certificateStream);
        }
        return status;
    }

}
