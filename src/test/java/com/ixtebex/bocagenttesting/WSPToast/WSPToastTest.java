/*
 * Calls the toast plug-in from a script and checks what Robolectric's toast shadow recorded. It
 * checks the text and the duration chosen by the second argument. When colour arguments follow, it
 * also checks that the toast has a solid background of that RGB colour.
 */
package com.ixtebex.bocagenttesting.WSPToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Toast;

import com.solvavo.android.AppDriver;
import com.solvavo.jsbindings.BindingsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The toast plug-in as a script calls it (JS bindings on). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BindingsApplication.class)
public class WSPToastTest {
    @Test
    public void scriptShowsToastsShortLongAndColoured() throws Exception {
        AppDriver.startApp();
        assertTrue(AppDriver.run("var WSPToast = com.ixtebex.bocagenttesting.WSPToast.WSPToast;\n"
                + "WSPToast.makeText('Saved', 3);"));
        // The toast may appear after run returns, so the test idles until the shadow has counted
        // it.
        AppDriver.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        // Here 4 gives LENGTH_LONG, and 200, 16, 32 give the background colour checked below.
        assertTrue(AppDriver.run("WSPToast.makeText('Sent', 4, 200, 16, 32, 1);"));
        AppDriver.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Color.rgb(200, 16, 32), ((ColorDrawable) toast.getView().getBackground()).getColor());
    }
}
