/*
 * Puts a label under a parent that is not a flex container and checks from Java that setAnimation
 * plays as Android view animations on the label's view. Frames are driven by hand: the
 * choreographer is paused, and advance steps the main looper one frame delay at a time, so each
 * check sees a known elapsed time. The script's log array records the start and end callbacks in
 * order. Position is read as the view's scrollX.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.UiLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * A widget whose parent is no flex container runs its keyframes as view animations, one set after
 * another. No such parent can be built by scripts yet, so a label stands in as the parent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CssViewAnimationsTest {

    @Test
    public void aWidgetOutsideAFlexContainerRunsItsStepsAsViewAnimationsForEachIterationAndDirection() throws Exception {
        bocmyagentmobile activity = AppDriver.startApp();
        assertTrue(AppDriver.run("var log = [];\n"
                + "var frm = new voltmx.ui.Form2({id: 'frm'}, {}, {});\n"
                + "var host = new voltmx.ui.Label({id: 'host', text: 'host', left: '0dp', top: '0dp', width: '200dp',"
                + " height: '100dp'}, {}, {});\n"
                + "var lbl = new voltmx.ui.Label({id: 'lbl', text: 'Moving', left: '0dp', top: '120dp', width: '100dp',"
                + " height: '40dp'}, {}, {});\n"
                + "frm.add(host, lbl); frm.show();\n"
                + "var slide = voltmx.ui.createAnimation({'0': {left: '0%'}, '100': {left: '50%'}});\n"
                + "var callbacks = {animationStart: function () { log.push('start'); },"
                + " animationEnd: function () { log.push('end'); }};"));
        View view = activity.getWindow().getDecorView().findViewWithTag("lbl");
        AppDriver.idleUntil(() -> view.getWidth() > 0);
        // With the choreographer paused, animation frames run only when advance idles the looper.
        ShadowChoreographer.setPaused(true);
        LuaWidget label = (LuaWidget) AppDriver.eval("lbl");
        // The parent is in place before setAnimation, which picks how to animate from the widget's
        // parent.
        label.setParent((LuaWidget) AppDriver.eval("host"));
        // This engine reads its times in milliseconds.
        label.setAnimation(AppDriver.eval("slide"), AppDriver.eval("({duration: 1000, iterationCount: 2, fillMode: 0})"),
                AppDriver.eval("callbacks"));
        // Halfway through the first 1000ms iteration, the animation is on the view and only the
        // start callback has run.
        advance(500);
        assertNotNull(view.getAnimation());
        assertEquals("start", AppDriver.eval("log.join()"));
        // The second iteration runs the set again.
        advance(1000);
        // At 1500ms the second iteration is running, and start is not logged a second time.
        assertNotNull(view.getAnimation());
        assertEquals("start", AppDriver.eval("log.join()"));
        // Then fill forwards leaves the widget on the last step: half the parent's width to the right.
        advance(1000);
        AppDriver.idleUntil(() -> "start,end".equals(AppDriver.eval("log.join()")));
        assertEquals("start,end", AppDriver.eval("log.join()"));
        // The host is 200px wide at mdpi, so 50% is 100px, and the view shows that shift as a
        // scroll of -100.
        assertEquals(-100, view.getScrollX());
        // Direction 1 runs the sets from the last to the first, and stays on the first step.
        label.setAnimation(AppDriver.eval("slide"), AppDriver.eval("({duration: 1000, direction: 1, fillMode: 0})"),
                AppDriver.eval("callbacks"));
        // 1100ms covers the single 1000ms iteration, with time to spare for the end callback.
        advance(1100);
        AppDriver.idleUntil(() -> "start,end,start,end".equals(AppDriver.eval("log.join()")));
        assertEquals("start,end,start,end", AppDriver.eval("log.join()"));
        // Running backwards ends on the 0% step, so the scroll is back to 0.
        assertEquals(0, view.getScrollX());
    }

    private static void advance(long millis) {
        // Slices of one frame delay each, with the last slice cut short so the total is exactly
        // millis; a 10ms delay and 25ms would give 10, 10 and 5.
        long frame = ShadowChoreographer.getFrameDelay().toMillis();
        for (long done = 0; done < millis; done += frame) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(frame, millis - done)));
        }
    }
}
