/*
 * Checks voltmx.net against Robolectric's shadow connectivity, telephony and permission handling,
 * plus a keystore provider the test registers. Network availability is read from whatever active
 * network the shadow ConnectivityManager holds. The mobile network type is reached through a
 * READ_PHONE_STATE request that the test answers. A PKCS#12 bundle built from a generated key is
 * passed to loadClientCertificate as Base64. Malformed calls are checked for code 100.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.telephony.TelephonyManager;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.stubs.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.util.Base64;

/** voltmx.net: the connectivity state, the mobile network type behind its permission, the client certificate. */
@RunWith(RobolectricTestRunner.class)
public class PhoneInfoLibTest {
    private bocmyagentmobile activity;

    @Before
    public void start() throws Exception {
        activity = AppDriver.startApp();
    }

    @Test
    public void networkOnAndOff() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) KonyMain.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a connected Wi-Fi network active, the answers are true for 3 and 2 but false for 1,
        // so the result depends on the argument as well as on the connection.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("true,true,false", AppDriver.eval("[voltmx.net.isNetworkAvailable(3), voltmx.net.isNetworkAvailable(2),"
                + " voltmx.net.isNetworkAvailable(1)].join()"));
        // A disconnected mobile network makes even 3 answer false.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(false, AppDriver.eval("voltmx.net.isNetworkAvailable(3)"));
        // With no active network at all, the Java method answers false instead of failing; this
        // case is checked directly, without the script.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(PhoneInfoLib.isNetworkAvailable(3));
    }

    @Test
    public void mobileNetworkTypeAsksForThePhoneState() throws Exception {
        TelephonyManager telephony = (TelephonyManager) KonyMain.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The granted call should report this type as 13, the value of
        // TelephonyManager.NETWORK_TYPE_LTE.
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(true, AppDriver.run("var got = [];\n"
                + "voltmx.net.getMobileNetworkType(function (status, type) { got.push(status + ' ' + type); });"));
        // The callback cannot run before the permission request is made, so the test first waits
        // for the request to appear on the activity.
        AppDriver.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // Answering denied through the activity makes the callback run once; its status and
        // missing type are checked in the final join.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AppDriver.idleUntil(() -> AppDriver.eval("got.length").equals(1.0));

        // With the permission already granted, the second call reports 50002 with the LTE type,
        // where the denied call reported 50001 and no type.
        shadowOf((Application) KonyMain.getAppContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(true, AppDriver.run("voltmx.net.getMobileNetworkType(function (status, type) { got.push(status + ' ' + type); });"));
        AppDriver.idleUntil(() -> AppDriver.eval("got.length").equals(2.0));
        assertEquals("50001 undefined,50002 13", AppDriver.eval("got.join()"));
    }

    @Test
    public void clientCertificateGoesToTheSocketFactory() throws Exception {
        // Registers a provider for the AndroidKeyStore type, so a key can be generated under the
        // alias client and read back as an entry with a certificate chain.
        Security.addProvider(new AndroidKeyStoreProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        generator.initialize(new KeyGenParameterSpec.Builder("client", KeyProperties.PURPOSE_SIGN).build());
        generator.generateKeyPair();
        KeyStore deviceStore = KeyStore.getInstance("AndroidKeyStore");
        deviceStore.load(null);
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) deviceStore.getEntry("client", null);
        // The key and its chain are copied into a PKCS#12 store protected by the password
        // "secret", and the store's bytes become the Base64 text passed as cert.
        KeyStore pkcs12 = KeyStore.getInstance("pkcs12");
        pkcs12.load(null, null);
        pkcs12.setKeyEntry("client", entry.getPrivateKey(), "secret".toCharArray(), entry.getCertificateChain());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        pkcs12.store(bytes, "secret".toCharArray());
        String cert = Base64.getEncoder().encodeToString(bytes.toByteArray());
        // The same bundle loads with its password and answers false with another, so a wrong
        // password comes back as a result instead of being thrown.
        assertEquals(true, AppDriver.eval("voltmx.net.loadClientCertificate({cert: '" + cert + "', pass: 'secret'})"));
        assertEquals(false, AppDriver.eval("voltmx.net.loadClientCertificate({cert: '" + cert + "', pass: 'wrong'})"));
    }

    @Test
    public void wrongCallsThrowCode100() throws Exception {
        // attempt records the thrown code or 'none'. A non-numeric network kind, kind 7, a missing
        // callback, a string instead of the certificate object, a numeric cert and a missing pass
        // each throw 100.
        assertEquals(true, AppDriver.run("var codes = [];\n"
                + "function attempt(f) { try { f(); codes.push('none'); } catch (e) { codes.push(e.code); } }\n"
                + "attempt(function () { voltmx.net.isNetworkAvailable('wifi'); });\n"
                + "attempt(function () { voltmx.net.isNetworkAvailable(7); });\n"
                + "attempt(function () { voltmx.net.getMobileNetworkType(); });\n"
                + "attempt(function () { voltmx.net.loadClientCertificate('cert'); });\n"
                + "attempt(function () { voltmx.net.loadClientCertificate({cert: 5, pass: 'p'}); });\n"
                + "attempt(function () { voltmx.net.loadClientCertificate({cert: 'AAAA'}); });"));
        assertEquals("100,100,100,100,100,100", AppDriver.eval("codes.join()"));
    }
}
