/*
 * Runs the safetynet script namespace through AppDriver in a Robolectric app where SafetyNet's
 * service is absent. Before each test, startApp boots the app and defines script globals that the
 * tests share. results collects callback outcomes, ok and fail push into it, and code calls a
 * function and returns the code of what it throws, or 'none'. One test checks that every
 * asynchronous check ends in its failure callback. The other checks that each wrong argument list
 * throws its own code.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The safetynet namespace as a script uses it, on a device without SafetyNet's service. */
@RunWith(RobolectricTestRunner.class)
public class SafetyNetLibTest {
    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
        // A fresh app starts for each test, so the helpers are defined again every time and
        // results starts empty.
        assertTrue(AppDriver.run("var results = [];\n"
                + "function ok(value) { results.push('ok ' + value); }\n"
                + "function fail(code, message) { results.push(code + ' ' + message); }\n"
                + "function code(f) { try { f(); return 'none'; } catch (e) { return e.code; } }"));
    }

    @Test
    public void checksReachTheFailureCallbackWithTheServicesStatus() throws Exception {
        assertTrue(AppDriver.run("kony.safetynet.attest('api-key', 'nonce-1', ok, fail);\n"
                + "kony.safetynet.isVerifyAppsEnabled(ok, fail);\n"
                + "kony.safetynet.enableVerifyApps(ok, fail);\n"
                + "kony.safetynet.listHarmfulApps(ok, fail);"));
        // The callbacks arrive later, so the test waits for all four entries; script numbers come
        // back as Double, hence the cast.
        AppDriver.idleUntil(() -> (Double) AppDriver.eval("results.length") >= 4);
        // fail pushes code + ' ' + message, so the code is 17 and the message itself starts with
        // "17: "; all four checks must give this same entry.
        String failure = "17 17: API: SafetyNet.API is not available on this device.";
        assertEquals(failure + " | " + failure + " | " + failure + " | " + failure, AppDriver.eval("results.join(' | ')"));
    }

    @Test
    public void wrongArgumentsThrowTheirCodes() throws Exception {
        // The codes run 100 to 111 in call order, so each misuse gets its own code: a missing
        // failure callback, a non-string key or nonce, a non-function callback, and so on; a call
        // that threw nothing would show 'none' in its place.
        assertEquals("100 101 102 103 104 105 106 107 108 109 110 111", AppDriver.eval("["
                + "code(function () { kony.safetynet.attest('api-key', 'nonce', ok); }),"
                + " code(function () { kony.safetynet.attest(1, 'nonce', ok, fail); }),"
                + " code(function () { kony.safetynet.attest('api-key', 2, ok, fail); }),"
                + " code(function () { kony.safetynet.attest('api-key', 'nonce', 'ok', fail); }),"
                + " code(function () { kony.safetynet.attest('api-key', 'nonce', ok, {}); }),"
                + " code(function () { kony.safetynet.isVerifyAppsEnabled(); }),"
                + " code(function () { kony.safetynet.isVerifyAppsEnabled(1, fail); }),"
                + " code(function () { kony.safetynet.enableVerifyApps(); }),"
                + " code(function () { kony.safetynet.enableVerifyApps('ok', fail); }),"
                + " code(function () { kony.safetynet.listHarmfulApps(ok); }),"
                + " code(function () { kony.safetynet.listHarmfulApps(1, fail); }),"
                + " code(function () { kony.safetynet.listHarmfulApps(ok, 2); })].join(' ')"));
    }
}
