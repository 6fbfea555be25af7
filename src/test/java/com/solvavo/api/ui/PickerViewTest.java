/*
 * Shows a two-column PickerView on the form from SelectionWidgetsTest.FORM, drives it by touch and
 * by script, and reads the wheels back. Each wheel is a PickerColumn child of the picker found by
 * the tag 'pv'; a wheel's content description is the text of its selected row. dragToNextRow sends
 * a slow drag of one row and then idles the main looper so the wheel settles before any read.
 * onSelection pushes entries onto the script's log array, and the tests count and read that array
 * to see when it fired.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.js.api.PickerViewLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The picker view as a script builds it on a shown form: a wheel for each masterData column, the
 * row a drag brings to the middle (selectedKeys and onSelection), and the keys and rows a script
 * sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class PickerViewTest {
    /**
     * Each masterData row is a [key, text] pair; selectedKeys start the wheels on Banana and
     * Small. onSelection records the column, the key and the whole selectedKeys list, e.g.
     * '0:c:c,s'.
     */
    private static final String PICKER = "var pv = new voltmx.ui.PickerView({id: 'pv', left: '0dp', top: '0dp',"
            + " width: '300dp', height: '200dp', skin: 'slFbox', focusSkin: 'slButtonGlossBlue',"
            + " masterData: [[['a', 'Apple'], ['b', 'Banana'], ['c', 'Cherry'], 50], [['s', 'Small'], ['l', 'Large'], 50]],"
            + " selectedKeys: ['b', 's'],"
            + " onSelection: function (w, column, key) { log.push(column + ':' + key + ':' + w.selectedKeys.join(',')); }}, {}, {});\n";

    private bocmyagentmobile activity;

    @Before
    public void showPicker() throws Exception {
        activity = AppDriver.startApp();
        assertTrue(AppDriver.run(SelectionWidgetsTest.FORM + PICKER + "flx.add(pv); frm.show();"));
        // A height above zero means the wheel has been laid out, and dragToNextRow needs that for
        // its touch points and row height.
        AppDriver.idleUntil(() -> wheel(0) != null && wheel(0).getHeight() > 0);
    }

    /**
     * Casts the picker's child at the column index to a wheel; returns null until the picker is on
     * the window, which the wait in showPicker allows for.
     */
    private PickerColumn wheel(int column) {
        ViewGroup picker = activity.getWindow().getDecorView().findViewWithTag("pv");
        return picker == null ? null : (PickerColumn) picker.getChildAt(column);
    }

    /** A finger that drags the wheel up by a row and lets go of it slowly. */
    private void dragToNextRow(PickerColumn wheel) {
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        float x = at[0] + wheel.getWidth() / 2f;
        float y = at[1] + wheel.getHeight() / 2f;
        // The wheel is taken as five rows tall, so a move of one fifth of its height brings the
        // next row to the middle.
        float row = wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move and the up are both at the same point, 500 ms apart, so the finger has stopped
        // before it lets go.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, x, y - row, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y - row, 0));
        // Runs the main looper's queued work so the wheel settles on its new row before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRowDraggedToTheMiddleBecomesTheColumnsSelectionAndRunsOnSelection() throws Exception {
        // The starting keys b and s select Banana and Small.
        assertEquals("Banana", wheel(0).getContentDescription());
        assertEquals("Small", wheel(1).getContentDescription());

        dragToNextRow(wheel(0));
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        // Column 0, key c, with selectedKeys already holding c by the time onSelection runs.
        assertEquals("0:c:c,s", AppDriver.eval("log[0]"));
        // Index 2 is Cherry, one row past Banana.
        assertEquals(2, wheel(0).getSelectedIndex());
        assertEquals("Cherry", wheel(0).getContentDescription());
        // selectedKeyValues holds a [key, text] pair for each column, so [0][1] is the text.
        assertEquals("Cherry", AppDriver.eval("pv.selectedKeyValues[0][1]"));

        // A copy made for a template's row keeps its own selection.
        PickerView2 picker = (PickerView2) AppDriver.eval("pv");
        // The copy is made with the prefix 'row0_'; setting its key to 'a' must leave the script's
        // pv on Cherry.
        PickerView2 copy = (PickerView2) picker.clone("row0_");
        copy.setSelectedKey("a", 0);
        assertEquals("Cherry", AppDriver.eval("pv.selectedKeyValues[0][1]"));
    }

    @Test
    public void keysAndRowsAScriptSetsShowOnTheWheels() throws Exception {
        // The wheels' parent is the picker itself; normal is its background colour before the skin
        // changes.
        View picker = (View) wheel(0).getParent();
        int normal = ((GradientDrawable) picker.getBackground()).getColor().getDefaultColor();

        // A key of no row leaves its column as it was.
        assertTrue(AppDriver.run("pv.selectedKeys = ['zz', 'l']; pv.skin = 'slButtonGlossRed';"));
        // Column 0 keeps b, and column 1 takes l.
        assertEquals("b,l", AppDriver.eval("pv.selectedKeys.join(',')"));
        AppDriver.idleUntil(() -> wheel(1).getSelectedIndex() == 1);
        assertEquals(1, wheel(0).getSelectedIndex());
        // The new skin changes the picker's background colour.
        assertNotEquals(normal, ((GradientDrawable) picker.getBackground()).getColor().getDefaultColor());

        // setSelectedKey takes the key first and the column second, so the swapped call throws;
        // the catch keeps the code for a later check.
        assertTrue(AppDriver.run("pv.setSelectedKey('a', 0); pv.setColumnData(1, [['m', 'Medium'], ['x', 'XL']]);\n"
                + "var code; try { pv.setSelectedKey(0, 'a'); } catch (e) { code = e.code; }"));
        // Column 1 was on row 1 (l). Its new data has no l, and the wheel stays on row 1, now XL,
        // so selectedKeys[1] becomes x.
        AppDriver.idleUntil(() -> wheel(0).getSelectedIndex() == 0 && "XL".equals(String.valueOf(wheel(1).getContentDescription())));
        assertEquals("a", AppDriver.eval("pv.selectedKeys[0]"));
        assertEquals("Medium", AppDriver.eval("pv.masterData[1][0][1]"));
        assertEquals("x", AppDriver.eval("pv.selectedKeys[1]"));
        assertEquals(11001.0, AppDriver.eval("code"));
        // Keys and data set by the script ran no onSelection.
        assertEquals(0.0, AppDriver.eval("log.length"));

        // An empty column gets an empty wheel; the columns after it still show their rows.
        assertTrue(AppDriver.run("pv.masterData = [[], [['s', 'Small'], 50], [['m', 'Medium'], 50]];"));
        // There are three columns now, so a third wheel appears.
        AppDriver.idleUntil(() -> wheel(2) != null);
        assertEquals("Small", wheel(1).getContentDescription());
        assertEquals("Medium", wheel(2).getContentDescription());
        // The joined keys hold just s and m, with nothing for the empty column.
        assertEquals("s,m", AppDriver.eval("pv.selectedKeys.join(',')"));
    }
}
