/*
 * Drives a script-built bottom sheet end to end under Robolectric. Each test runs the shared SHEET
 * script and waits for the form's root layout. It then calls sheet.show() and finds the dialog
 * through ShadowDialog. It reads the BottomSheetBehavior from the content view's parent to compare
 * peek height and state with what the script set. The script's log array shows which callbacks ran
 * and in what order.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.BottomSheetLibrary;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bottom sheet as a script builds it over a shown form: it shows its content widget, takes the
 * states a script sets and closes, running its callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class BottomSheetTest {
    /**
     * The content container is 500dp tall on a 640dp-high screen, well above the 120dp peek, so
     * collapsed and expanded are different positions. note(name) returns a closure that pushes
     * name onto log, so log.join(',') reads back the callback order, e.g. 'show,expanded'.
     */
    static final String SHEET = "var log = [];\n"
            + "var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
            + "frm.add(new voltmx.ui.Label({id: 'formText', text: 'The form', left: '0dp', top: '0dp', width: '200dp', height: '40dp'}, {}, {}));\n"
            + "var content = new voltmx.ui.FlexContainer({id: 'content', left: '0dp', top: '0dp', width: '100%', height: '500dp',"
            + " layoutType: 1, skin: 'slFbox'}, {}, {});\n"
            + "content.add(new voltmx.ui.Label({id: 'sheetText', text: 'In the sheet', left: '0dp', top: '0dp', width: '200dp', height: '40dp'}, {}, {}));\n"
            + "function note(name) { return function () { log.push(name); }; }\n"
            + "var sheet = new voltmx.ui.BottomSheet({contentWidget: content, peekHeight: 120, onShow: note('show'),"
            + " onExpanded: note('expanded'), onCollapsed: note('collapsed'), onDismiss: note('dismiss')});\n"
            + "frm.show();\n";

    @Before
    public void startApp() throws Exception {
        // Runs before every test, because SHEET and the eval calls need the app and its script VM
        // running.
        AppDriver.startApp();
    }

    private static SheetDialog sheet() {
        // Returns null until a SheetDialog is the latest dialog, so the idle conditions can poll
        // it safely before the sheet exists; instanceof is also false when no dialog has been
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof SheetDialog ? (SheetDialog) dialog : null;
    }

    private static boolean logged(String entries) throws Exception {
        // Compares the whole joined log, not a prefix, so a callback that ran twice or out of
        // order keeps the condition false.
        return entries.equals(AppDriver.eval("log.join(',')"));
    }

    @Test
    public void aSheetShowsItsContentTakesItsStatesAndCloses() throws Exception {
        assertTrue(AppDriver.run(SHEET));
        // show() is called only once the root layout exists, since the sheet is shown over the
        // shown form.
        AppDriver.idleUntil(() -> KonyMain.getActContext().getRootLayout() != null);
        assertTrue(AppDriver.run("sheet.show();"));
        // The dialog and the onShow callback are polled together because the script callback and
        // the dialog's showing state are seen separately.
        AppDriver.idleUntil(() -> sheet() != null && sheet().isShowing() && logged("show"));
        assertEquals("show", AppDriver.eval("log.join(',')"));
        String texts = AppDriver.texts(sheet().getWindow().getDecorView());
        assertTrue(texts, texts.contains("In the sheet"));
        // The behaviour is looked up on the content view's parent; BottomSheetBehavior.from throws
        // if the view it is given carries no behaviour.
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from((android.view.View) sheet().getContentView().getParent());
        assertEquals(120, behavior.getPeekHeight());
        // A sheet that has just been shown sits collapsed at its 120dp peek.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());

        // 3 and 4 are BottomSheetBehavior's STATE_EXPANDED and STATE_COLLAPSED values. Each change
        // must fire its matching script callback exactly once, appended after 'show'.
        assertTrue(AppDriver.run("sheet.setState(3);"));
        AppDriver.idleUntil(() -> logged("show,expanded"));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
        assertTrue(AppDriver.run("sheet.setState(4);"));
        AppDriver.idleUntil(() -> logged("show,expanded,collapsed"));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());

        // onDismiss comes last. sheet() still returns the same dialog afterwards, because it stays
        // the latest dialog, now not showing.
        assertTrue(AppDriver.run("sheet.dismiss();"));
        AppDriver.idleUntil(() -> logged("show,expanded,collapsed,dismiss"));
        assertTrue(!sheet().isShowing());
    }

    @Test
    public void aSheetTakesPropertiesSetBeforeAndWhileItShowsAndOnlyTheCollapsedAndExpandedStates() throws Exception {
        // peekHeight and setState are set in the same script before show(), while no dialog exists
        // yet. This checks which of the two values the sheet keeps for when it is built.
        assertTrue(AppDriver.run(SHEET + "sheet.peekHeight = 200; sheet.setState(3);"));
        AppDriver.idleUntil(() -> KonyMain.getActContext().getRootLayout() != null);
        assertTrue(AppDriver.run("sheet.show();"));
        AppDriver.idleUntil(() -> sheet() != null && sheet().isShowing() && logged("show"));
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from((android.view.View) sheet().getContentView().getParent());
        // A state set before the sheet is built is dropped; the peek height set then is taken.
        assertEquals(200, behavior.getPeekHeight());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());

        // 5 and 6 are BottomSheetBehavior's STATE_HIDDEN and STATE_HALF_EXPANDED values. The
        // assertions below show the sheet ignores both, while the peek height changed during
        // display does take effect.
        assertTrue(AppDriver.run("sheet.peekHeight = 80; sheet.setState(5); sheet.setState(6);"));
        // Waits on the peek height alone, because the ignored states give no callback to wait for.
        AppDriver.idleUntil(() -> behavior.getPeekHeight() == 80);
        assertEquals(80, behavior.getPeekHeight());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        assertTrue(sheet().isShowing());
        // Only 'show' is logged, so the refused states neither moved the sheet nor were reported
        // to the script.
        assertEquals("show", AppDriver.eval("log.join(',')"));
    }
}
