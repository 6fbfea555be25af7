/*
 * Checks that a tap on an image reaches the widget's onDrag callback with each touch's action. One
 * script builds and shows the form. The test then waits for the tagged image to be laid out, taps
 * it through the decor view, and waits for the callback's log.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A widget's onDrag callback gets the touches of its view (LuaWidget's drag touch listener). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WidgetDragTest {
    @Test
    public void aTouchReachesOnDragWithItsAction() throws Exception {
        bocmyagentmobile activity = AppDriver.startApp();
        assertTrue(AppDriver.run("var actions = [];\n"
                + "var frm = new voltmx.ui.Form2({id: 'frm'}, {}, {});\n"
                + "var flx = new voltmx.ui.FlexContainer({id: 'flx', left: '0dp', top: '0dp', width: '100%',"
                + " height: '100%', layoutType: 1}, {}, {});\n"
                + "var img = new voltmx.ui.Image2({id: 'img', src: 'placeholder.png', left: '20dp', top: '20dp',"
                + " width: '48dp', height: '48dp', onDrag: function (w, x, y, action) { actions.push(w.id + ':' + action); }},"
                + " {}, {});\n"
                + "flx.add(img); frm.add(flx); frm.show();"));
        View window = activity.getWindow().getDecorView();
        AppDriver.idleUntil(() -> window.findViewWithTag("img") != null && window.findViewWithTag("img").getWidth() > 0);
        AppDriver.tap(window, window.findViewWithTag("img"));
        // Two calls are expected, with actions 0 then 1, the values Android gives ACTION_DOWN and
        // ACTION_UP. The id in each entry shows that w is the image widget.
        AppDriver.idleUntil(() -> "img:0,img:1".equals(AppDriver.eval("actions.join()")));
        assertEquals("img:0,img:1", AppDriver.eval("actions.join()"));
    }
}
