/*
 * Builds a CheckBoxGroup, RadioButtonGroup or ListBox inside FORM's flex container and checks what
 * it shows, what taps select, and how the keys a script sets are taken. show() waits until the
 * widget has a width, so the taps made with AppDriver.tap land on views that have been laid out.
 * color() reads a skin's fill colour from the view's GradientDrawable, and the tests compare those
 * colours to tell the focus skin from the normal one. Keys set by a script never run onSelection,
 * and unknown keys are dropped or leave the selection as it was.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The check box group, the radio button group and the list box as a script builds them on a
 * shown form: masterData shown, taps that change the selection and run onSelection, and the
 * selection a script sets. Skins come from the example app's theme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SelectionWidgetsTest {
    /**
     * PickerViewTest also runs this, so the log array and the flx container are shared by both
     * tests. fruit gives three rows whose keys are 'a', 'b' and 'c'.
     */
    static final String FORM = "var log = [];\n"
            + "var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
            + "var flx = new voltmx.ui.FlexContainer({id: 'flx', left: '0dp', top: '0dp', width: '100%',"
            + " height: '100%', layoutType: 1}, {}, {});\n"
            + "frm.add(flx);\n"
            + "var fruit = [['a', 'Apple'], ['b', 'Banana'], ['c', 'Cherry']];\n";

    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
    }

    private View view(String id) {
        return activity.getWindow().getDecorView().findViewWithTag(id);
    }

    private void show(String widget, String id) throws Exception {
        // The widget script has to declare a variable with the same name as the id, because it is
        // added to flx by that name.
        assertTrue(AppDriver.run(FORM + widget + "flx.add(" + id + "); frm.show();"));
        AppDriver.idleUntil(() -> view(id) != null && view(id).getWidth() > 0);
    }

    private void tap(View target) {
        AppDriver.tap(activity.getWindow().getDecorView(), target);
    }

    private static int color(View view) {
        // Works only when the background is a GradientDrawable; its default colour is the fill the
        // current skin gives.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void aCheckBoxGroupShowsItsBoxesAndATapTogglesTheSelection() throws Exception {
        show("var cbg = new voltmx.ui.CheckBoxGroup({id: 'cbg', left: '0dp', top: '0dp', width: '200dp',"
                + " height: '150dp', skin: 'slFbox', focusSkin: 'slButtonGlossBlue', masterData: fruit,"
                + " selectedKeys: ['b'], onSelection: function (w) { log.push(w.selectedKeys.join(',')); }}, {}, {});\n", "cbg");
        ViewGroup group = (ViewGroup) view("cbg");
        assertEquals("Apple\nBanana\nCherry\n", AppDriver.texts(group));
        // Children follow the order of masterData, so index 0 is Apple and index 1 is Banana.
        CheckBox apple = (CheckBox) group.getChildAt(0);
        CheckBox banana = (CheckBox) group.getChildAt(1);
        assertTrue(banana.isChecked());
        int normal = color(apple);
        int checked = color(banana);
        assertTrue("the checked box carries the focus skin", normal != checked);

        tap(apple);
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        // The keys follow masterData order, "a,b", even though 'a' was tapped after 'b' had been
        // selected.
        assertEquals("a,b", AppDriver.eval("log[0]"));
        assertEquals("Apple", AppDriver.eval("cbg.selectedKeyValues[0][1]"));
        // Once checked, Apple takes the focus skin's colour that Banana had.
        assertEquals(checked, color(apple));

        tap(banana);
        AppDriver.idleUntil(() -> Double.valueOf(2).equals(AppDriver.eval("log.length")));
        // Tapping a checked box unchecks it, leaving only 'a'.
        assertEquals("a", AppDriver.eval("log[1]"));
        assertEquals(normal, color(banana));
    }

    @Test
    public void aCheckBoxGroupTakesTheKeysAScriptSetsAndRefusesUnknownOnes() throws Exception {
        show("var cbg = new voltmx.ui.CheckBoxGroup({id: 'cbg', left: '0dp', top: '0dp', width: '200dp',"
                + " height: '150dp', masterData: fruit, onSelection: function (w) { log.push('selection'); }}, {}, {});\n", "cbg");
        // 'zz' matches no row, so only 'c' is kept.
        assertTrue(AppDriver.run("cbg.selectedKeys = ['c', 'zz'];"));
        AppDriver.idleUntil(() -> ((CheckBox) ((ViewGroup) view("cbg")).getChildAt(2)).isChecked());
        assertEquals("c", AppDriver.eval("cbg.selectedKeys.join(',')"));
        assertEquals(0.0, AppDriver.eval("log.length"));

        // Key 'c' is still in the new data, now as row 1, so it stays checked under its new text,
        // Cranberry.
        assertTrue(AppDriver.run("cbg.masterData = [['x', 'Xigua'], ['c', 'Cranberry']];"));
        AppDriver.idleUntil(() -> AppDriver.texts(view("cbg")).equals("Xigua\nCranberry\n"));
        assertTrue(((CheckBox) ((ViewGroup) view("cbg")).getChildAt(1)).isChecked());
    }

    @Test
    public void aRadioButtonGroupKeepsOneKeySelected() throws Exception {
        show("var rbg = new voltmx.ui.RadioButtonGroup({id: 'rbg', left: '0dp', top: '0dp', width: '200dp',"
                + " height: '150dp', skin: 'slFbox', focusSkin: 'slButtonGlossBlue', masterData: fruit, selectedKey: 'a',"
                + " onSelection: function (w) { log.push(w.selectedKey + ':' + w.selectedKeyValue[1]); }}, {}, {});\n", "rbg");
        ViewGroup group = (ViewGroup) view("rbg");
        assertEquals("Apple\nBanana\nCherry\n", AppDriver.texts(group));
        // Index 0 is Apple and index 2 is Cherry.
        CheckBoxLike apple = new CheckBoxLike(group, 0);
        CheckBoxLike cherry = new CheckBoxLike(group, 2);
        assertTrue(apple.checked());
        int checked = color(apple.view);
        int normal = color(cherry.view);
        assertTrue("the checked button carries the focus skin", normal != checked);

        tap(cherry.view);
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        assertEquals("c:Cherry", AppDriver.eval("log[0]"));
        // Checking Cherry unchecks Apple, so one key stays selected.
        assertTrue(cherry.checked() && !apple.checked());
        assertEquals(checked, color(cherry.view));
        assertEquals(normal, color(apple.view));

        // A key of no button changes nothing; a script's key checks its button without onSelection.
        assertTrue(AppDriver.run("rbg.selectedKey = 'zz';"));
        // The unknown key is refused, so the key stays 'c' from the earlier tap.
        AppDriver.idleUntil(() -> "c".equals(AppDriver.eval("rbg.selectedKey")));
        assertEquals("c", AppDriver.eval("rbg.selectedKey"));
        assertTrue(AppDriver.run("rbg.selectedKey = 'b';"));
        AppDriver.idleUntil(() -> new CheckBoxLike(group, 1).checked());
        assertTrue(!cherry.checked());
        assertEquals("Banana", AppDriver.eval("rbg.selectedKeyValue[1]"));
        // The only log entry is the one from the tap; the script's key did not run onSelection.
        assertEquals(1.0, AppDriver.eval("log.length"));
    }

    @Test
    public void aListBoxShowsThePickedRowAndRunsOnSelection() throws Exception {
        show("var lst = new voltmx.ui.ListBox({id: 'lst', left: '0dp', top: '0dp', width: '200dp', height: '40dp',"
                + " masterData: fruit, onSelection: function (w) { log.push(w.selectedKey); }}, {}, {});\n", "lst");
        // The script's lst evaluates to an ItemWidget, whose listBox holds the dialog and the text
        // view checked below.
        ListBoxWidget list = ((ItemWidget) AppDriver.eval("lst")).listBox;
        tap(view("lst"));
        // The tap opens a dialog; its list counts as ready once it has all three rows.
        AppDriver.idleUntil(() -> list.dialog != null && list.dialog.isShowing() && list.getChildCount() == 3);
        assertEquals("Apple\nBanana\nCherry\n", AppDriver.texts(list));

        // The row is in the dialog's window, so the tap is dispatched to that window's decor view
        // and not to the activity's.
        AppDriver.tap(list.dialog.getWindow().getDecorView(), list.getChildAt(1));
        // The list takes a tap as a click once the pressed state has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        assertEquals("b", AppDriver.eval("log[0]"));
        assertEquals("Banana", AppDriver.eval("lst.selectedKeyValue[1]"));
        // The collapsed list box shows the text of the row that was picked.
        assertEquals("Banana", list.textView.getText().toString());
        assertTrue("the pick closes the dialog", !list.dialog.isShowing());

        // A key of no row changes nothing; a script's key shows its row without onSelection.
        assertTrue(AppDriver.run("lst.selectedKey = 'zz';"));
        AppDriver.idleUntil(() -> "b".equals(AppDriver.eval("lst.selectedKey")));
        // The refused key leaves the shown text as it was.
        assertEquals("Banana", list.textView.getText().toString());
        assertTrue(AppDriver.run("lst.selectedKey = 'c';"));
        AppDriver.idleUntil(() -> "Cherry".equals(list.textView.getText().toString()));
        assertEquals("c", AppDriver.eval("lst.selectedKey"));
        // Setting the key from script did not run onSelection, so the log still has one entry.
        assertEquals(1.0, AppDriver.eval("log.length"));
    }

    /** A radio button of the group. */
    private static final class CheckBoxLike {
        /**
         * The group's child at the index given, cast to RadioButton, which fails if that child is
         * any other kind of view.
         */
        final android.widget.RadioButton view;

        CheckBoxLike(ViewGroup group, int index) {
            view = (android.widget.RadioButton) group.getChildAt(index);
        }

        boolean checked() {
            return view.isChecked();
        }
    }
}
