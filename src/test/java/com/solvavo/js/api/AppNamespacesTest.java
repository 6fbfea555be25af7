/*
 * Runs the script namespaces that need only the runtime against the example app's files. Each test
 * starts the app, runs script through AppDriver and reads values back with eval, sometimes also
 * checking Java-side state such as the timer cache, the theme manager, the data store or the log.
 * Timer tests advance the paused main looper by hand and then evaluate a trivial script, so
 * callbacks queued on the VM thread have run before anything is read.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import persistence.DataStore;

/**
 * The app namespaces that stand on the runtime alone (timer, lang, i18n, theme, ds, modules,
 * worker, kony, global, automation), through their libraries as the VM reaches them, on the
 * example app's files.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNamespacesTest {
    private KonyJavaScriptVM vm;

    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
        vm = KonyMain.getJsVm();
    }

    /**
     * Seconds become milliseconds before idling: 0.5 gives 500 ms of main-looper time.
     */
    private static void passSeconds(double seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        // The timer's message runs its callback on the VM thread; this probe runs after it.
        AppDriver.eval("0");
    }

    @Test
    public void timersRunOnceOrUntilCancelled() throws Exception {
        // Over six half-second steps (3 s), 'once' fires at 1 s. 'tick' fires at 0.5, 1.0 and 1.5
        // s and cancels itself on the third run, so the later steps show it never runs again.
        assertTrue(AppDriver.run("var once = 0, ticks = 0;\n"
                + "voltmx.timer.schedule('once', function () { once++; }, 1, false);\n"
                + "voltmx.timer.schedule('tick', function () { if (++ticks == 3) voltmx.timer.cancel('tick'); }, 0.5, true);"));
        for (int i = 0; i < 6; i++) {
            passSeconds(0.5);
        }
        assertEquals(1.0, AppDriver.eval("once"));
        assertEquals(3.0, AppDriver.eval("ticks"));
        // Both the finished one-shot timer and the cancelled repeating one are gone from the
        // cache.
        assertTrue(ScriptCache.timers.isEmpty());

        // A callback that is not a function throws code 101.
        assertEquals(101.0, AppDriver.eval("(function () { try { voltmx.timer.schedule('t', 'not a function', 1); }"
                + " catch (e) { return e.code; } })()"));
    }

    @Test
    public void anUncaughtErrorGoesToTheAppsHandler() throws Exception {
        assertTrue(AppDriver.run("var caught = null;\n"
                + "voltmx.lang.setUncaughtExceptionHandler(function (e) { caught = e.message; });"));
        // The getter returns the registered handler as a VM Function object.
        assertTrue(AppDriver.eval("voltmx.lang.getUncaughtExceptionHandler()") instanceof com.solvavo.vm.Function);
        // run reports false for the thrown error, yet the handler still receives its message.
        assertFalse(AppDriver.run("throw new Error('lost');"));
        assertEquals("lost", AppDriver.eval("caught"));
    }

    @Test
    public void aScriptSwitchesTheLocaleAndTheTheme() throws Exception {
        // The en_US and fr_FR strings come from the app's bundled resources; the 'de' bundle
        // exists only because the script supplies it.
        assertTrue(AppDriver.run("voltmx.i18n.setCurrentLocale('en_US');\n"
                + "var before = voltmx.i18n.getLocalizedString('greeting');\n"
                + "voltmx.i18n.setCurrentLocale('fr_FR');\n"
                + "var after = voltmx.i18n.getLocalizedString('greeting');\n"
                + "voltmx.i18n.setResourceBundle({greeting: 'Hallo'}, 'de');\n"
                + "voltmx.i18n.setCurrentLocale('de');\n"
                + "var given = voltmx.i18n.getLocalizedString('greeting');"));
        assertEquals("Hello", AppDriver.eval("before"));
        assertEquals("Bonjour", AppDriver.eval("after"));
        assertEquals("Hallo", AppDriver.eval("given"));
        assertEquals("de", AppDriver.eval("voltmx.i18n.getCurrentLocale()"));

        // The label style's font colour under the default theme, kept to compare after the switch.
        int dayColour = ThemeManager.getThemeStyle("slLabel").getFontColor();
        assertEquals("default", AppDriver.eval("voltmx.theme.getCurrentTheme()"));
        assertEquals("default,night", AppDriver.eval("voltmx.theme.getAvailableThemes().join(',')"));
        assertEquals(true, AppDriver.eval("voltmx.theme.setCurrentTheme('night')"));
        assertEquals("night", AppDriver.eval("voltmx.theme.getCurrentTheme()"));
        assertTrue(dayColour != ThemeManager.getThemeStyle("slLabel").getFontColor());
        // An unknown theme name returns false and leaves the current theme unchanged.
        assertEquals(false, AppDriver.eval("voltmx.theme.setCurrentTheme('none')"));
        assertEquals("night", AppDriver.eval("voltmx.theme.getCurrentTheme()"));
    }

    @Test
    public void theDataStoreKeepsWhatAScriptWrites() throws Exception {
        // Writing null for 'gone' removes the key, so the later read returns null.
        assertTrue(AppDriver.run("voltmx.ds.write('user', {name: 'Ann', visits: 3});\n"
                + "voltmx.ds.write('gone', 'x');\n"
                + "voltmx.ds.write('gone', null);"));
        // Another store of the app, as after a restart, reads the same values.
        LuaTable user = (LuaTable) new DataStore(KonyMain.getAppContext()).read("user");
        assertEquals("Ann", user.getTable("name"));
        // The numeric field written as 3 reads back from script as the double 3.0.
        assertEquals(3.0, AppDriver.eval("voltmx.ds.read('user').visits"));
        assertEquals(null, new DataStore(KonyMain.getAppContext()).read("gone"));
    }

    @Test
    public void aModuleRunsAndAWorkerAnswers() throws Exception {
        // Loading returns true and defines the module's globals, so greetIn can be called
        // afterwards.
        assertEquals(true, AppDriver.eval("voltmx.modules.load('greetings')"));
        assertEquals("Bonjour", AppDriver.eval("greetIn('fr')"));
        // A module that doesn't exist throws code 605.
        assertEquals(605.0, AppDriver.eval("(function () { try { voltmx.modules.load('none'); }"
                + " catch (e) { return e.code; } })()"));

        assertTrue(AppDriver.run("var answers = [];\n"
                + "var worker = new voltmx.worker.WorkerThread('workers/square.js');\n"
                + "worker.onmessage = function (m) { answers.push(m.n + '^2=' + m.square); };\n"
                + "worker.postMessage({n: 7});"));
        // The worker's answer arrives asynchronously through onmessage, hence the wait for the
        // first entry.
        AppDriver.idleUntil(() -> AppDriver.eval("answers.length").equals(1.0));
        assertEquals("7^2=49", AppDriver.eval("answers[0]"));
        // A plain string reaches the worker's onmessage too: it answers, though a string has no n.
        assertTrue(AppDriver.run("worker.postMessage('seven');"));
        AppDriver.idleUntil(() -> AppDriver.eval("answers.length").equals(2.0));
        assertEquals("undefined^2=undefined", AppDriver.eval("answers[1]"));
        AppDriver.run("worker.terminate();");
    }

    @Test
    public void printGlobalsAndTheAutomationAddress() throws Exception {
        assertTrue(AppDriver.run("kony.print('hello', 42);\n"
                + "voltmx.global.set('count', 2);\n"
                + "voltmx.automation.setIPAddress('127.0.0.1');"));
        boolean printed = false;
        // Searches Robolectric's captured log for the printed arguments, which appear joined by a
        // space.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            printed |= item.msg.contains("hello 42");
        }
        assertTrue("print writes to the log", printed);
        assertEquals(2.0, AppDriver.eval("voltmx.global.get('count')"));
        assertEquals("127.0.0.1", AppDriver.eval("voltmx.automation.getIPAddress()"));
        // The widget classes under voltmx stay where they were when the root gets its library.
        assertEquals("function", AppDriver.eval("typeof kony.ui.Label"));
    }
}
