/*
 * Exercises _kony.mvc and master registration from script: FORMS builds two forms, each holding a
 * label tagged with its id and logging its own onDestroy. Tests show and destroy the forms through
 * mvc, look up the labels by tag in the activity's window and read the log. Other tests call
 * setAppLevelWidget and registerMaster with good and bad arguments and read back the returned
 * number or the thrown code.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ApiHost;
import com.solvavo.api.ui.UserWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.media.FlexLayout2;

/**
 * The mvc namespace (_kony.mvc), which the app's MVC scripts call to show and destroy forms, and
 * user widgets (masters) whose controllers those scripts make.
 */
@RunWith(RobolectricTestRunner.class)
public class MvcTest {
    /**
     * Each label's id is 'lbl' plus its form's id, which is the tag view() searches for.
     */
    private static final String FORMS = "var log = [];\n"
            + "function form(id) {\n"
            + "  var f = new voltmx.ui.Form2({id: id, onDestroy: function () { log.push(id + '.onDestroy'); }}, {}, {});\n"
            + "  f.add(new voltmx.ui.Label({id: 'lbl' + id, text: id, left: '0dp', top: '0dp', width: '100dp', height: '20dp'}, {}, {}));\n"
            + "  return f;\n"
            + "}\n"
            + "var one = form('One'), two = form('Two');\n";

    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
    }

    private View view(String id) {
        // Searches the whole window, so a label is null once its form is no longer shown.
        return activity.getWindow().getDecorView().findViewWithTag(id);
    }

    private static Object code(String call) throws Exception {
        // Wraps the call so a thrown error gives 'thrown ' plus its code and a returned value
        // comes back as is; script numbers arrive as Double.
        return AppDriver.eval("(function () { try { return " + call + "; } catch (e) { return 'thrown ' + e.code; } })()");
    }

    @Test
    public void formsShowAndAreDestroyedThroughMvc() throws Exception {
        assertTrue(AppDriver.run(FORMS + "_kony.mvc.showForm(one);"));
        AppDriver.idleUntil(() -> view("lblOne") != null);
        // Showing Two and then destroying One removes One's label and runs only One's onDestroy.
        assertTrue(AppDriver.run("_kony.mvc.showForm(two); _kony.mvc.destroyForm(one);"));
        AppDriver.idleUntil(() -> view("lblTwo") != null);
        assertTrue(view("lblOne") == null);
        assertEquals("One.onDestroy", AppDriver.eval("log.join()"));
    }

    @Test
    public void theAppLevelWidgetIsSetOrRefusedWithItsCode() throws Exception {
        assertTrue(AppDriver.run("var bar = new voltmx.ui.FlexContainer({id: 'bar', left: '0dp', top: '0dp', width: '100%',"
                + " height: '40dp'}, {}, {});"));
        // Bad input makes setAppLevelWidget return a code: 8001 with no argument, 8002 for a
        // string, 8003 for a config with a type field.
        assertEquals(8001.0, code("_kony.mvc.setAppLevelWidget()"));
        assertEquals(8002.0, code("_kony.mvc.setAppLevelWidget('bar')"));
        assertEquals(8003.0, code("_kony.mvc.setAppLevelWidget({type: 1, container: 'bar'})"));
        // A container given as an id string throws 101 rather than returning a code.
        assertEquals("thrown 101", code("_kony.mvc.setAppLevelWidget({container: 'bar'})"));
        // A config whose container is the widget itself returns 8000 and makes it the app-level
        // widget, marked as such.
        assertEquals(8000.0, code("_kony.mvc.setAppLevelWidget({container: bar})"));
        assertSame(AppDriver.eval("bar"), KonyMain.appLevelWidget);
        assertTrue(KonyMain.appLevelWidget.isFromAppLevelWidget);
        // appLevelWidget is static, so it is cleared for later tests.
        KonyMain.appLevelWidget = null;
    }

    @Test
    public void aRegisteredMasterMakesUserWidgetsThroughItsController() throws Exception {
        // The controller hooks are replaced so the test sees the name and id passed in; the master
        // controller returns a plain FlexContainer.
        assertTrue(AppDriver.run("var made = [];\n"
                + "_kony.mvc.initializeMasterController = function (name, id, args) {\n"
                + "  made.push(name + ':' + id);\n"
                + "  return new voltmx.ui.FlexContainer({id: id, left: '0dp', top: '0dp', width: '100dp', height: '50dp'}, {}, {});\n"
                + "};\n"
                + "_kony.mvc.initializeSubViewController = function (w) { made.push('view ' + w.id); return w; };"));
        assertTrue(AppDriver.run("voltmx.application.registerMaster({namespace: 'com.acme', classname: 'Badge',"
                + " name: 'com.acme.Badge'});"));
        assertTrue(AppDriver.run("var badge = new com.acme.Badge({id: 'badge1'}, {}, {}); badge.setVisibility(false);"));
        // The master controller runs first with name and id, then the sub-view controller with the
        // widget it returned.
        assertEquals("com.acme.Badge:badge1,view badge1", AppDriver.eval("made.join()"));
        UserWidget badge = (UserWidget) AppDriver.eval("badge");
        // setVisibility reaches the native widget asynchronously, so this waits for its isVisible
        // entry to become false.
        AppDriver.idleUntil(() -> Boolean.FALSE.equals(badge.widget.getTable("isVisible")));
        assertEquals(Boolean.FALSE, badge.widget.getTable("isVisible"));
        // The user widget's native view is the FlexContainer's, a FlexLayout2.
        assertTrue(badge.widget instanceof FlexLayout2);

        // A key is registered once.
        assertEquals("thrown 103", code("voltmx.application.registerMaster({namespace: 'com.acme', classname: 'Badge',"
                + " name: 'com.acme.Badge'})"));
    }
}
