package com.solvavo.api.ui;

import android.app.DatePickerDialog;

import com.solvavo.android.KonyMain;

/**
 * Utility class for date picker dialog
 */
final class KonyDatePickerDialog extends DatePickerDialog {
	private KonyCalendar calendar;

	/**
	 * Constructor
	 * 
	 * @param calendar
	 *            calendar for which this dialog needs to be created
	 * @param context
	 *            context
	 * @param listener
	 *            callback
	 * @param year
	 *            year
	 * @param month
	 *            month
	 * @param day
	 *            date
	 */
	KonyDatePickerDialog(KonyCalendar calendar, KonyMain context, OnDateSetListener listener,
			int year, int month, int day) {
		super(context, listener, year, month, day);
		this.calendar = calendar;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.DatePickerDialog#onStop()
	 */
	@Override
	protected final void onStop() {
	}
}
