/*
 * Starts the example app with its own properties and checks that scripts reach no bound Java class
 * and no java global.
 */
package com.solvavo.jsbindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The example app, whose properties leave EnableJSBindings off: scripts reach no Java class. */
@RunWith(RobolectricTestRunner.class)
public class JSBindingsOffTest {
    @Test
    public void scriptsReachNoneOfTheBoundClasses() throws Exception {
        AppDriver.startApp();
        // Every attempt must fail by itself, so each is wrapped on its own and pushes its error's
        // name.
        assertTrue(AppDriver.run("var failures = [];\n"
                + "try { com.ixtebex.bocagenttesting.WSPToast.WSPToast.makeText('x', 2); } catch (e) { failures.push(e.name); }\n"
                + "try { new com.wellato.logger.Core.KonyJSFacade('app'); } catch (e) { failures.push(e.name); }\n"
                + "try { Packages.com.ixtebex.wspgooglescanner.WSPGoogleScanner; } catch (e) { failures.push(e.name); }"));
        assertEquals("ReferenceError,ReferenceError,ReferenceError", AppDriver.eval("failures.join()"));
        // Rhino's java global is missing too, so scripts cannot reach Java classes through it.
        assertEquals("undefined", AppDriver.eval("typeof java"));
    }
}
