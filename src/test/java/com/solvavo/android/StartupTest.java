/*
 * Starts the app through AppDriver before every test and waits until the greeting label is laid
 * out. Each test then checks what a user or a script sees: taps, a device turn, the back key, a
 * fading form, exit and restart, unknown calls, and every library that LazyLibrary lists being
 * reached from script. Widgets are found by tag, which holds their id. Log lines are matched by
 * substring, so checks depend on exact wording in the app's log messages.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.libintf.Library;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The app as the start command runs it: the launcher activity, the VM and LazyLibrary's libraries,
 * with the example app's scripts (examples/hello) and the app that touches every library
 * (examples/namespaces).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartupTest {
    /**
     * Set anew by startApp before every test.
     */
    private bocmyagentmobile activity;

    /** The example app with no BUILD line; a wrapper app reads its properties from its data folder. */
    public static class NoBuildLine extends KonyApplication {
        @Override
        public void onCreate() {
            // The properties go in before super.onCreate runs. They have no BUILD line, so the
            // start that follows sees none.
            try (FileWriter out = new FileWriter(new File(getFilesDir(), "application.properties"))) {
                out.write("AppMode=wrapper\nEnableIdForAutomation=true\nAppID=hello\n");
            } catch (java.io.IOException e) {
                // A failed write fails the test at once rather than letting the app start without
                // its properties.
                throw new AssertionError(e);
            }
            KonyMain.setAppMode(3);
            super.onCreate();
        }
    }

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        // Every test begins only once lblHello has a width, not merely once it is in the tree.
        AppDriver.idleUntil(() -> shown("lblHello"));
    }

    private TextView view(String id) {
        return (TextView) activity.getWindow().getDecorView().findViewWithTag(id);
    }

    private boolean shown(String id) {
        // A width above 0 means the view has been laid out. A view that is in the tree but not yet
        // measured counts as not shown.
        return view(id) != null && view(id).getWidth() > 0;
    }

    private static List<String> logged(String prefix) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Each match is cut to begin at the prefix, so any text before it in the message does
            // not affect the equality checks. An item gives one line even if the prefix appears
            // twice.
            int at = item.msg.indexOf(prefix);
            if (at >= 0) {
                lines.add(item.msg.substring(at));
            }
        }
        return lines;
    }

    @Test
    public void theExampleShowsItsFormAndATapChangesTheGreetingWhichStaysWhenTheDeviceTurns() throws Exception {
        // One tap changes the greeting and the counter text. The store then holds 1.0, because
        // script numbers come back as Double.
        assertEquals("Hello, VOLT MX", view("lblHello").getText().toString());
        assertEquals("Hello from android", view("lblDevice").getText().toString());
        AppDriver.tap(activity.getWindow().getDecorView(), view("btnHello"));
        AppDriver.idleUntil(() -> view("lblDevice").getText().toString().startsWith("Tapped"));
        assertEquals("Goodbye, Volt MX!", view("lblHello").getText().toString());
        assertEquals("Tapped 1 time", view("lblDevice").getText().toString());
        assertEquals(1.0, AppDriver.eval("voltmx.store.getItem('taps')"));

        // The activity takes the turn itself: the same one shows the form, and it still answers.
        RuntimeEnvironment.setQualifiers("+land");
        // After the turn the wait uses the button's width, which passes 600 px only once the form
        // has been laid out again in landscape. The controller must still hold the same activity.
        AppDriver.controller.configurationChange();
        AppDriver.idleUntil(() -> view("btnHello").getWidth() > 600);
        assertEquals(activity, AppDriver.controller.get());
        assertEquals("Goodbye, Volt MX!", view("lblHello").getText().toString());
        assertEquals("Tapped 1 time", view("lblDevice").getText().toString());
        // A second tap after the turn shows that the script's count survived the turn: the counter
        // reads 2 and uses the plural.
        AppDriver.tap(activity.getWindow().getDecorView(), view("btnHello"));
        AppDriver.idleUntil(() -> view("lblDevice").getText().toString().equals("Tapped 2 times"));
        assertEquals("Tapped 2 times", view("lblDevice").getText().toString());
    }

    @Test
    public void everyLibraryAnswersAScriptStartedThisWay() throws Exception {
        File app = new File("examples/namespaces");
        String[] files = app.list((dir, name) -> name.endsWith(".js"));
        // Sorting makes the scripts run in name order on every file system.
        Arrays.sort(files);
        for (String file : files) {
            String text = new String(Files.readAllBytes(new File(app, file).toPath()), StandardCharsets.UTF_8);
            // Each script runs on the VM thread. The file name is the failure message if runScript
            // returns false.
            assertTrue(file, AppDriver.onVmThread(() -> KonyMain.getJsVm().runScript(file, text, (n, s, e) -> { })));
        }
        TreeSet<String> touched = new TreeSet<>();
        // Lines of the form "touched <name>: …" give the names of the libraries the scripts
        // reached. That set must equal LazyLibrary's keys exactly, with none missing and none
        // extra.
        for (String line : logged("touched ")) {
            touched.add(line.substring("touched ".length(), line.indexOf(':')));
        }
        Map<String, Object> libraries = LazyLibrary.getLibraries();
        assertEquals(new TreeSet<>(libraries.keySet()), touched);
        // Exactly one summary line is expected, and exactly one line each for global and
        // DOMDocument, with the counts given.
        assertEquals(Arrays.asList("Touched 82 libraries"), logged("Touched "));
        assertEquals(Arrays.asList("touched global: 42"), logged("touched global"));
        assertEquals(Arrays.asList("touched DOMDocument: 2"), logged("touched DOMDocument"));
        // Each library stands at the namespace that it gives, now that it is built.
        for (Map.Entry<String, Object> entry : libraries.entrySet()) {
            String namespace = ((Library) entry.getValue()).getNameSpace();
            // Libraries with no namespace, and the four keys listed here, are left out of the
            // typeof check.
            if (namespace != null && !namespace.isEmpty() && !Arrays.asList("image", "Image", "Media", "Record").contains(entry.getKey())) {
                assertEquals(entry.getKey(), "function", AppDriver.eval("typeof " + namespace));
            }
        }
    }

    @Test
    @Config(application = NoBuildLine.class)
    public void anAppWithoutABuildLineStartsAsAReleaseBuild() throws Exception {
        // @Before has waited for the form; the build is not a debug one.
        assertEquals("Hello, VOLT MX", view("lblHello").getText().toString());
        // debugMode being false shows that a missing BUILD line is taken as a release build.
        assertFalse(KonyMain.debugMode);
    }

    @Test
    public void theBackKeyReturnsToTheFormShownBefore() throws Exception {
        // A second form is built and shown from script. Once it is laid out, the greeting form's
        // label must be gone from the window.
        assertTrue(AppDriver.run("var frmTwo = new voltmx.ui.Form2({id: 'frmTwo', skin: 'slForm'}, {}, {});\n"
                + "frmTwo.add(new voltmx.ui.Label({id: 'lblTwo', text: 'Two', left: '0dp', top: '0dp', width: '100dp', height: '30dp'}, {}, {}));\n"
                + "frmTwo.show();"));
        AppDriver.idleUntil(() -> shown("lblTwo"));
        assertTrue(view("lblHello") == null);
        // The first back press returns to the greeting form and leaves the activity running.
        activity.onBackPressed();
        AppDriver.idleUntil(() -> shown("lblHello"));
        assertTrue(view("lblTwo") == null);
        assertFalse(activity.isFinishing());
        // With no form before it, the key leaves the app.
        activity.onBackPressed();
        AppDriver.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFormWithATransitionFadesInAndTheOldFormGoesWhenItEnds() throws Exception {
        assertTrue(AppDriver.run("var frmFade = new voltmx.ui.Form2({id: 'frmFade', skin: 'slForm',"
                + " inTransitionConfig: {formTransition: 'Fade'}}, {}, {});\n"
                + "frmFade.add(new voltmx.ui.Label({id: 'lblFade', text: 'Fade', left: '0dp', top: '0dp', width: '100dp', height: '30dp'}, {}, {}));\n"
                + "frmFade.show();"));
        KonyMain main = activity;
        // The wait ends when the new label is in the tree and animatingForm has been cleared,
        // which happens when the fade is over.
        AppDriver.idleUntil(() -> view("lblFade") != null && main.animatingForm == null);
        // The new form came in over the old one in the activity's root; when the transition ended,
        // the old form's view was taken away.
        assertTrue(main.rootLayout.getParent() != null);
        // A single child left in rootLayout means the old form's view was removed.
        // navigationLocked must be released once the transition is over.
        assertEquals(1, main.rootLayout.getChildCount());
        assertTrue(main.rootLayout.getChildAt(0).findViewWithTag("lblFade") != null);
        assertTrue(view("lblHello") == null);
        assertFalse(main.navigationLocked);
    }

    @Test
    public void exitEndsTheAppAndItsScriptsRunAgainInANewContext() throws Exception {
        assertTrue(AppDriver.run("voltmx.global.set('kept', 'yes'); var before = 1;"));
        // The count is taken before exit, so the check below needs exactly one more disposal
        // whatever was logged before.
        int disposed = logged("VM context disposed").size();
        assertTrue(AppDriver.run("voltmx.application.exit();"));
        // The wait needs both the restart log line and bytecodeLoadState 1, so the evals below run
        // in the new context.
        AppDriver.idleUntil(() -> logged("Running the app's scripts again").size() == 1 && KonyMain.bytecodeLoadState == 1);
        assertTrue(activity.isFinishing());
        assertEquals(disposed + 1, logged("VM context disposed").size());
        assertEquals(Arrays.asList("Running the app's scripts again"), logged("Running the app's scripts again"));
        // The new context has the app's scripts and the libraries, but nothing of the old run.
        assertEquals("Hello, VOLT MX", AppDriver.eval("greeting"));
        // Plain vars and values kept in voltmx.global are gone. greeting and the locale are set
        // again by the app's scripts in the new context.
        assertEquals("undefined", AppDriver.eval("typeof before"));
        assertEquals("undefined", AppDriver.eval("typeof voltmx.global.get('kept')"));
        assertEquals("en", AppDriver.eval("voltmx.i18n.getCurrentLocale().substring(0, 2)"));
    }

    @Test
    public void unknownMethodsAndLibrariesGiveWhatTheLibraryAndTheVmGive() throws Exception {
        // A library that lists its methods has no other; one that lists none takes any name.
        assertEquals("TypeError undefined", AppDriver.eval("(function () { try { voltmx.location.fly(); return 'no error'; }"
                + " catch (e) { return e.name + ' ' + typeof voltmx.location.fly; } })()"));
        assertEquals("undefined", AppDriver.eval("typeof voltmx.global.fly()"));
        // A namespace that no library gives also throws a TypeError, because voltmx.nowhere is
        // undefined and fly is read from it.
        assertEquals("TypeError undefined", AppDriver.eval("(function () { try { voltmx.nowhere.fly(); return 'no error'; }"
                + " catch (e) { return e.name + ' ' + typeof voltmx.nowhere; } })()"));
    }
}
