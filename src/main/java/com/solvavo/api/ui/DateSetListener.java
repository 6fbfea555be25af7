/*
 * Applies the date picked in the dialog to the calendar only if isValidDate accepts it, then
 * pushes it to display, state and selection listener.
 */
package com.solvavo.api.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

/**
 * Date set listener
 */
final class DateSetListener implements DatePickerDialog.OnDateSetListener {
	private KonyCalendar calendar;

	/**
	 * Constructor
	 * 
	 * @param calendar
	 *            calendar for this listener
	 */
	DateSetListener(KonyCalendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public final void onDateSet(DatePicker picker, int myear, int mmonth,
			int mday) {
		calendar.userSelected = true;
		boolean flag = KonyCalendar.isValidDate(mday, mmonth, myear);
		if (flag) {
			calendar.year = myear;
			calendar.month = mmonth;
			calendar.day = mday;
			calendar.notifyDateChanged();
			if (calendar.selectionListener != null) {
				calendar.selectionListener.onSelectionChanged(true);
			}
		}
		// Cleared even when the date is rejected, so the next onEnable builds a fresh dialog.
		calendar.dialog = null;
	}
}
