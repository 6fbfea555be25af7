/*
 * Sends binary-data downloads from the app's script layer to local HTTPS servers and reads back
 * either the saved file path or the error code. The NetworkTrustConfig app property is changed
 * before each download. The platform trust store is pointed at server.p12 through system
 * properties before the app starts, and a second test checks host matching against the pins
 * directly on a handshake session.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyApplication;
import com.solvavo.api.net.LocalServer;
import com.solvavo.jsbindings.BindingsApplication;
import com.solvavo.vm.LuaNil;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URI;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * The SDK's TLS (KNYSSLSocketFactory, KNYPublicKeyPinningManager) as a binary download meets it,
 * by the app property NetworkTrustConfig: the platform's trust by default, any server with "All",
 * and with "Allow Pinned" only a server whose key the example app's certs/public_keys.json pins
 * for its host. Pinning, once configured on, stays on for the process (configure never turns it
 * off), so the trust modes are tried first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BindingsApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkTlsTest {
    /** The file path a download of the URL gives, or the code of its failure. */
    private static Object download(String trustConfig, String url) throws Exception {
        // Sets the trust mode in the app's shared properties just before the download that should
        // use it.
        KonyApplication.getAppProperties().setProperty("NetworkTrustConfig", trustConfig);
        // On success the script stores the file path in the global result, and on failure the
        // error code.
        assertTrue(AppDriver.run("var result = null;\n"
                + "com.wellato.binarydatamanager.ffi.BinaryDataFFI.getBinaryData({fileId: 'f1'}, false, {endpointUrl: '" + url + "'}, null, null,\n"
                + "  function (e) { result = e.FilePath; }, function (e) { result = e.Error.errorCode; }, {});"));
        // Waits until one of the callbacks has replaced the initial null.
        AppDriver.idleUntil(() -> AppDriver.eval("result") != LuaNil.nil);
        // Error codes come back as numbers, which is why the tests compare them with 6003.0.
        return AppDriver.eval("result");
    }

    /** The platform trusts server.p12's certificate, and not other.p12's. */
    private static void trustServerKey() throws Exception {
        // These standard properties feed the default SSLContext's trust store, so they are set
        // before the app starts.
        System.setProperty("javax.net.ssl.trustStore", new File(LocalServer.class.getResource("server.p12").toURI()).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /**
     * True when handlePinning accepts the session's key for the host, false when it throws
     * SSLException.
     */
    private static boolean pinned(SSLSession session, String host) throws Exception {
        try {
            new KNYPublicKeyPinningManager().handlePinning(host, session);
            return true;
        } catch (SSLException e) {
            return false;
        }
    }

    @Test
    public void trustConfigAndPinsDecideWhichServerIsTaken() throws Exception {
        trustServerKey();
        AppDriver.startApp();
        // Two servers share server.p12's key but listen on different addresses; the third serves
        // other.p12 on 127.0.0.1.
        try (LocalServer pinned = new LocalServer("server.p12", "127.0.0.1");
             LocalServer pinnedToAnother = new LocalServer("server.p12", "127.0.0.2");
             LocalServer selfSigned = new LocalServer("other.p12", "127.0.0.1")) {
            pinned.on("/", (exchange, request) -> LocalServer.reply(exchange, 200, "pinned key"));
            pinnedToAnother.on("/", (exchange, request) -> LocalServer.reply(exchange, 200, "unpinned key"));
            selfSigned.on("/", (exchange, request) -> LocalServer.reply(exchange, 200, "self-signed"));

            // Under "None" the platform's trust rejects other.p12, so the download fails with
            // 6003.
            assertEquals(6003.0, download("None", selfSigned.url("/")));
            assertTrue(String.valueOf(download("All", selfSigned.url("/"))).endsWith("binarydata/f1"));
            // Only the "All" download reached the server; the refused handshake before it sent no
            // request.
            assertEquals(1, selfSigned.requests.size());

            assertTrue(String.valueOf(download("Allow Pinned", pinned.url("/"))).endsWith("binarydata/f1"));
            assertEquals(6003.0, download("Allow Pinned", pinnedToAnother.url("/")));
            assertEquals(1, pinned.requests.size());
            assertEquals(0, pinnedToAnother.requests.size());
        }
    }

    @Test
    public void wildcardPinsCoverTheHostsOneLabelBelowTheirDomain() throws Exception {
        trustServerKey();
        AppDriver.startApp();
        Properties properties = new Properties();
        properties.setProperty("NetworkTrustConfig", "Allow Pinned");
        // Turns pinning on directly, without going through a download.
        KNYPublicKeyPinningManager.configure(properties);
        try (LocalServer server = new LocalServer("server.p12", "127.0.0.1")) {
            // The default SSLContext trusts server.p12 through the system properties, so the
            // handshake succeeds and its session carries the key to check against each host.
            SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket("127.0.0.1", URI.create(server.url("/")).getPort());
            socket.startHandshake();
            SSLSession session = socket.getSession();
            // "*.example.test" pins server.p12's key, "*.other.test" another key.
            assertTrue(pinned(session, "Files.Example.test"));
            // The bare domain is matched by its wildcard pin, along with the mixed-case host
            // above.
            assertTrue(pinned(session, "example.test"));
            // Two labels below the domain are not covered.
            assertFalse(pinned(session, "a.files.example.test"));
            assertFalse(pinned(session, "files.other.test"));
            // A host with no pin entry is refused as well.
            assertFalse(pinned(session, "files.unpinned.test"));
            socket.close();
        }
    }
}
