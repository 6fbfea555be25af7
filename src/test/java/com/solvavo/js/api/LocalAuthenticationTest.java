/*
 * Drives voltmx.localAuthentication from script: the setup defines helpers that wrap the status
 * query and authenticate, and a report callback that appends each outcome to the results array.
 * Each test sets the shadow biometric manager and keyguard, runs script through AppDriver, then
 * steps the shadow biometric prompt by hand. Callbacks and prompts arrive through the main looper,
 * so the helpers idle it until a prompt exists or enough results have landed before asserting.
 * Outcomes are compared as the strings the script builds.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * voltmx.localAuthentication as a script uses it: the status of an authentication mode comes from
 * the device's biometric manager or lock screen; authenticate shows the system's biometric prompt,
 * whose outcome reaches the script's callback as a status code.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAuthenticationTest {
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        // report writes the status, the message and, only when details carry one, the
        // authenticationType; authenticate always uses mode 0 and the same prompt texts, and the
        // prompt test reads promptMessage back as the title.
        assertTrue(AppDriver.run("var results = [];\n"
                + "function report(status, message, details) { results.push(status + ' ' + message"
                + " + (details && details.authenticationType ? ' ' + details.authenticationType : '')); }\n"
                + "function status() { return voltmx.localAuthentication.getStatusForAuthenticationMode.apply(null, arguments); }\n"
                + "function authenticate() { voltmx.localAuthentication.authenticate(0, report,"
                + " {promptMessage: 'Sign in', negativeButtonText: 'Not now'}); }"));
    }

    private ShadowBiometricManager biometrics() {
        // The started activity's biometric manager, seen through its shadow so a test can set
        // whether it can authenticate.
        return Shadow.extract(activity.getSystemService(BiometricManager.class));
    }

    /**
     * The value of an expression that calls the library: the library waits for the main thread,
     * so the script runs while the test idles the main looper.
     */
    private static Object answer(String expression) throws Exception {
        // Storing the value in a script global lets eval read it once run returns; a failed run
        // fails the test here rather than at the comparison.
        assertTrue(AppDriver.run("var answer = " + expression + ";"));
        return AppDriver.eval("answer");
    }

    private Object results(int count) throws Exception {
        // Script numbers come back as Double, hence the cast; idling until at least count
        // callbacks exist lets asynchronous delivery finish, and the joined string catches any
        // extra result.
        AppDriver.idleUntil(() -> (Double) AppDriver.eval("results.length") >= count);
        return AppDriver.eval("results.join(', ')");
    }

    private void promptShown() throws Exception {
        // The prompt appears only after the script's call returns, so this idles for it; the
        // assert repeats the check so the test fails here if no prompt appeared.
        AppDriver.idleUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void theStatusOfAModeComesFromTheDevice() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // With neither biometrics nor a secure lock screen, mode 0 gives 5008 and mode 1 gives
        // 5005.
        biometrics().setCanAuthenticate(false);
        shadowOf(keyguard).setIsDeviceSecure(false);
        assertEquals("5008 5005", answer("[status(0), status(1)].join(' ')"));
        biometrics().setCanAuthenticate(true);
        // With both available, modes 0 and 1 report 5000, also when mode 0 lists authenticators
        // the module knows.
        shadowOf(keyguard).setIsDeviceSecure(true);
        // An authenticator the module does not know makes the status 5015 (unsupported).
        assertEquals("5000 5000 5000 5015", answer("[status(0), status(0, {authenticators: [4, 6]}), status(1),"
                + " status(0, {authenticators: [7]})].join(' ')"));
    }

    @Test
    public void thePromptsOutcomeReachesTheCallback() throws Exception {
        biometrics().setCanAuthenticate(true);
        assertTrue(AppDriver.run("authenticate();"));
        promptShown();
        assertEquals("Sign in", ShadowBiometricPrompt.getCurrentPrompt().getTitle().toString());
        // Completing the session delivers one callback whose status is 5000.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals("5000 Authentication Success", results(1));

        assertTrue(AppDriver.run("authenticate();"));
        promptShown();
        // A rejected finger leaves the prompt up; a lockout ends it.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        // results keeps every earlier callback, so the first session's success leads; the rejected
        // finger adds 5001 and the lockout adds 5009 with the error text as its message.
        assertEquals("5000 Authentication Success, 5001 Authentication Failed, 5009 Too many attempts", results(3));
    }

    @Test
    public void cancelAuthenticationClosesThePrompt() throws Exception {
        biometrics().setCanAuthenticate(true);
        assertTrue(AppDriver.run("authenticate();"));
        promptShown();
        // Only the first four characters, the status, are compared; the message is left unchecked.
        assertTrue(AppDriver.run("voltmx.localAuthentication.cancelAuthentication();"));
        assertEquals("5004", ((String) results(1)).substring(0, 4));
    }

    @Test
    public void scriptsForOlderRuntimesGetTheOlderModuleAndItsCodes() throws Exception {
        // platformVersion is a static field seen by later tests, so the finally puts back 9000
        // even when an assert fails.
        KonyMain.platformVersion = 8200;
        try {
            biometrics().setCanAuthenticate(false);
            assertEquals("5008", answer("'' + status(0)"));
            biometrics().setCanAuthenticate(true);
            assertTrue(AppDriver.run("authenticate();"));
            promptShown();
            // A user cancel ends the session and reaches the callback as 5002 with the error text
            // as message.
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled");
            // The first session has ended before the second starts.
            assertEquals("5002 Cancelled", results(1));
            // The ended prompt is kept so the wait below can tell the new session's prompt from
            // it.
            Object first = ShadowBiometricPrompt.getCurrentPrompt();
            assertTrue(AppDriver.run("authenticate();"));
            // getCurrentPrompt may still return the old prompt, so promptShown could return at
            // once; this waits for a different one.
            AppDriver.idleUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != first);
            // Under the older module a timeout reaches the callback as 5010.
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT, "Timed out");
            assertEquals("5002 Cancelled, 5010 Timed out", results(2));
        } finally {
            KonyMain.platformVersion = 9000;
        }
    }

    @Test
    public void wrongArgumentsThrowTheirCodes() throws Exception {
        // code returns the thrown error's code or 'none', so each 0 shows a throw with code 0: no
        // mode, mode 2, an empty authenticators list, no config, and a config without prompt
        // texts.
        assertTrue(AppDriver.run("function code(f) { try { f(); return 'none'; } catch (e) { return e.code; } }"));
        assertEquals("0 0 0 0 0", answer("[code(function () { status(); }),"
                + " code(function () { status(2); }),"
                + " code(function () { status(0, {authenticators: []}); }),"
                + " code(function () { voltmx.localAuthentication.authenticate(0, report); }),"
                + " code(function () { voltmx.localAuthentication.authenticate(0, report, {}); })].join(' ')"));
    }
}
