/*
 * Shows a Popup over a shown form and tracks its lifecycle through the script's log, which note()
 * fills with one entry per callback. startApp shows the form, waits for its label, and only then
 * shows the popup, waiting until the popup's button shows and the log reads init, preShow,
 * postShow. The tests then close the popup, once through the button's onClick calling dismiss()
 * and once through an ACTION_OUTSIDE touch on the popup's window. Both check that onHide is logged
 * and the button is hidden. A second show logs preShow and postShow without init.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The popup as a script builds it: it shows its widgets over the form, runs the form's callbacks,
 * and closes on dismiss() or a tap outside it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PopupTest {
    /**
     * The button's onClick logs 'click' before calling dismiss(), so a close by the button logs
     * 'click' ahead of 'onHide'.
     */
    static final String POPUP = "var log = [];\n"
            + "var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
            + "frm.add(new voltmx.ui.Label({id: 'formText', text: 'The form', left: '0dp', top: '0dp', width: '200dp', height: '40dp'}, {}, {}));\n"
            + "function note(name) { return function () { log.push(name); }; }\n"
            + "var pop = new voltmx.ui.Popup({id: 'pop', skin: 'slFbox', width: '200dp', height: '100dp', init: note('init'),"
            + " preShow: note('preShow'), postShow: note('postShow'), onHide: note('onHide')}, {}, {});\n"
            + "pop.add(new voltmx.ui.Button({id: 'popButton', text: 'Close', left: '10dp', top: '10dp', width: '100dp', height: '40dp',"
            + " onClick: function () { log.push('click'); pop.dismiss(); }}, {}, {}));\n"
            + "frm.show();\n";

    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        assertTrue(AppDriver.run(POPUP));
        AppDriver.idleUntil(() -> activity.getWindow().getDecorView().findViewWithTag("formText") != null);
        // The popup is shown only after the form is up, so it appears over the form.
        assertTrue(AppDriver.run("pop.show();"));
        AppDriver.idleUntil(() -> button().isShown() && "init,preShow,postShow".equals(AppDriver.eval("log.join(',')")));
    }

    private View button() throws Exception {
        // The popup's child is reached by its id as a property of the popup; the returned
        // LuaWidget hands out the Android view.
        return ((LuaWidget) AppDriver.eval("pop.popButton")).getWidget();
    }

    @Test
    public void aPopupShowsOverTheFormAndItsButtonClosesIt() throws Exception {
        View button = button();
        assertEquals("init,preShow,postShow", AppDriver.eval("log.join(',')"));
        assertTrue("the popup is a window of its own", button.getRootView() != activity.getWindow().getDecorView());
        assertTrue(activity.getWindow().getDecorView().findViewWithTag("formText").isShown());
        assertEquals(100, button.getWidth());
        int[] at = new int[2];
        ((View) button.getParent()).getLocationOnScreen(at);
        // Centred horizontally on a 360-pixel form, the 200-pixel popup starts at (360 - 200) / 2
        // = 80.
        assertEquals("centred on the form", (360 - 200) / 2, at[0]);

        // The tap goes to the popup window's own root view, because the button is not in the
        // activity's view tree.
        AppDriver.tap(button.getRootView(), button);
        AppDriver.idleUntil(() -> "init,preShow,postShow,click,onHide".equals(AppDriver.eval("log.join(',')")));
        assertEquals("init,preShow,postShow,click,onHide", AppDriver.eval("log.join(',')"));
        assertTrue(!button.isShown());

        // A second show runs preShow again, not init.
        assertTrue(AppDriver.run("pop.show();"));
        // Waits for the button to show again before checking the log entries of the second show.
        AppDriver.idleUntil(() -> button().isShown());
        AppDriver.idleUntil(() -> "init,preShow,postShow,click,onHide,preShow,postShow".equals(AppDriver.eval("log.join(',')")));
        assertEquals("init,preShow,postShow,click,onHide,preShow,postShow", AppDriver.eval("log.join(',')"));
    }

    @Test
    public void aTapOutsideThePopupClosesIt() throws Exception {
        View root = button().getRootView();
        long now = SystemClock.uptimeMillis();
        // The point (-5, -5) lies outside the popup's bounds; ACTION_OUTSIDE is the action a
        // window gets for a touch outside it.
        MotionEvent outside = MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, -5, -5, 0);
        root.dispatchTouchEvent(outside);
        outside.recycle();
        AppDriver.idleUntil(() -> "init,preShow,postShow,onHide".equals(AppDriver.eval("log.join(',')")));
        // Closing from outside logs no 'click', only onHide.
        assertEquals("init,preShow,postShow,onHide", AppDriver.eval("log.join(',')"));
        assertTrue(!button().isShown());
    }
}
