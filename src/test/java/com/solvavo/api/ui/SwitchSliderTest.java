/*
 * Drives a switch and a slider that a script builds on a shown form, both by touch and by setting
 * script properties, and checks the view state and the callbacks the script logs. Each test starts
 * the app and runs FORM plus a widget's script. It waits for the widget's tagged view to be laid
 * out, then acts, and waits for the script's log array to grow before it asserts.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A switch tapped and a slider dragged on a shown form, and the values a script gives them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SwitchSliderTest {
    /**
     * Script prefix every test runs first. It holds an empty log array that the widget callbacks
     * push into, a form, and a full-size flex container that show() adds the widget to.
     */
    private static final String FORM = "var log = [];\n"
            + "var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
            + "var flx = new voltmx.ui.FlexContainer({id: 'flx', left: '0dp', top: '0dp', width: '100%',"
            + " height: '100%', layoutType: 1}, {}, {});\n"
            + "frm.add(flx);\n";

    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
    }

    /**
     * Runs FORM, the widget script, the add and frm.show() as one script. It then waits until the
     * view tagged with the id exists and has a width, so the view is laid out before any touch
     * lands on it.
     */
    private View show(String widget, String id) throws Exception {
        assertTrue(AppDriver.run(FORM + widget + "flx.add(" + id + ");\nfrm.show();"));
        AppDriver.idleUntil(() -> view(id) != null && view(id).getWidth() > 0);
        return view(id);
    }

    private View view(String id) {
        // Views are found by tag, and the tests expect each one to be tagged with its widget id.
        return activity.getWindow().getDecorView().findViewWithTag(id);
    }

    private static void awaitLog(int entries) throws Exception {
        // Script numbers come back as Double, so the count is cast to double; an Integer would
        // never equal it.
        AppDriver.idleUntil(() -> AppDriver.eval("log.length").equals((double) entries));
    }

    @Test
    public void tappingTheSwitchFlipsSelectedIndexAndRunsOnSlide() throws Exception {
        Switch view = (Switch) show("var sw = new voltmx.ui.Switch({id: 'sw', left: '10dp', top: '10dp', width: '120dp',"
                + " height: '40dp', leftSideText: 'Off', rightSideText: 'On', skin: 'slButtonGlossBlue',\n"
                + "  onSlide: function (w) { log.push(w.selectedIndex); }}, {}, {});\n", "sw");
        // Before any tap the switch is unchecked and shows the script's side texts.
        assertFalse(view.isChecked());
        assertEquals("Off", view.getTextOff().toString());
        assertEquals("On", view.getTextOn().toString());
        AppDriver.tap(activity.getWindow().getDecorView(), view);
        awaitLog(1);
        assertTrue(view.isChecked());
        // The tap checks the view, and onSlide saw selectedIndex 0, so a checked switch stands for
        // index 0.
        assertEquals(0.0, AppDriver.eval("log[0]"));
        // The track drawable's current state is read as a GradientDrawable, and its colour must be
        // the skin's background colour.
        int track = ((GradientDrawable) view.getTrackDrawable().getCurrent()).getColor().getDefaultColor();
        assertEquals(ThemeManager.resolveThemeStyle("slButtonGlossBlue").getBackgroundColor(), track);
        // A value the script sets shows, and is no slide.
        assertTrue(AppDriver.run("sw.selectedIndex = 1; sw.rightSideText = 'Yes';"));
        // Index 1 unchecks the view, and the log stays at one entry because a script set runs no
        // onSlide.
        AppDriver.idleUntil(() -> !view.isChecked());
        assertEquals("Yes", view.getTextOn().toString());
        assertEquals(1.0, AppDriver.eval("log.length"));
    }

    /**
     * The slider has min 0, max 100, step 10 and a start of 40. onSlide logs each value, and
     * onSelection logs the value and the widget's selectedValue, which must agree.
     */
    private static final String SLIDER = "var sl = new voltmx.ui.Slider({id: 'sl', left: '10dp', top: '10dp',"
            + " width: '300dp', height: '40dp', min: 0, max: 100, step: 10, selectedValue: 40,"
            + " leftSkin: 'slButtonGlossBlue', rightSkin: 'slFbox',\n"
            + "  onSlide: function (w, value) { log.push('slide ' + value); },\n"
            + "  onSelection: function (w, value) { log.push('selection ' + value + ' ' + w.selectedValue); }},"
            + " {}, {});\n";

    /** Drags the bar's thumb from one fraction of its track to another, as a finger would. */
    private void drag(SeekBar bar, float from, float to) {
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The usable track width leaves out the padding, so fraction 0 maps to the left edge of
        // the track, not of the view.
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float y = at[1] + bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Three points, start, midpoint and end, so the thumb moves in two steps.
        float[] xs = {from, (from + to) / 2, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        // The loop runs one step past xs. The extra pass clamps its index to the last point and
        // sends ACTION_UP there, giving DOWN, MOVE, MOVE, UP at now, +20, +40 and +60 ms.
        for (int i = 0; i <= xs.length; i++) {
            float x = at[0] + bar.getPaddingLeft() + track * xs[Math.min(i, xs.length - 1)];
            MotionEvent event = MotionEvent.obtain(now, now + 20 * i, i < xs.length ? actions[i] : MotionEvent.ACTION_UP, x, y, 0);
            // Events go to the decor view so they are routed down the hierarchy as a real touch
            // would be; each event is recycled after dispatch.
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void draggingTheSliderRunsOnSlideAndOnSelectionWithAValueOnItsSteps() throws Exception {
        SeekBar bar = (SeekBar) show(SLIDER, "sl");
        // Progress matches selectedValue 40 because min is 0.
        assertEquals(40, bar.getProgress());
        // The drag goes from 0.4 to 0.76 of the track, about 40 to 76 on a 0 to 100 scale, and the
        // test expects it to settle on the step 70.
        drag(bar, 0.4f, 0.76f);
        // The || '' gives an empty log a string, so the cast holds until the first entry arrives.
        AppDriver.idleUntil(() -> ((String) AppDriver.eval("log[log.length - 1] || ''")).startsWith("selection"));
        assertEquals("selection 70 70", AppDriver.eval("log[log.length - 1]"));
        // onSlide ran during the drag, before onSelection.
        assertTrue(((String) AppDriver.eval("log[0]")).startsWith("slide "));
        // The skins draw the bar: leftSkin its progress, rightSkin its track.
        LayerDrawable layers = (LayerDrawable) bar.getProgressDrawable();
        // The background layer is the track, coloured by rightSkin.
        GradientDrawable track = (GradientDrawable) layers.findDrawableByLayerId(android.R.id.background);
        assertEquals(ThemeManager.resolveThemeStyle("slFbox").getBackgroundColor(), track.getColor().getDefaultColor());
    }

    @Test
    public void aSelectedValueTheScriptSetsLandsOnAStepWithinMinAndMax() throws Exception {
        SeekBar bar = (SeekBar) show(SLIDER, "sl");
        // 63 lands on the step 60.
        assertTrue(AppDriver.run("sl.selectedValue = 63;"));
        AppDriver.idleUntil(() -> bar.getProgress() == 60);
        assertEquals(60, bar.getProgress());
        // 250 is above max, so it is held at 100.
        assertTrue(AppDriver.run("sl.selectedValue = 250;"));
        AppDriver.idleUntil(() -> bar.getProgress() == 100);
        assertEquals(100, bar.getProgress());
        // The bar counts from min: max 60 − min 20 gives a bar max of 40, and value 30 − 20 gives
        // progress 10.
        assertTrue(AppDriver.run("sl.min = 20; sl.max = 60; sl.selectedValue = 30;"));
        AppDriver.idleUntil(() -> bar.getMax() == 40 && bar.getProgress() == 10);
        assertEquals(10, bar.getProgress());
        // A value set by the script is no slide.
        assertEquals(0.0, AppDriver.eval("log.length"));
    }
}
