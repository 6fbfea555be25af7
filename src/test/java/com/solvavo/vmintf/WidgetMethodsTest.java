package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The methods every widget has, whatever library its class has. */
@RunWith(RobolectricTestRunner.class)
public class WidgetMethodsTest {

    @Test
    public void animateWithoutAnAnimationThrows900() throws Exception {
        AppDriver.startApp();
        assertTrue(AppDriver.run("var lbl = new voltmx.ui.Label({id: 'lbl', text: 'x'}, {}, {}); var code = null;"
                + " try { lbl.animate(); } catch (e) { code = e.code; }"));
        assertEquals(900.0, AppDriver.eval("code"));
    }
}
