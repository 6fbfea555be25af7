/*
 * Runs the voltmx.application calls from script against a Robolectric activity. AppDriver runs or
 * evaluates the script, and the shadows of the activity, the application and the dialogs stand in
 * for the system. Through them the tests see started intents, answer permission and settings
 * requests, and inspect dialogs. Script numbers come back as Double. Error cases are read through
 * code as the thrown error's code. KonyMain.appLevelWidget is static, so the test that sets it
 * clears it before ending.
 */
package com.solvavo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;
import com.solvavo.js.api.FormJSLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Hashtable;

/** The application namespace (voltmx.application) as a script uses it. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
    }

    private static Object code(String call) throws Exception {
        // A call that returns yields 'no error'. A call that throws yields the error's code field.
        return AppDriver.eval("(function () { try { " + call + "; return 'no error'; } catch (e) { return e.code; } })()");
    }

    /** Answers the permission request as the system's dialog does, through the activity's result. */
    private void answer(int grant) {
        // Pops the dialog's pending intent and the names last requested. Every name gets the same
        // answer, so a two-name request answered with GRANTED grants both.
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, grant);
        // The result carries the names and results under the extras of the system's permission
        // dialog, as if the user had answered it.
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void openURLStartsTheViewIntent() throws Exception {
        // openURL must return 0.0 and start an ACTION_VIEW intent with the URL as its data.
        assertEquals(0.0, AppDriver.eval("voltmx.application.openURL('https://example.com/a')"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/a", started.getDataString());
    }

    @Test
    public void openURLAsyncTellsItsCallbackTheResult() throws Exception {
        assertTrue(AppDriver.run("var opened = null;\n"
                + "voltmx.application.openURLAsync({url: 'https://example.com/b', callback: function (r) { opened = r; }});"));
        // The callback runs later, so the wait polls until opened is set.
        AppDriver.idleUntil(() -> AppDriver.eval("opened") != null);
        // The callback gets the activity result code of an opened URL, RESULT_OK.
        assertEquals((double) Activity.RESULT_OK, AppDriver.eval("opened"));
        assertEquals("https://example.com/b", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theLoadingScreenShowsItsMessageUntilDismissed() throws Exception {
        assertTrue(AppDriver.run("voltmx.application.showLoadingScreen(null, 'Please wait', 1, true, true, {});"));
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(AppDriver.texts(shown.getWindow().getDecorView()).contains("Please wait"));
        // A blocking screen leaves FLAG_NOT_TOUCH_MODAL clear, so touches outside it are held back
        // from the form.
        assertEquals(0, shown.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        assertTrue(AppDriver.run("voltmx.application.dismissLoadingScreen();"));
        AppDriver.idleUntil(() -> !shown.isShowing());
        assertFalse(shown.isShowing());

        // One that does not block lets touches outside it through to the form.
        assertTrue(AppDriver.run("voltmx.application.showLoadingScreen(null, 'Still working', 1, false);"));
        // The wait compares with the first dialog, since a new Dialog object means the second
        // screen is up.
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != shown);
        assertNotEquals(0, ShadowDialog.getLatestDialog().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Test
    public void permissionsAreCheckedAndRequested() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // As asserted here, a granted permission must report status 50002 and a denied one 50001.
        assertEquals(50002.0, AppDriver.eval("voltmx.application.checkPermission('android.permission.CAMERA').status"));
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertEquals(50001.0, AppDriver.eval("voltmx.application.checkPermission('android.permission.CAMERA').status"));

        // Every call to ask pushes its status onto answers, so two requests in a row give two
        // entries in the order they are answered.
        assertTrue(AppDriver.run("var answers = [];\n"
                + "function ask() { voltmx.application.requestPermission('android.permission.CAMERA', function (r) { answers.push(r.status); }); }\n"
                + "ask();"));
        // Each request is answered before the next one starts, so getNextStartedActivityForResult
        // always picks up the dialog that belongs to it.
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(AppDriver.run("ask();"));
        answer(PackageManager.PERMISSION_DENIED);
        AppDriver.idleUntil(() -> AppDriver.eval("answers.length").equals(2.0));
        assertEquals("50002,50001", AppDriver.eval("answers.join()"));

        // A list of permissions is asked as one set, with an answer for each.
        assertTrue(AppDriver.run("var set = null;\n"
                + "voltmx.application.requestPermission(['android.permission.CAMERA', 'android.permission.RECORD_AUDIO'],"
                + " function (r) { set = r; });"));
        answer(PackageManager.PERMISSION_GRANTED);
        AppDriver.idleUntil(() -> AppDriver.eval("set") != null);
        // For a list, the callback gets one object keyed by permission name rather than a single
        // status.
        assertEquals(50002.0, AppDriver.eval("set['android.permission.RECORD_AUDIO']"));
    }

    @Test
    public void theAppLevelWidgetShowsOverEveryForm() throws Exception {
        assertTrue(AppDriver.run("var bar = new voltmx.ui.FlexContainer({id: 'bar', left: '0dp', top: '0dp', width: '100%',"
                + " height: '40dp'}, {}, {});\n"
                + "var set = voltmx.application.setAppLevelWidget({container: bar});\n"
                + "function form(id) {\n"
                + "  var f = new voltmx.ui.Form2({id: id}, {}, {});\n"
                + "  f.add(new voltmx.ui.Label({id: 'lbl' + id, text: id, left: '0dp', top: '0dp', width: '100dp', height: '20dp'}, {}, {}));\n"
                + "  return f;\n"
                + "}\n"
                + "form('One').show();"));
        // setAppLevelWidget must return 8000.0 when given a container widget.
        assertEquals(8000.0, AppDriver.eval("set"));
        AppDriver.idleUntil(() -> view("lblOne") != null && view("bar") != null);
        assertBarIsOver("lblOne");
        assertTrue(AppDriver.run("form('Two').show();"));
        AppDriver.idleUntil(() -> view("lblTwo") != null);
        assertBarIsOver("lblTwo");
        // KonyMain's statics outlive the test; later tests' forms show no bar.
        KonyMain.appLevelWidget = null;
    }

    private View view(String id) {
        return activity.getWindow().getDecorView().findViewWithTag(id);
    }

    /** The bar stands in the same container as the form's label, after it. */
    private void assertBarIsOver(String label) {
        View bar = view("bar");
        // content is the bar's parent. The label is walked up to its ancestor in that same parent,
        // and that ancestor's index must be below the bar's so the bar is drawn on top.
        android.view.ViewGroup content = (android.view.ViewGroup) bar.getParent();
        View child = view(label);
        while (child.getParent() != content) {
            child = (View) child.getParent();
        }
        assertTrue(content.indexOfChild(bar) > content.indexOfChild(child));
    }

    @Test
    public void theHeadlessCallbackTakesTheHostsInput() throws Exception {
        assertTrue(AppDriver.run("var input = null;\n"
                + "voltmx.application.setLibraryHeadlessModeCallback(function (i) { input = i.action; });"));
        Hashtable<String, Object> hostInput = new Hashtable<>();
        hostInput.put("action", "sync");
        // The host's table becomes the callback's input, and the script reads its action key.
        StartupInitializer.invokeHeadlessCallback(hostInput);
        AppDriver.idleUntil(() -> AppDriver.eval("input") != null);
        assertEquals("sync", AppDriver.eval("input"));
    }

    @Test
    public void theSettingsScreenReportsBackWhenTheUserReturns() throws Exception {
        assertTrue(AppDriver.run("var back = null;\n"
                + "voltmx.application.openApplicationSettings(function (r) { back = r.statusCode; });"));
        // The settings intent is started after the script call returns, so the test waits for it
        // before popping it.
        AppDriver.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        // A cancelled return from settings must reach the callback as statusCode 0.0.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AppDriver.idleUntil(() -> AppDriver.eval("back") != null);
        assertEquals(0.0, AppDriver.eval("back"));
    }

    @Test
    public void exitFinishesTheAppAndTellsTheCallback() throws Exception {
        // A loading screen is left up so the test can check that exit dismisses it.
        assertTrue(AppDriver.run("voltmx.application.showLoadingScreen(null, 'Saving', 1, true);"));
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The app's scripts then run again in a new context (a soft restart): the status is kept in the store.
        assertTrue(AppDriver.run("voltmx.application.exit(function (status) { voltmx.store.setItem('exited', status); });"));
        // Waiting for a Double means waiting for the callback's status to be stored in the new
        // context.
        AppDriver.idleUntil(() -> AppDriver.eval("voltmx.store.getItem('exited')") instanceof Double);
        assertEquals(0.0, AppDriver.eval("voltmx.store.getItem('exited')"));
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongCallsThrowTheirCodes() throws Exception {
        // Each call is wrong in one way: a string instead of a config, a config without a url, no
        // argument, no callback, a callback or container of the wrong type, or a master or service
        // given bad arguments. Each must throw the code listed.
        assertEquals(100.0, code("voltmx.application.openURLAsync('https://example.com')"));
        assertEquals(102.0, code("voltmx.application.openURLAsync({callback: function () {}})"));
        assertEquals(100.0, code("voltmx.application.checkPermission()"));
        assertEquals(100.0, code("voltmx.application.requestPermission('android.permission.CAMERA')"));
        assertEquals(101.0, code("voltmx.application.requestPermission('android.permission.CAMERA', 'not a function')"));
        assertEquals(101.0, code("voltmx.application.setAppLevelWidget({container: 'bar'})"));
        assertEquals(102.0, code("voltmx.application.registerMaster({namespace: 'a', classname: 'B', id: 'c'})"));
        assertEquals(100.0, code("voltmx.application.startForegroundService(1001)"));
    }
}
