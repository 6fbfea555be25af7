/*
 * Checks that a view handed from script to app Java code shows the children added to it there. The
 * test registers NativeHost as a script library before any script runs. The script then builds a
 * 200 by 100 dp NativeContainer and passes getContainerView() and a text to NativeHost, which adds
 * a TextView on the main thread. The test waits until that child is laid out, then checks its
 * text, that it shows, and the container's pixel size.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.NativeContainerLib;
import com.solvavo.libintf.JSLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The native container: a script hands its view to native code, and what that code adds shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NativeContainerTest {
    private bocmyagentmobile activity;

    /** Native code of the app: addLabel(view, text) puts a text view into the view it is given. */
    static final class NativeHost extends JSLibrary {
        @Override
        public Object[] execute(String name, final Object[] args) {
            // execute ignores the function name, so any call on this library adds a label. args[0]
            // must be a ViewGroup and args[1] a String. The label is added on the main thread, so
            // it appears only after the script call has returned.
            KonyMain.runOnMainThread(() -> {
                TextView label = new TextView(KonyMain.getActContext());
                label.setText((String) args[1]);
                ((ViewGroup) args[0]).addView(label);
            });
            return null;
        }

        @Override
        public String getNameSpace() {
            return null;
        }
    }

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
        // The script reaches this library as voltmx.nativeHost, so registration has to come before
        // the script that calls addLabel.
        KonyMain.getJsVm().registerLibrary("nativeHost", new NativeHost());
    }

    @Test
    public void whatNativeCodeAddsToTheContainerViewShows() throws Exception {
        assertTrue(AppDriver.run("var frm = new voltmx.ui.Form2({id: 'frm'}, {}, {});\n"
                + "var nc = new voltmx.ui.NativeContainer({id: 'nc', left: '10dp', top: '20dp', width: '200dp', height: '100dp'}, {}, {});\n"
                + "frm.add(nc); frm.show();\n"
                + "voltmx.nativeHost.addLabel(nc.getContainerView(), 'From native code');"));
        // A width above 0 means the posted label has been laid out, not only added.
        AppDriver.idleUntil(() -> activity.getWindow().getDecorView().findViewWithTag("nc") != null
                && ((ViewGroup) activity.getWindow().getDecorView().findViewWithTag("nc")).getChildCount() == 1
                && ((ViewGroup) activity.getWindow().getDecorView().findViewWithTag("nc")).getChildAt(0).getWidth() > 0);
        View container = activity.getWindow().getDecorView().findViewWithTag("nc");
        assertEquals("From native code\n", AppDriver.texts(container));
        assertTrue(((ViewGroup) container).getChildAt(0).isShown());
        // At mdpi, 200dp by 100dp gives exactly 200 by 100 pixels.
        assertEquals(200, container.getWidth());
        assertEquals(100, container.getHeight());
    }
}
