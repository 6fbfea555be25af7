/*
 * Tests the script Calendar widget end to end. @Before shows SelectionWidgetsTest.FORM with the
 * CALENDAR script added and waits until the view tagged 'cal' is laid out. Tests read the shown
 * text, tap the view to open a DatePickerDialog found through ShadowDialog, and compare the
 * picker's bounds and the script's dateComponents, dateFormat and log with what the widget should
 * take or refuse.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.seltatia.bocmyagentmobile.bocmyagentmobile;
import com.solvavo.android.AppDriver;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.CalendarLib;
import com.solvavo.js.api.FlexContainerJSLib;
import com.solvavo.js.api.FormJSLib;
import com.solvavo.vm.LuaNil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The calendar as a script builds it on a shown form: its date in its format, the date picker
 * dialog a tap opens (bounded by the valid dates), the pick that sets dateComponents and runs
 * onSelection, and the values the widget refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CalendarTest {
    /**
     * Dates here are [day, month, year] with a 1-based month, so [5, 3, 2024] is 5 March, shown as
     * 05/03/2024. The valid range runs from 1 March to 20 April.
     */
    private static final String CALENDAR = "var cal = new voltmx.ui.Calendar({id: 'cal', left: '0dp', top: '0dp',"
            + " width: '200dp', height: '40dp', skin: 'slLabel', focusSkin: 'slButtonGlossBlue',"
            + " dateComponents: [5, 3, 2024], dateFormat: 'dd/MM/yyyy', validStartDate: [1, 3, 2024],"
            + " validEndDate: [20, 4, 2024],"
            + " onSelection: function (w) { log.push(w.formattedDate + '|' + w.dateComponents.join(',')); }}, {}, {});\n";

    private bocmyagentmobile activity;

    @Before
    public void showCalendar() throws Exception {
        activity = AppDriver.startApp();
        assertTrue(AppDriver.run(SelectionWidgetsTest.FORM + CALENDAR + "flx.add(cal); frm.show();"));
        // A width above zero shows the view is laid out, so a tap lands on it.
        AppDriver.idleUntil(() -> view() != null && view().getWidth() > 0);
    }

    private View view() {
        return activity.getWindow().getDecorView().findViewWithTag("cal");
    }

    private String shown() {
        return AppDriver.texts(view()).trim();
    }

    private static long millis(int year, int month, int day) {
        // Calendar months are 0-based, so millis(2024, 2, 1) is local midnight on 1 March. clear()
        // drops the current time of day that getInstance() fills in.
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day);
        return date.getTimeInMillis();
    }

    @Test
    public void aPickInTheDialogSetsTheDateWithinTheValidDatesAndRunsOnSelection() throws Exception {
        assertEquals("05/03/2024", shown());
        // The text view with id 111 carries the skin's text size: 14 normally and 16 with the
        // focus skin.
        TextView text = (TextView) view().findViewById(111);
        assertEquals(14f, text.getTextSize(), 0.01);

        AppDriver.tap(activity.getWindow().getDecorView(), view());
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        DatePicker picker = dialog.getDatePicker();
        assertEquals(5, picker.getDayOfMonth());
        assertEquals(millis(2024, 2, 1), picker.getMinDate());
        // The maximum is checked as a range within 20 April, because the picker may keep a time
        // later than that day's midnight.
        assertTrue(picker.getMaxDate() >= millis(2024, 3, 20) && picker.getMaxDate() < millis(2024, 3, 21));
        assertEquals("the open calendar shows its focus skin", 16f, text.getTextSize(), 0.01);

        // updateDate takes a 0-based month, so 3 is April. The script then sees 15,4,2024 followed
        // by zero hour, minute and second.
        dialog.updateDate(2024, 3, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> Double.valueOf(1).equals(AppDriver.eval("log.length")));
        assertEquals("15/04/2024|15,4,2024,0,0,0", AppDriver.eval("log[0]"));
        assertEquals("15/04/2024", shown());
        // Confirming the pick puts the normal skin back.
        assertEquals(14f, text.getTextSize(), 0.01);
    }

    @Test
    public void aDateThatDoesNotExistAndAFormatThatDoesNotParseAreRefused() throws Exception {
        // 31 February does not exist and 'qq' does not parse, so both assignments leave the old
        // values in place.
        assertTrue(AppDriver.run("cal.dateComponents = [31, 2, 2024]; cal.dateFormat = 'qq';"));
        assertEquals("5,3,2024,0,0,0", AppDriver.eval("cal.dateComponents.join(',')"));
        assertEquals("dd/MM/yyyy", AppDriver.eval("cal.dateFormat"));

        // The format is set first so the new date shows as yyyy-MM-dd. 29 February 2024 is a real
        // leap day. A date set from the script does not run onSelection.
        assertTrue(AppDriver.run("cal.dateFormat = 'yyyy-MM-dd'; cal.dateComponents = [29, 2, 2024];"));
        AppDriver.idleUntil(() -> "2024-02-29".equals(shown()));
        assertEquals("2024-02-29", shown());
        assertEquals(0.0, AppDriver.eval("log.length"));

        // Valid dates the wrong way round: the dialog takes only the first one.
        assertTrue(AppDriver.run("cal.validEndDate = [1, 1, 2024];"));
        AppDriver.tap(activity.getWindow().getDecorView(), view());
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // With the end before the start, the minimum stays at 1 March and the maximum is not
        // pulled below it.
        assertEquals(millis(2024, 2, 1), picker.getMinDate());
        assertTrue(picker.getMaxDate() > millis(2024, 2, 1));
    }

    @Test
    public void clearTakesTheDateOffAndAWrongCallIsRefused() throws Exception {
        // clear() takes the date off so the placeholder shows. Calling clear on voltmx.ui.Calendar
        // itself throws, and its code is kept.
        assertTrue(AppDriver.run("cal.placeholder = 'Pick a date'; cal.clear();\n"
                + "var code; try { voltmx.ui.Calendar.clear(); } catch (e) { code = e.code; }"));
        AppDriver.idleUntil(() -> "Pick a date".equals(shown()));
        assertEquals("Pick a date", shown());
        // After clear, dateComponents in the widget's table is LuaNil.nil, not an empty array.
        assertEquals(LuaNil.nil, ((LuaWidget) AppDriver.eval("cal")).getTable("dateComponents"));
        assertEquals(11001.0, AppDriver.eval("code"));
    }
}
