/*
 * Checks a script-built data grid through its views: the header and rows as texts, the row colour
 * a selection sets, and the row count the library's calls leave. Tests build the grid from FORM
 * with single or multiple select, tap row views through AppDriver, and wait on the script's log,
 * which onRowSelected fills, before checking. The grid's first child is the header and each later
 * child is one data row; row() and the child counts rely on this.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.DataGridLib;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The data grid as a script builds it on a shown form: its columns and rows, a tap that selects a
 * row and runs onRowSelected, the selection rules, and the rows DataGridLib's calls change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DataGridTest {
    /**
     * Each selection appends one log entry. With multiple select it is the selected indices joined
     * by commas; with single select it is index:name. The grid has the Name and Age columns and
     * three rows.
     */
    static final String FORM = "var log = [];\n"
            + "var frm = new voltmx.ui.Form2({id: 'frm', skin: 'slForm'}, {}, {});\n"
            + "var flx = new voltmx.ui.FlexContainer({id: 'flx', left: '0dp', top: '0dp', width: '100%',"
            + " height: '100%', layoutType: 1}, {}, {});\n"
            + "frm.add(flx);\n"
            + "function grid(multiple) {\n"
            + "  return new voltmx.ui.DataGrid({id: 'grid', left: '0dp', top: '0dp', width: '300dp', height: '400dp',"
            + " multipleSelect: multiple, rowNormalSkin: 'slFbox', rowFocusSkin: 'slButtonGlossBlue',"
            + " columnHeadersConfig: [{columnID: 'name', columnHeaderText: 'Name', columnWidthInPercentage: 60},"
            + " {columnID: 'age', columnHeaderText: 'Age', columnWidthInPercentage: 40}],"
            + " data: [{name: 'Ann', age: 31}, {name: 'Bob', age: 42}, {name: 'Cid', age: 27}],"
            + " onRowSelected: function (w) { log.push(multiple ? w.selectedIndices.join(',') : w.selectedIndex + ':' + w.selectedItem.name); }}, {}, {});\n"
            + "}\n";

    private bocmyagentmobile activity;

    @Before
    public void startApp() throws Exception {
        activity = AppDriver.startApp();
    }

    private DataGrid view() {
        // The grid is found by its id tag and cast to DataGrid, so this is null until the form is
        // shown.
        return (DataGrid) activity.getWindow().getDecorView().findViewWithTag("grid");
    }

    private void show(boolean multiple) throws Exception {
        assertTrue(AppDriver.run(FORM + "var g = grid(" + multiple + "); flx.add(g); frm.show();"));
        // Waits until the grid's view exists and has a width, so its rows can be tapped.
        AppDriver.idleUntil(() -> view() != null && view().getWidth() > 0);
    }

    /** Row i's view; the header is the grid's first child. */
    private View row(int index) {
        return view().getChildAt(index + 1);
    }

    /**
     * Reads the colour of the row's first cell background, which differs between the normal and
     * focus skins. It assumes every row is a ViewGroup whose first child has a GradientDrawable
     * background.
     */
    private static int color(View row) {
        return ((GradientDrawable) ((ViewGroup) row).getChildAt(0).getBackground()).getColor().getDefaultColor();
    }

    private void tap(View target) {
        AppDriver.tap(activity.getWindow().getDecorView(), target);
    }

    @Test
    public void theGridShowsItsColumnsAndRowsAndATapSelectsARow() throws Exception {
        show(false);
        // AppDriver.texts lists the header's texts and then each row's, one per line, in column
        // order.
        assertEquals("Name\nAge\nAnn\n31\nBob\n42\nCid\n27\n", AppDriver.texts(view()));
        int normal = color(row(1));
        tap(row(1));
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        assertEquals("1:Bob", AppDriver.eval("log[0]"));
        int selected = color(row(1));
        assertTrue("the selected row carries the focus skin", selected != normal);

        // One row at a time: a tap on another row moves the selection; a second tap keeps it.
        tap(row(2));
        AppDriver.idleUntil(() -> Double.valueOf(2).equals(AppDriver.eval("log.length")));
        assertEquals("2:Cid", AppDriver.eval("log[1]"));
        assertEquals(normal, color(row(1)));
        // A tap on the row already selected still runs onRowSelected, so log grows to three, and
        // the row keeps the focus colour.
        tap(row(2));
        AppDriver.idleUntil(() -> Double.valueOf(3).equals(AppDriver.eval("log.length")));
        assertEquals("2:Cid", AppDriver.eval("log[2]"));
        assertEquals(selected, color(row(2)));
    }

    @Test
    public void withMultipleSelectATapTogglesARowAndNewRowsClearTheSelection() throws Exception {
        show(true);
        // Tapping row 0 then row 2 gives '0,2'. A second tap on row 0 deselects it, leaving '2'.
        tap(row(0));
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        tap(row(2));
        AppDriver.idleUntil(() -> Double.valueOf(2).equals(AppDriver.eval("log.length")));
        assertEquals("0,2", AppDriver.eval("log[1]"));
        tap(row(0));
        AppDriver.idleUntil(() -> Double.valueOf(3).equals(AppDriver.eval("log.length")));
        assertEquals("2", AppDriver.eval("log[2]"));

        // The insert at 0 shifts the selected Cid to index 3. The insert clears all selection, so
        // selectedIndices is null and row 3 shows the same normal colour as row 0.
        assertTrue(AppDriver.run("g.addDataAt({name: 'Dee', age: 19}, 0);"));
        // Five children are the header and four rows.
        AppDriver.idleUntil(() -> view().getChildCount() == 5);
        assertEquals(Boolean.TRUE, AppDriver.eval("g.selectedIndices === null"));
        int normal = color(row(0));
        assertEquals(normal, color(row(3)));
    }

    @Test
    public void theLibrarysCallsChangeTheRows() throws Exception {
        show(false);
        // Traced from Ann, Bob, Cid: the insert at 1 gives Ann, Dee, Bob, Cid; removing 0 gives
        // Dee, Bob, Cid; row 2 becomes Eve 50; Dee's age becomes 20.
        assertTrue(AppDriver.run("g.addDataAt({name: 'Dee', age: 19}, 1); g.removeAt(0);"
                + " g.setDataAt({name: 'Eve', age: 50}, 2); g.setCellDataAt(0, 'age', 20);"));
        // rowCount is current at once, while the views follow later, hence the wait on the texts.
        assertEquals(3.0, AppDriver.eval("g.rowCount"));
        AppDriver.idleUntil(() -> AppDriver.texts(view()).equals("Name\nAge\nDee\n20\nBob\n42\nEve\n50\n"));
        assertEquals("Name\nAge\nDee\n20\nBob\n42\nEve\n50\n", AppDriver.texts(view()));
        assertEquals("Eve", AppDriver.eval("g.data[2].name"));

        assertTrue(AppDriver.run("g.setData([{name: 'Fay', age: 33}]);"));
        AppDriver.idleUntil(() -> AppDriver.texts(view()).equals("Name\nAge\nFay\n33\n"));
        // removeAll keeps the header, so the texts end with Age.
        assertTrue(AppDriver.run("g.removeAll();"));
        AppDriver.idleUntil(() -> AppDriver.texts(view()).equals("Name\nAge\n"));
        assertEquals(0.0, AppDriver.eval("g.rowCount"));
    }

    @Test
    public void aWrongCallThrows11001AndLeavesTheRows() throws Exception {
        show(false);
        // With three rows, index 4 is past the end for an insert and index 3 past the end for a
        // remove. The other calls pass a string index, a string row, a number as column id, or no
        // data.
        for (String call : new String[]{"g.addDataAt({name: 'X'}, 4)", "g.removeAt(3)", "g.removeAt('0')",
                "g.setDataAt('row', 0)", "g.setCellDataAt(0, 1, 'x')", "g.setData()"}) {
            assertEquals(call, 11001.0, AppDriver.eval("(function () { try { " + call + "; } catch (e) { return e.code; } })()"));
        }
        // The failed calls left three rows, and four child views counting the header.
        assertEquals(3.0, AppDriver.eval("g.rowCount"));
        assertEquals(4, view().getChildCount());
    }
}
