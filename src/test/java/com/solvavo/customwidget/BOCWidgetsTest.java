/*
 * Builds a form holding a signature widget from script, then draws on the widget's native view
 * with synthetic touches. It checks that saving returns nothing before anything is drawn, that
 * after a stroke it returns a base64 PNG the size of the pad, and that clearing brings the empty
 * result back. The mdpi qualifier makes one dp one pixel, so the 300dp by 120dp pad yields a 300
 * by 120 image. A second test checks that passing an argument to either method returns 100 rather
 * than acting.
 */
package com.solvavo.customwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The app's custom widget library: a signature signed on the pad, saved and cleared by a script. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class BOCWidgetsTest {
    /**
     * The activity returned at start; both the touch dispatch and the pad lookup go through its
     * window.
     */
    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
    }

    /** A finger's stroke across the pad, from its left to its right. */
    private void sign(View pad) {
        // Events go to the decor view rather than the pad, so they pass through normal hit testing
        // and need window coordinates, which getLocationInWindow supplies.
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Trace from the pad's corner (x, y): down at (x+20, y+30), moves at (x+100, y+50) and
            // (x+180, y+30), up at (x+260, y+50), 20 ms apart. Every point lies inside the 300 by
            // 120 pad.
            MotionEvent event = MotionEvent.obtain(now, now + 20 * i, actions[i], at[0] + 20 + 80 * i, at[1] + 30 + 20 * (i % 2), 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void signatureOnThePadIsSavedAsPngAndCleared() throws Exception {
        assertTrue(AppDriver.run("var frm = new voltmx.ui.Form2({id: 'frm'}, {}, {});\n"
                + "var flx = new voltmx.ui.FlexContainer({id: 'flx', left: '0dp', top: '0dp', width: '100%', height: '100%', layoutType: 1}, {}, {});\n"
                + "var sig = new BOCWidgets.SignatureWidget({id: 'sig', left: '10dp', top: '10dp', width: '300dp', height: '120dp'}, {}, {});\n"
                + "frm.add(flx); flx.add(sig); frm.show();"));
        // Touches only land once the pad is laid out, because before that the lookup returns null
        // or the width is zero.
        AppDriver.idleUntil(() -> pad() != null && pad().getWidth() > 0);
        // Nothing signed yet: nothing to save.
        assertEquals("undefined", AppDriver.eval("typeof sig.saveImage()"));

        sign(pad());
        assertTrue(AppDriver.run("var png = sig.saveImage();"));
        byte[] bytes = Base64.decode((String) AppDriver.eval("png"), Base64.DEFAULT);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(300, image.getWidth());
        assertEquals(120, image.getHeight());

        // After clear, saveImage again returns undefined, just as it did before any stroke.
        assertTrue(AppDriver.run("var cleared = sig.clear(); var after = sig.saveImage();"));
        assertEquals("undefined undefined", AppDriver.eval("typeof cleared + ' ' + typeof after"));
    }

    @Test
    public void aMethodGivenAnArgumentAnswersInvalidParams() throws Exception {
        assertTrue(AppDriver.run("var sig = new BOCWidgets.SignatureWidget({id: 'sig'}, {}, {});\n"
                + "var results = [sig.saveImage('x'), sig.clear('x')];"));
        // Numbers come back from the VM as Double, hence 100.0 and not 100.
        assertEquals(100.0, AppDriver.eval("results[0]"));
        assertEquals(100.0, AppDriver.eval("results[1]"));
    }

    private View pad() {
        // Looked up again on every call, since the view only exists once the form is shown; the
        // widget's view carries its id as its tag.
        return activity.getWindow().getDecorView().findViewWithTag("sig");
    }
}
