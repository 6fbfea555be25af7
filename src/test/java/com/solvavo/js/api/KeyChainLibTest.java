/*
 * Calls the keychain functions from script and checks the stored form in the app's shared
 * preferences. The second test checks the numeric codes returned for wrong arguments and for a
 * value one character over the accepted length. The key store provider must be registered before
 * the app starts.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.stubs.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Security;

/** The keychain namespace as a script calls it: strings kept RSA-encrypted in the app's preferences. */
@RunWith(RobolectricTestRunner.class)
public class KeyChainLibTest {
    @Before
    public void startApp() throws Exception {
        // Adds AndroidKeyStoreProvider to the JVM's security providers before startup, so the
        // keychain's key store lookups find it.
        Security.addProvider(new AndroidKeyStoreProvider());
        AppDriver.startApp();
    }

    /** The only test that reaches the preferences: KeyChainManager keeps the first test's file for the process. */
    @Test
    public void savesRetrievesAndRemoves() throws Exception {
        // Joining 246 empty slots gives 245 'x' characters, the longest value the save accepts;
        // 246 characters is refused in the other test.
        assertTrue(AppDriver.run("var longest = new Array(246).join('x');\n"
                + "var saved = [keychain.save({identifier: 'pin', securedata: '12\\u00e934'}), keychain.save({identifier: 'longest', securedata: longest})];\n"
                + "var item = keychain.retrieve({identifier: 'pin'});\n"
                + "var kept = keychain.retrieve({identifier: 'longest'}).securedata === longest;"));
        assertEquals("0,0", AppDriver.eval("saved.join()"));
        assertEquals("pin 12\u00e934", AppDriver.eval("item.identifier + ' ' + item.securedata"));
        assertEquals(true, AppDriver.eval("kept"));
        Context context = KonyMain.getAppContext();
        // The preferences file name is the decimal hashCode of the package name followed by
        // "KonyKeychain".
        SharedPreferences prefs = context.getSharedPreferences("" + (context.getPackageName() + "KonyKeychain").hashCode(), 0);
        assertFalse(prefs.getString("pin", "").isEmpty());
        // The stored entry exists, but the plain value appears nowhere in the preferences.
        assertFalse(prefs.getAll().toString().contains("12\u00e934"));

        assertTrue(AppDriver.run("var removed = keychain.remove({identifier: 'pin'});\n"
                + "var gone = keychain.retrieve({identifier: 'pin'});\n"
                + "var again = keychain.remove({identifier: 'pin'});"));
        assertEquals(0.0, AppDriver.eval("removed"));
        assertEquals(true, AppDriver.eval("gone.securedata === undefined"));
        // Removing an identifier that is already gone returns -25300.
        assertEquals(-25300.0, AppDriver.eval("again"));
    }

    @Test
    public void wrongCallsGiveTheirCodes() throws Exception {
        assertTrue(AppDriver.run("var tooLong = new Array(247).join('x');\n"
                + "var codes = [keychain.save(), keychain.save({identifier: 'a'}), keychain.save({identifier: 5, securedata: 'x'}),\n"
                + "  keychain.retrieve('a'), keychain.remove({}), keychain.save({identifier: 'long', securedata: tooLong})];"));
        // Trace: no argument, missing securedata, a numeric identifier, a string argument and an
        // empty object each give -50; a 246-character value gives -25311.
        assertEquals("-50,-50,-50,-50,-50,-25311", AppDriver.eval("codes.join()"));
    }
}
