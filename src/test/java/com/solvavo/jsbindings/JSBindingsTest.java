/*
 * Runs on BindingsApplication, so startApp gives a VM where plug-in and SDK classes are bound
 * under their package names. One test checks what the bindings expose: declared methods only, Maps
 * as objects, and no runtime classes. The other checks the error codes and messages thrown by
 * wrong calls.
 */
package com.solvavo.jsbindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What scripts reach through the JS bindings (EnableJSBindings on), and how a wrong call fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BindingsApplication.class)
public class JSBindingsTest {
    @Before
    public void startApp() throws Exception {
        AppDriver.startApp();
    }

    @Test
    public void classesOfThePlugInAndSdkPackagesWithTheirOwnMethods() throws Exception {
        // Static methods are called on the class itself, and instances are made with new.
        assertTrue(AppDriver.run("var Logger = com.wellato.logger.Core.KonyJSFacade;\n"
                + "var scanner = new com.ixtebex.wspgooglescanner.WSPGoogleScanner();\n"
                + "Logger.setGlobalRequestParam('headers', 'X-Agent', 'a-7');\n"
                + "var params = Logger.getGlobalRequestParams('headers');"));
        // Only the methods the class declares, not those of its framework superclass (Activity).
        assertEquals("function", AppDriver.eval("typeof scanner.setOverlayTitle"));
        assertEquals("undefined", AppDriver.eval("typeof scanner.finish"));
        // A Map comes back as an object.
        assertEquals("a-7", AppDriver.eval("params['X-Agent']"));
        // The runtime's own classes are not bound.
        assertEquals("undefined", AppDriver.eval("typeof com.solvavo"));
    }

    @Test
    public void wrongCallsThrowTheirErrors() throws Exception {
        // attempt pushes 0 when a call goes through, and the error's code when it throws.
        assertTrue(AppDriver.run("var codes = [];\n"
                + "function attempt(f) { try { f(); codes.push(0); } catch (e) { codes.push(e.code); } }\n"
                + "attempt(function () { com.ixtebex.bocagenttesting.WSPToast.WSPToast.makeText('x'); });\n"
                + "attempt(function () { com.ixtebex.bocagenttesting.WSPToast.WSPToast.makeText(3, 2); });\n"
                + "attempt(function () { new com.wellato.logger.Core.KonyJSFacade('a', 'b'); });\n"
                + "attempt(function () { com.wellato.logger.Core.KonyJSFacade('a'); });\n"
                + "var message;\n"
                + "try { new com.wellato.logger.UserHelperClasses.NetworkPersistorConfig('ftp://logs'); }\n"
                + "catch (e) { codes.push(e.code); message = e.message; }"));
        // Each of the four wrong calls (a missing argument, a wrong argument type, an extra
        // constructor argument, and a constructor called without new) throws 100. The exception
        // thrown by the class's own constructor comes out as 1000.
        assertEquals("100,100,100,100,1000", AppDriver.eval("codes.join()"));
        // The constructor's own exception message reaches the script unchanged.
        assertEquals("Invalid log ingestion URL: ftp://logs", AppDriver.eval("message"));
    }
}
