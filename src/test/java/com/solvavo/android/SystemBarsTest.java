/*
 * Shows forms from script and reads the bars back from the activity's Window, its insets
 * controller and the decor view's root insets. show waits until the form's label is in the decor
 * view, so each read sees the bars as the newest form left them. Forms pile up within one test, so
 * every assertion depends on the forms shown before it and their order.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.js.api.FormJSLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The system bars as forms set them (SystemBarManager): a form's bar colours, hidden status bar
 * and system bar mode while it shows, and the app's own again for a form that sets none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SystemBarsTest {
    private bocmyagentmobile activity;
    private Window window;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        window = activity.getWindow();
    }

    /**
     * The properties text is spliced right after the id, so it must start with a comma or be
     * empty.
     */
    private void show(String form, String properties) throws Exception {
        assertTrue(AppDriver.run("var " + form + " = new voltmx.ui.Form2({id: '" + form + "'" + properties + "}, {}, {});\n"
                + form + ".add(new voltmx.ui.Label({id: '" + form + "Text', text: 'x', left: '0dp', top: '0dp', width: '10dp', height: '10dp'}, {}, {}));\n"
                + form + ".show();"));
        // The label's tag is the form name plus "Text", and that is what the wait looks for.
        AppDriver.idleUntil(() -> window.getDecorView().findViewWithTag(form + "Text") != null);
    }

    @Test
    public void aFormsBarColoursShowWhileItShows() throws Exception {
        // The app's own colours are read before any form sets one, to compare with after a form
        // that sets none.
        int status = window.getStatusBarColor();
        int navigation = window.getNavigationBarColor();
        // As the asserts show, 'ff000000' must come out as Color.RED and '00ff0000' as
        // Color.GREEN.
        show("coloured", ", statusBarColor: 'ff000000', navigationBarColor: '00ff0000'");
        assertEquals(Color.RED, window.getStatusBarColor());
        assertEquals(Color.GREEN, window.getNavigationBarColor());
        show("plain", "");
        assertEquals(status, window.getStatusBarColor());
        assertEquals(navigation, window.getNavigationBarColor());
    }

    @Test
    public void aFormHidesTheStatusBarOrSetsTheBarsModeAndTheNextFormShowsThemAgain() throws Exception {
        show("hiding", ", statusBarHidden: true");
        WindowInsetsController controller = window.getInsetsController();
        assertTrue(!statusBarShown());
        // Hiding the status bar also sets the behaviour so that bars appear for a while on a
        // swipe.
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.getSystemBarsBehavior());
        // Mode 12 hides both bars until a swipe.
        show("swiping", ", systemBarMode: 12");
        assertTrue(!statusBarShown());
        assertTrue(!window.getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.navigationBars()));
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE, controller.getSystemBarsBehavior());
        // A form without a mode leaves the bars as they are, save the status bar, which shows
        // unless the form hides it; mode 0 shows both.
        show("plain", "");
        assertTrue(statusBarShown());
        assertTrue(!window.getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.navigationBars()));
        show("showing", ", systemBarMode: 0");
        assertTrue(window.getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.navigationBars()));
    }

    /**
     * Visibility is read from the decor view's root insets, not from the controller.
     */
    private boolean statusBarShown() {
        return window.getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.statusBars());
    }
}
