/*
 * Shows a flex container on a form from script, then hides it with a fade animation and follows
 * the view frame by frame. The choreographer is paused so that frames run only as advance() moves
 * the main looper on. The test checks that the view is still visible and half faded partway
 * through. It then checks that the view ends up GONE and that the script's isVisible reads false.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.UiLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** setVisibility with an animation: the widget plays it on its next draw, then hides. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AnimatedVisibilityTest {

    @Test
    public void aContainerFadesOutThenHides() throws Exception {
        bocmyagentmobile activity = AppDriver.startApp();
        assertTrue(AppDriver.run("var frm = new voltmx.ui.Form2({id: 'frm'}, {}, {});\n"
                + "var box = new voltmx.ui.FlexContainer({id: 'box', left: '0dp', top: '0dp', width: '100%',"
                + " height: '200dp', layoutType: 1, skin: 'slFbox'}, {}, {});\n"
                + "frm.add(box); frm.show();\n"
                + "var fade = voltmx.ui.createAnimation({'0': {opacity: 1, stepConfig: {timingFunction: 1}},"
                + " '100': {opacity: 0}});"));
        // Waits until the container is laid out with a height, so the animation has a drawn view
        // to play on.
        AppDriver.idleUntil(() -> box(activity) != null && box(activity).getHeight() > 0);
        // With the choreographer paused, frames run only when advance() moves the looper on.
        ShadowChoreographer.setPaused(true);
        assertTrue(AppDriver.run("box.setVisibility(false, {definition: fade, config: {duration: 1}});"));
        long frame = ShadowChoreographer.getFrameDelay().toMillis();
        // Three frames to start the animation, then 500 ms, reach about its midpoint: alpha 0.5
        // within 0.05, and the view is still VISIBLE.
        advance(3 * frame + 500, frame);
        View view = box(activity);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0.5f, view.getAlpha(), 0.05f);
        // Another 600 ms carries the fade past its end, after which the view is hidden.
        advance(600, frame);
        AppDriver.idleUntil(() -> box(activity).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(Boolean.FALSE, AppDriver.eval("box.isVisible"));
    }

    private static View box(bocmyagentmobile activity) {
        // Widgets are found by a view tag equal to their id.
        return activity.getWindow().getDecorView().findViewWithTag("box");
    }

    private static void advance(long millis, long frame) {
        // Moves one frame at a time so each frame's callbacks run, and shortens the last step: for
        // 600 ms with 16 ms frames that is 37 steps of 16 ms and one of 8 ms.
        for (long done = 0; done < millis; done += frame) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(frame, millis - done)));
        }
    }
}
