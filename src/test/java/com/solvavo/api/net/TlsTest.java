package com.solvavo.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.HttpRequestLib;
import com.solvavo.vm.LuaNil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

/**
 * The app's NetworkTrustConfig as HttpRequest meets it: "All" takes a self-signed server, "Allow
 * Pinned" takes only a server whose key is pinned for its host (the example app's
 * certs/public_keys.json) and that the platform trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class TlsTest {
    /** Sets the trust config as the app properties of a wrapper app do, and loads it as the start does. */
    private static void trustConfig(String config) throws Exception {
        // Written into the app's files directory, where the properties are read from.
        try (FileWriter out = new FileWriter(new File(KonyMain.getAppContext().getFilesDir(), "application.properties"))) {
            out.write("AppMode=wrapper\nNetworkTrustConfig=" + config + "\n");
        }
        KonyMain.setAppMode(3);
        // The trust config and the pin config are reloaded after the file is written, so the next
        // request uses the new setting.
        KonySslSocketFactory.loadConfig();
        PublicKeyPinningManager.loadPinConfig();
    }

    /** The body that a GET of the URL gives, or the code of its error event. */
    private static Object fetch(String url) throws Exception {
        assertTrue(AppDriver.run("var fetched = null, tls = new voltmx.HttpRequest();\n"
                + "tls.onload = function () { fetched = tls.responseText; };\n"
                + "tls.onerror = function (e) { fetched = e.code; };\n"
                + "tls.open('GET', '" + url + "');\n"
                + "tls.send();"));
        // fetched stays nil until onload sets the body or onerror sets the code, so either outcome
        // ends the wait.
        AppDriver.idleUntil(() -> AppDriver.eval("fetched") != LuaNil.nil);
        return AppDriver.eval("fetched");
    }

    @Test
    public void trustAllTakesAnyServerAndPinsDecideOtherwise() throws Exception {
        // The platform trusts server.p12's certificate, and not other.p12's.
        System.setProperty("javax.net.ssl.trustStore", new File(TlsTest.class.getResource("server.p12").toURI()).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        AppDriver.startApp();
        try (LocalServer pinned = new LocalServer("server.p12", "127.0.0.1");
             LocalServer pinnedToAnother = new LocalServer("server.p12", "127.0.0.2");
             LocalServer selfSigned = new LocalServer("other.p12", "127.0.0.1")) {
            pinned.on("/", (exchange, request) -> LocalServer.reply(exchange, 200, "pinned key"));
            pinnedToAnother.on("/", (exchange, request) -> LocalServer.reply(exchange, 200, "unpinned key"));
            selfSigned.on("/", (exchange, request) -> LocalServer.reply(exchange, 200, "self-signed"));

            trustConfig("All");
            assertEquals("self-signed", fetch(selfSigned.url("/")));

            trustConfig("Allow Pinned");
            assertEquals("pinned key", fetch(pinned.url("/")));
            // Refused under "Allow Pinned": the key is trusted but not pinned for this host, so
            // the error code is 1000.
            assertEquals(1000.0, fetch(pinnedToAnother.url("/")));
            assertEquals(1000.0, fetch(selfSigned.url("/")));
            assertEquals(0, pinnedToAnother.requests.size());
            assertEquals(1, selfSigned.requests.size());
        }
    }
}
