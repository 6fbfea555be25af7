package com.solvavo.api.ui;

import android.content.DialogInterface;

/**
 * Listener when dialog is dismissed
 */
final class DismissListener implements DialogInterface.OnDismissListener {

	private KonyCalendar calendar;

	/**
	 * Constructor
	 * 
	 * @param calendar
	 *            calendar for this listener
	 */
	DismissListener(KonyCalendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		calendar.focusListener.onFocusChange(calendar, false);
		calendar.dialog = null;
	}
}
