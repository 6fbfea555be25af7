/*
 * Checks the script's key-value store: items set from script are counted, listed by key, read back
 * and removed. A LocalStorageStore built in Java after the library's delegate is cleared still
 * reads them, until clear empties the store. A second test checks the codes that wrong calls
 * throw.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.LocalStorageLib;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** voltmx.store as a script uses it, on the store's file in the app's private files. */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageStoreTest {
    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
    }

    @Test
    public void itemsAreKeptAndOutlastTheVm() throws Exception {
        assertTrue(AppDriver.run("voltmx.store.setItem('user', {name: 'Ann'});\n"
                + "voltmx.store.setItem('visits', 3);\n"
                + "voltmx.store.setItem('gone', 'x');\n"
                + "voltmx.store.removeItem('gone');"));
        // Three items set and one removed leave 2.
        assertEquals(2.0, AppDriver.eval("voltmx.store.length()"));
        // Keys come back in the order the items were set.
        assertEquals("user,visits", AppDriver.eval("voltmx.store.key(0) + ',' + voltmx.store.key(1)"));
        assertEquals("Ann", AppDriver.eval("voltmx.store.getItem('user').name"));
        // A removed item and a key index past the end both give null.
        assertEquals(true, AppDriver.eval("voltmx.store.getItem('gone') === null && voltmx.store.key(2) === null"));

        // A store made after a restart reads the same items from the device.
        LocalStorageLib.storageDelegate = null;
        // execute takes a method name and its arguments and returns an array of results; an object
        // item comes back as a LuaTable, read with getTable.
        Object[] user = new LocalStorageStore().execute("getItem", new Object[]{"user"});
        assertEquals("Ann", ((LuaTable) user[0]).getTable("name"));
        // The script's store still reads the number, as 3.0 since script numbers are doubles.
        assertEquals(3.0, AppDriver.eval("voltmx.store.getItem('visits')"));

        assertTrue(AppDriver.run("voltmx.store.clear();"));
        // After the script's clear, a new store also counts 0 items.
        assertEquals(0.0, new LocalStorageStore().execute("length", new Object[0])[0]);
    }

    @Test
    public void wrongCallsGiveTheirCodes() throws Exception {
        // In order: getItem with no key 100, a numeric key 101, a function as the value 101, a
        // string index to key 101.
        assertEquals("100,101,101,101", AppDriver.eval("(function () {\n"
                + "  var codes = [];\n"
                + "  function attempt(f) { try { f(); codes.push('ok'); } catch (e) { codes.push(e.code); } }\n"
                + "  attempt(function () { voltmx.store.getItem(); });\n"
                + "  attempt(function () { voltmx.store.setItem(5, 'x'); });\n"
                + "  attempt(function () { voltmx.store.setItem('f', function () {}); });\n"
                + "  attempt(function () { voltmx.store.key('first'); });\n"
                + "  return codes.join(',');\n"
                + "})()"));
    }
}
